/*
 * Builds the end-of-challenge report panel for a quest. The panel has a dimmed backdrop, a reward
 * bar, up to six condition blocks in a two-column grid, up to three reward icons, and resume and
 * quit buttons. Each overridden hook fills or reads fields inherited from PrettyQuestReport, so
 * the order matters: the setup hooks size reqIconArray and rewardIconArray and set
 * currentQuestState, and the layout hooks and showResultAnim then read them. Touches are throttled
 * by the locking flag, which ccTouchesBegan sets and the scheduled unlock callback clears.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport;
import com.velvovan.prettytemplate.QuestSystem.QUEST_STATE;
import com.velvovan.prettytemplate.QuestSystem.QuestConditionState;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.types.CGPoint;

public class FruitPrettyQuestReport extends PrettyQuestReport
{	
	protected DCSprite completedIcon;
	protected DCSprite reward3Container;
	/**
	 * One container per condition slot, created only when that slot has both an icon and a label.
	 * Even slots sit in the left column (x 131) and odd slots in the right (x 345), on rows at y
	 * 84, 140 and 194.
	 */
	protected DCSprite req1Container;
	protected DCSprite req2Container;
	protected DCSprite req3Container;
	protected DCSprite req4Container;
	protected DCSprite req5Container;
	protected DCSprite req6Container;
	protected DCSprite rewardBar;
	protected DCSprite rewardInnerBar;
	protected DCSprite rewardBarIcon;
	protected DCSprite reward3Icon;
	/**
	 * A single container image path is shared by all six condition containers.
	 */
	protected String reqContainerPath;
	protected String mQuitGameButtonPath;
	protected CCButton mQuitGameButton;
	protected CCLabel_iPhone reward3Quantity;
	protected DCSprite mResultMark;
	/**
	 * Floating copies of the reward icons made by showResultAnim; hideView stops and detaches
	 * them.
	 */
	protected DCSprite icon1Anim, icon2Anim, icon3Anim;
	/**
	 * True for 0.8 s after an accepted touch; touches in that window are swallowed.
	 */
	protected boolean locking;
	
	public FruitPrettyQuestReport(QuestItem pQuest, PrettyQuestController pQuestController, StageViewController pStageViewController)
	{
		super(pQuest, pQuestController, pStageViewController);
		withDimBackGroundShown = true;
		locking = false;
	}
	
	@Override
	protected void onConfigureImagePaths() 
	{
		// The base paths are configured first, so the assignments below override them.
		super.onConfigureImagePaths();
		
		//-----------------  Configuring Image Paths --------------------------------------------------------
		mBGImagePath = "challenge_bg.png";
		reqContainerPath = "challenge_quest_info.png";
		mOKButtonPath = "btn_resume.png";
		mQuitGameButtonPath = "btn_quit.png";
		
		// Label Style
		reqLabelTextFormat =  TextFormatManager.sharedManager().getTextFormat("quest_req_label");
		rewardLabelTextFormat = TextFormatManager.sharedManager().getTextFormat("quest_reward_label");
		questTitleLabelTextFormat = TextFormatManager.sharedManager().getTextFormat("GD_questReportTitleFont");
		reqLabelTextFormat = TextFormatManager.sharedManager().getTextFormat("GD_questReportReqLabelFont");
		rewardLabelTextFormat = TextFormatManager.sharedManager().getTextFormat("GD_questReportRewardLabelFont");
	}

	@Override
	protected void setupBackgroundSprite()
	{
		// The background is built only when a path is set, and it is scaled to the screen at z 1.
		// The reward bar is at z 2 and its icon and inner block are at z 3, so they draw on top.
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, false);
			mBGImage.setPosition(posFromXIB(240,165));
			addChild (mBGImage, 1);
		}
		
		rewardBar = new DCSprite("challenge_reward_bg.png");
		rewardBar.setAnchorPoint(0.5f, 0.5f);
		rewardBar.setPosition(posFromXIB(240,255));
		addChild(rewardBar, 2);

		rewardBarIcon = new DCSprite("challenge_gift_icon.png");
		rewardBarIcon.setAnchorPoint(0.5f, 0.5f);
		rewardBarIcon.setPosition(posFromXIB(49,253));
		addChild(rewardBarIcon, 3);
		
		rewardInnerBar = new DCSprite("challenge_reward_block.png");
		rewardInnerBar.setAnchorPoint(0.5f, 0.5f);
		rewardInnerBar.setPosition(posFromXIB(204,254));
		addChild(rewardInnerBar, 3);
	}
	
	@Override
	protected void setupButtons()
	{
		// Both buttons share the reward bar's row at y 254 and sit at z 10, above every other
		// element of the panel. The quit button is tested by hand in ccTouchesBegan.
		mOKButton = new CCButton(mOKButtonPath);
		mOKButton.setAnchorPoint(0.5f, 0.5f);
		mOKButton.setPosition(posFromXIB(366,254));
		addChild(mOKButton, 10);
		
		mQuitGameButton = new CCButton(mQuitGameButtonPath);
		mQuitGameButton.setAnchorPoint(0.5f, 0.5f);
		mQuitGameButton.setPosition(posFromXIB(420,254));
		addChild(mQuitGameButton, 10);
	}
	
	@Override
	protected void setupTitleLabel()
	{
		QuestConditionState qs1, qs2 ,qs3;
		// Element 0 is read unconditionally, so currentState must hold at least one condition, or
		// Vector.elementAt throws.
		qs1 = quest.currentState.elementAt(0);
		qs2 = qs3 = null;
		if (quest.currentState.size() >= 2) qs2 = quest.currentState.elementAt(1);
		if (quest.currentState.size() >= 3) qs3 = quest.currentState.elementAt(2);
		String title = "Today's Challenge";
		// Only the first three conditions decide the outcome, and a missing second or third counts
		// as met. For example, a marked quest with two conditions, both complete, gets "Challenge
		// Complete". An unmarked quest keeps "Today's Challenge" and leaves currentQuestState and
		// the sounds untouched.
		if (quest.getMarked() && qs1.complete && (qs2 == null||qs2.complete) && (qs3 == null||qs3.complete)) {
			title = "Challenge Complete";
			currentQuestState = QUEST_STATE.QUEST_COMPLETED;
			SoundEngine.sharedManager().playSoundEffect("QuestCompleted.ogg");
		} else if (quest.getMarked()) {
			title = "Challenge Failed";
			currentQuestState = QUEST_STATE.QUEST_FAILED;
			SoundEngine.sharedManager().playSoundEffect("QuestFailed.ogg");
		}
		questTitleLabel = new CCLabel_iPhone(title, questTitleLabelTextFormat);
	}
	
	@Override
	protected void layoutTitleLabel()
	{
		// The null check keeps layout from failing if no title label was created.
		if (questTitleLabel!=null) {
			questTitleLabel.setAnchorPoint(0.5f, 0.5f);
			questTitleLabel.setScale(PIXELSCALE);
			questTitleLabel.setPosition(posFromXIB(240,45));
			addChild(questTitleLabel, 2);
		}
	}
	
	@Override
	protected void setupQuestConditionBlocks()
	{
		// This method fills slots 2 to 5 and leaves slots 0 and 1 to the base implementation.
		super.setupQuestConditionBlocks();

		// Vector.setSize pads with nulls up to six entries, so layoutQuestConditionBlocks can call
		// elementAt(0..5) without throwing even when fewer conditions exist.
		reqIconArray.setSize(6);
		reqLabelArray.setSize(6);

		QuestConditionState condition2, condition3 ,condition4, condition5;
		condition2 = condition3 = condition4 = condition5 = null;
		// Each condition goes to the slot with the same index. Absent conditions stay null and are
		// passed as null to setReqContent.
		if (quest.currentState.size() >= 3) condition2 = quest.currentState.elementAt(2);
		if (quest.currentState.size() >= 4) condition3 = quest.currentState.elementAt(3);
		if (quest.currentState.size() >= 5) condition4 = quest.currentState.elementAt(4);
		if (quest.currentState.size() >= 6) condition5 = quest.currentState.elementAt(5);
		
		setReqContent(condition2, 2);
		setReqContent(condition3, 3);
		setReqContent(condition4, 4);
		setReqContent(condition5, 5);
	}

	@Override
	protected void layoutQuestConditionBlocks()
	{
		int i;

		// A block is laid out only when both its icon and label exist; otherwise that grid cell
		// stays empty.
		if (reqIconArray.elementAt(0)!=null && reqLabelArray.elementAt(0)!=null ) {
			i = 0;
			req1Container = new DCSprite(reqContainerPath);
			req1Container.setAnchorPoint(0.5f,0.5f);
			req1Container.setPosition(posFromXIB (131,84));


			// Inside the container, the icon is pinned 5 SD-scaled pixels from the left edge and
			// centred vertically. Its scale is reset to 1 so it is sized relative to the
			// container.
			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req1Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req1Container.addChild(reqIconArray.elementAt(i), 3);

			// Only the first slot right-aligns its label 5 pixels from the container's right edge.
			// The other slots centre the label 20 pixels right of the container's centre.
			reqLabelArray.elementAt(i).setAnchorPoint(1f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req1Container.getContentSize().width - GameUnit.pixelWidthFromSDScale(5), req1Container.getContentSize().height/2);
			req1Container.addChild(reqLabelArray.elementAt(i),4);

			// The container is attached only after its children are added, at z 2 under the
			// buttons.
			addChild(req1Container,2);
		}
		if (reqIconArray.elementAt(1)!=null && reqLabelArray.elementAt(1)!=null ) {
			i = 1;
			req2Container = new DCSprite(reqContainerPath);
			req2Container.setAnchorPoint(0.5f,0.5f);
			req2Container.setPosition(posFromXIB (345,84));

			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req2Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req2Container.addChild(reqIconArray.elementAt(i), 3);

			reqLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req2Container.getContentSize().width/2+GameUnit.pixelWidthFromSDScale(20), req2Container.getContentSize().height/2);
			req2Container.addChild(reqLabelArray.elementAt(i),4);

			addChild(req2Container,2);
		}
		if (reqIconArray.elementAt(2)!=null && reqLabelArray.elementAt(2)!=null ) {
			i = 2;
			req3Container = new DCSprite(reqContainerPath);
			req3Container.setAnchorPoint(0.5f,0.5f);
			req3Container.setPosition(posFromXIB (131,140));

			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req3Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req3Container.addChild(reqIconArray.elementAt(i), 3);

			reqLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req3Container.getContentSize().width/2+GameUnit.pixelWidthFromSDScale(20), req3Container.getContentSize().height/2);
			req3Container.addChild(reqLabelArray.elementAt(i),4);

			addChild(req3Container,2);
		}
		if (reqIconArray.elementAt(3)!=null && reqLabelArray.elementAt(3)!=null ) {
			i = 3;
			req4Container = new DCSprite(reqContainerPath);
			req4Container.setAnchorPoint(0.5f,0.5f);
			req4Container.setPosition(posFromXIB (345,140));

			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req4Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req4Container.addChild(reqIconArray.elementAt(i), 3);

			reqLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req4Container.getContentSize().width/2+GameUnit.pixelWidthFromSDScale(20), req4Container.getContentSize().height/2);
			req4Container.addChild(reqLabelArray.elementAt(i),4);

			addChild(req4Container,2);
		}
		if (reqIconArray.elementAt(4)!=null && reqLabelArray.elementAt(4)!=null ) {
			i = 4;
			req5Container = new DCSprite(reqContainerPath);
			req5Container.setAnchorPoint(0.5f,0.5f);
			req5Container.setPosition(posFromXIB (131,194));

			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req5Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req5Container.addChild(reqIconArray.elementAt(i), 3);

			reqLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req5Container.getContentSize().width/2+GameUnit.pixelWidthFromSDScale(20), req5Container.getContentSize().height/2);
			req5Container.addChild(reqLabelArray.elementAt(i),4);

			addChild(req5Container,2);
		}
		if (reqIconArray.elementAt(5)!=null && reqLabelArray.elementAt(5)!=null ) {
			i = 5;
			req6Container = new DCSprite(reqContainerPath);
			req6Container.setAnchorPoint(0.5f,0.5f);
			req6Container.setPosition(posFromXIB (345,194));

			reqIconArray.elementAt(i).setAnchorPoint(0f,0.5f);
			reqIconArray.elementAt(i).setPosition(GameUnit.pixelWidthFromSDScale(5), req6Container.getContentSize().height/2);
			reqIconArray.elementAt(i).setScale(1);
			req6Container.addChild(reqIconArray.elementAt(i), 3);

			reqLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			reqLabelArray.elementAt(i).setPosition(req6Container.getContentSize().width/2+GameUnit.pixelWidthFromSDScale(20), req6Container.getContentSize().height/2);
			req6Container.addChild(reqLabelArray.elementAt(i),4);

			addChild(req6Container,2);
		}
	}
	
	@Override
	protected void setupQuestRewardBlocks()
	{
		super.setupQuestRewardBlocks();
		
		// Padding to three entries lets layoutQuestRewardBlocks read indices 0 to 2 safely.
		rewardIconArray.setSize(3);
		rewardLabelArray.setSize(3);

		// Finish the reward part
		String[] rewardList = quest.rewardcode.split(",");
		setRewardBoxInfo(2,rewardList);
	}
	
	@Override
	public void layoutQuestRewardBlocks()
	{
		int i;
		
		// Rewards run left to right along y 254 as icon and label pairs at x 98/136, 178/220 and
		// 261/302. Labels get PIXELSCALE like the title, and a pair is skipped if either member is
		// null.
		if (rewardIconArray.elementAt(0)!=null && rewardLabelArray.elementAt(0)!=null ) {
			i = 0;
			rewardIconArray.elementAt(i).setAnchorPoint(0.5f, 0.5f);
			rewardIconArray.elementAt(i).setPosition(posFromXIB(98,254));
			addChild(rewardIconArray.elementAt(i),4);
			
			rewardLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			rewardLabelArray.elementAt(i).setScale(PIXELSCALE);
			rewardLabelArray.elementAt(i).setPosition(posFromXIB(136,254));
			addChild(rewardLabelArray.elementAt(i), 4);
		}
		
		if (rewardIconArray.elementAt(1)!=null && rewardLabelArray.elementAt(1)!=null ) {
			i = 1;
			rewardIconArray.elementAt(i).setAnchorPoint(0.5f, 0.5f);
			rewardIconArray.elementAt(i).setPosition(posFromXIB(178,254));
			addChild(rewardIconArray.elementAt(i),4);
			
			rewardLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			rewardLabelArray.elementAt(i).setScale(PIXELSCALE);
			rewardLabelArray.elementAt(i).setPosition(posFromXIB(220,254));
			addChild(rewardLabelArray.elementAt(i), 4);
		}
		
		if (rewardIconArray.elementAt(2)!=null && rewardLabelArray.elementAt(2)!=null ) {
			i = 2;
			rewardIconArray.elementAt(i).setAnchorPoint(0.5f, 0.5f);
			rewardIconArray.elementAt(i).setPosition(posFromXIB(261,254));
			addChild(rewardIconArray.elementAt(i),4);
			
			rewardLabelArray.elementAt(i).setAnchorPoint(0.5f,0.5f);
			rewardLabelArray.elementAt(i).setScale(PIXELSCALE);
			rewardLabelArray.elementAt(i).setPosition(posFromXIB(302,254));
			addChild(rewardLabelArray.elementAt(i), 4);
		}
	}
	
	@Override
	public void setupPositions()
	{
		// The view scale follows the screen height, so the fixed layout coordinates keep their
		// proportions across devices.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
	}
	
	/**
	 * The report removes itself before the stage quits, so it is not left on screen.
	 */
	public void quitGameButtonOnClick() {
		this.removeView();
		stage.quitGame();
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The first touch locks input and schedules unlock after 0.8 s. Touches before then return
		// true without reaching any button, so a quick double tap cannot trigger quit twice, or
		// quit and resume together. A touch on quit still goes on to the base handler after
		// quitting.
		if (!locking) {
			locking = true;
			this.schedule("unlock", 0.8f);
			if (mQuitGameButton.containsTouch(event)) {
				quitGameButtonOnClick();
			}
			return super.ccTouchesBegan(event);
		}
		return true;
	}
	@Override
	public void showResultAnim() {
		// Only a completed quest animates; failed or unmarked reports show no result mark.
		if (currentQuestState == QUEST_STATE.QUEST_COMPLETED) {
			mResultMark = new DCSprite("challenge_cleartap.png");
			mResultMark.setAnchorPoint(0.5f, 0.5f);
			mResultMark.setPosition(posFromXIB(44,51));
			addChild(mResultMark, 20);
			// The mark starts invisible at double scale. After 0.6 s it fades in while scaling by
			// 0.5 over 0.2 s, ending back at its original size: 1 becomes 2, then returns to 1.
			mResultMark.setOpacity(0);
			mResultMark.setScale(mResultMark.getScale() * 2f);
			CCAction act = CCSequence.actions(
					CCDelayTime.action(0.6f),
					CCSpawn.actions(
							CCEaseOut.action(CCFadeIn.action(0.2f)),
							CCEaseOut.action(CCScaleBy.action(0.2f, 0.5f))
							)
					);
			mResultMark.runAction(act);
			
			// A copy of each reward icon drifts off and fades while the icon pulses
			float s;
			if (rewardIconArray.elementAt(0) != null) {
				DCSprite spr = rewardIconArray.elementAt(0);
				// The copy is loaded from the last path segment of the icon's filename;
				// "icons/star.png" gives "star.png".
				String[] path = spr.filename().split("/");
				icon1Anim = new DCSprite(path[path.length - 1]);
				icon1Anim.setAnchorPoint(spr.getAnchorPoint());
				icon1Anim.setPosition(spr.getPosition());
				addChild(icon1Anim,15);
				// After 0.5 s the copy rises 5 units while fading out over 1 s. It is added at z
				// 15, above the original icon at z 4.
				icon1Anim.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCSpawn.actions(
							CCMoveBy.action(1.0f, CGPoint.ccp(0,GameUnit.pixelLengthFromUnitLength(5))),
							CCFadeOut.action(1.0f))
						));
				// The original pulses to twice its x scale and back within 0.4 s, starting
				// together with the copy's rise. ScaleTo applies the value to both axes.
				s = spr.getScaleX();
				spr.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCScaleTo.action(0.2f, s * 2),
						CCScaleTo.action(0.2f, s)));
			}
			if (rewardIconArray.elementAt(1) != null) {
				DCSprite spr = rewardIconArray.elementAt(1);
				String[] path = spr.filename().split("/");
				icon2Anim = new DCSprite(path[path.length - 1]);
				icon2Anim.setAnchorPoint(spr.getAnchorPoint());
				icon2Anim.setPosition(spr.getPosition());
				addChild(icon2Anim,15);
				icon2Anim.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCSpawn.actions(
							CCMoveBy.action(1.0f, CGPoint.ccp(0,GameUnit.pixelLengthFromUnitLength(5))),
							CCFadeOut.action(1.0f))
						));
				s = spr.getScaleX();
				spr.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCScaleTo.action(0.2f, s * 2),
						CCScaleTo.action(0.2f, s)));
			}
			if (rewardIconArray.elementAt(2) != null) {
				DCSprite spr = rewardIconArray.elementAt(2);
				String[] path = spr.filename().split("/");
				icon3Anim = new DCSprite(path[path.length - 1]);
				icon3Anim.setAnchorPoint(spr.getAnchorPoint());
				icon3Anim.setPosition(spr.getPosition());
				addChild(icon3Anim,15);
				icon3Anim.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCSpawn.actions(
							CCMoveBy.action(1.0f, CGPoint.ccp(0,GameUnit.pixelLengthFromUnitLength(5))),
							CCFadeOut.action(1.0f))
						));
				s = spr.getScaleX();
				spr.runAction(CCSequence.actions(
						CCDelayTime.action(0.5f),
						CCScaleTo.action(0.2f, s * 2),
						CCScaleTo.action(0.2f, s)));
			}
		}
	}
	
	@Override
	public void hideView() {
		// The copies are stopped and detached so their actions do not outlive the view. Nulling
		// them makes a second hideView skip them, and lets showResultAnim create fresh ones.
		super.hideView();
		if (icon1Anim != null) {
			icon1Anim.stopAllActions();
			icon1Anim.removeFromParentAndCleanup(true);
			icon1Anim = null;
		}
		if (icon2Anim != null) {
			icon2Anim.stopAllActions();
			icon2Anim.removeFromParentAndCleanup(true);
			icon2Anim = null;
		}
		if (icon3Anim != null) {
			icon3Anim.stopAllActions();
			icon3Anim.removeFromParentAndCleanup(true);
			icon3Anim = null;
		}
	}
	
	/**
	 * Clearing the flag and unscheduling here makes the callback fire once per accepted touch, not
	 * every 0.8 s.
	 */
	public void unlock(float dt) {
		locking = false;
		this.unschedule("unlock");
	}
}
