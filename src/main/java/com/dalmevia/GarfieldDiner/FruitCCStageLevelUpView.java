/*
 * Builds and animates a level-up card that shows the level just reached on a strip of six level
 * slots. The constructor calls onConfigureImagePaths and then setupElements, so the sprites exist
 * before any level data arrives; a null path or font skips its element. When a StageViewController
 * is attached, setupAfterStageHasPassed reads the stage level to pick textures, label text and
 * stop-light sprites. showView then scales the card in and runs a timed chain of five animations.
 * A visible OK button hides the card, which hands off to the stage's unlock-card step and removes
 * the view.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCRectMask;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class FruitCCStageLevelUpView extends CCStageView {
	protected DCSprite mBgImg;
	protected CCLabel_iPhone mTitleLabel;
	protected CCButton mOKButton;
	protected DCSprite mGarfieldLogo;
	protected DCSprite mTitleBaseImg;
	protected DCSprite mOldLvBgImg;

	protected DCSprite mRoad;
	protected DCSprite mSunshineImg;
	/**
	 * Lives inside mMask, so only the part within the mask's clipping region is drawn while it
	 * slides.
	 */
	protected DCSprite mScrollLayer;//layer for scroll animation
	protected DCRectMask mMask;
	/**
	 * Light for the new level: it starts invisible at near-zero scale and mLvIconAnimation grows
	 * it in.
	 */
	protected DCSprite mHiddenLight;//hidden red,orange,yellow,green,blue light
	protected DCSprite mNewLvBgImg;

	/**
	 * Level labels take tags counting down from this base (MLVICON - 1 to MLVICON - 6), so
	 * setupAfterStageHasPassed can find them again by position.
	 */
	protected static final int MLVICON = 2856;//base tag for the level icons and level labels

	protected TextFormat mTitleLabelFont;
	protected TextFormat mLvIconLabelFont;

	protected String mBGImagePath;
	protected String mLvBgImgPath;
	protected String mTitleBaseImgPath;
	protected String mOKButtonPath;
	protected String mGarfieldLogoPath;
	protected String mScrollLayerPath;
	protected String mRoadPath;
	protected String mSunshineImgPath;

	/**
	 * Set in setupAfterStageHasPassed; decides whether the strip slides one slot left and how
	 * labels and lights are numbered.
	 */
	protected boolean stageLvBeyond3 = false;
	
	public FruitCCStageLevelUpView()
	{
		super();
		onConfigureImagePaths();
		setupElements();
	}	
	
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "levelup_bg.png";
		mLvBgImgPath = "map_01.png";
		mTitleBaseImgPath = "title_baseline.png";
		mOKButtonPath = "confirm.png";
		mScrollLayerPath ="scrolllayer.png";
		mRoadPath = "road.png";
		mGarfieldLogoPath = "main_character.png";
		mSunshineImgPath = "sunshine1.png";

		mTitleLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_levelUpViewTitelFont");
		mLvIconLabelFont= TextFormatManager.sharedManager().getTextFormat("GD_levelUpViewmLvIconLabelFont");
	}
	
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupImages();
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}
		
	public void setStageViewController(StageViewController svc)
	{
		super.setStageViewController(svc);
		// The level-dependent content is filled in only here; if stage is still null at this
		// point, the labels keep their "Lv0" placeholder text.
		setupAfterStageHasPassed();
	}

	protected void setupBackgroundSprite()
	{
		if (mBGImagePath != null)
		{
			mBgImg = new DCSprite(mBGImagePath);
			mBgImg.setAnchorPoint(0.5f, 0.5f);
			// The background fills the screen; the other sprites are positioned at their native
			// scale and scaled later in setupPositions.
			this.willScaleToScreenSize(mBgImg, false);
			mBgImg.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			this.addChild(mBgImg, 1);
		}
		
		//foot1
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition(posFromXIB(72f,44f));
		this.addChild(footPrint1, 2);

		//foot2
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition(posFromXIB(92f,55f));
		this.addChild(footPrint2, 2);

		//foot3
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition(posFromXIB(408f,60f));
		this.addChild(footPrint3, 2);

		if (mTitleBaseImgPath != null)
		{
			mTitleBaseImg = new DCSprite(mTitleBaseImgPath);
			mTitleBaseImg.setAnchorPoint(0.5f, 0.5f);
			mTitleBaseImg.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			this.addChild(mTitleBaseImg, 2);
		}
	}

	protected void setupImages()
	{
		if (mLvBgImgPath != null)
		{   
			// The old and new level maps share one spot, with the old one drawn above the new one
			// (z 2 over z 1); fading the old one out in bgAnimation reveals the new one.
			mOldLvBgImg = new DCSprite(mLvBgImgPath);
	        mOldLvBgImg.setAnchorPoint(0.5f, 0.5f);
	        mOldLvBgImg.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
	        this.addChild(mOldLvBgImg, 2);

	        mNewLvBgImg = new DCSprite(mLvBgImgPath);
			mNewLvBgImg.setAnchorPoint(0.5f, 0.5f);
			mNewLvBgImg.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			this.addChild(mNewLvBgImg, 1);
		}

	    if (mSunshineImgPath != null)
	    {
	        mSunshineImg = new DCSprite(mSunshineImgPath);
	        mSunshineImg.setAnchorPoint(0.5f, 0.5f);
	        mSunshineImg.setVisible(false);
	        mSunshineImg.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
	        this.addChild(mSunshineImg, 2);
		}

	    if (mGarfieldLogoPath != null)
	    {
	        mGarfieldLogo = new DCSprite(mGarfieldLogoPath);
	        mGarfieldLogo.setAnchorPoint(0.5f, 0.5f);
	        mGarfieldLogo.setVisible(false);
	        mGarfieldLogo.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
	        this.addChild(mGarfieldLogo, 2);
		}
	    
		// for scrolllayer
		if (mScrollLayerPath != null)
		{
			mScrollLayer = new DCSprite(mScrollLayerPath);
			mScrollLayer.setAnchorPoint(0.5f, 0.5f);
			mScrollLayer.setScale(GameUnit.getImageScale().height);
			mScrollLayer.setPosition(posFromXIB(screenCenter().x,screenCenter().y));

			if (mRoadPath != null)
			{
				mRoad = new DCSprite(mRoadPath);
				mRoad.setAnchorPoint(0.5f, 0.5f);
				mRoad.setScale(1.0f);
				mRoad.setPosition(posFromXIBInParent(203f, 18f, mScrollLayer));

				mScrollLayer.addChild(mRoad, 1);
			}

			// add the six level labels
			if (mLvIconLabelFont != null)
			{
				
				for (int i = 1; i <= 6; ++i)
				{
					// "Lv0" is a placeholder; setupAfterStageHasPassed replaces the text once the
					// stage is known.
					CCLabel_iPhone mLvIconLabel = CCLabel_iPhone.makeLabel("Lv0",mLvIconLabelFont, false);
					mLvIconLabel.setAnchorPoint(0.5f, 0.5f);
					mLvIconLabel.setScale(1f);
					mLvIconLabel.setTag(getTagFrommLvIconLabelOfPosOrder(i)); // for animation
					mLvIconLabel.setPosition(posFromXIBInParent(getXPosOfOrder(i), 40f, mScrollLayer));
					mScrollLayer.addChild(mLvIconLabel, 2);
				}
			}

			// set mask effect to mScrollLayer
			mMask = new DCRectMask();
			mMask.setAnchorPoint(0f, 0f);
			// The clip rectangle starts at XIB point (77, 236), and its size is the scroll layer's
			// content size times the image scale height, matching the scale set on mScrollLayer
			// above.
			mMask.setClippingRegion(CGRect.make(posFromXIB(77f,236f),
					CGSize.make(mScrollLayer.getContentSize().width*GameUnit.getImageScale().height,
							mScrollLayer.getContentSize().height*GameUnit.getImageScale().height)));
			this.addChild(mMask,2);
			mMask.addChild(mScrollLayer, 1);
			// After reparenting, the scroll layer is centred in the mask's own coordinates instead
			// of screen coordinates.
			mScrollLayer.setPosition(mMask.getContentSize().width / 2f, mMask.getContentSize().height / 2f);
		}
	}

	protected void setupButtons()
	{
		if (mOKButtonPath != null)
		{
			mOKButton = new CCButton(mOKButtonPath);
			mOKButton.setAnchorPoint(0.5f, 0.5f);
			mOKButton.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			this.addChild(mOKButton, 3);
		}
	}

	protected void setupInfoLabels()
	{
		if (mTitleLabelFont != null)
		{
			mTitleLabel = CCLabel_iPhone.makeLabel("Level Up",mTitleLabelFont);
			mTitleLabel.setAnchorPoint(0.5f, 0.5f);
			mTitleLabel.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			this.addChild(mTitleLabel, 2);
		}
	}

	protected void setupAfterStageHasPassed()
	{
		if (stage != null)
		{
			Log.i("levelUpView", "Stage Level: "+stage.mLevel);
			if(mOldLvBgImg != null)
				mOldLvBgImg.setTextureWithFilename(getLvBgFileNameForLv(stage.mLevel-1));
			
			if(mNewLvBgImg != null)
				mNewLvBgImg.setTextureWithFilename(getLvBgFileNameForLv(stage.mLevel));
				
			stageLvBeyond3 = stage.mLevel > 3 ? true : false;
			
			if (mScrollLayer != null )
			{
				for (int i = 1;i <= 6;++i)
				{					
					// The cast assumes that setupImages created all six labels, which needs both
					// mScrollLayer and mLvIconLabelFont.
					CCLabel_iPhone mLvIconLabel = (CCLabel_iPhone)mScrollLayer.getChildByTag(getTagFrommLvIconLabelOfPosOrder(i));
					if(!stageLvBeyond3)
						mLvIconLabel.setString("Lv" + i);
					else{
						// From level 4 on, the new level sits in slot 4 after the one-slot shift.
						// Example: level 7 gives labels Lv4 to Lv9, and slot 4 (Lv7) ends up where
						// slot 3 was.
						int iLv = Math.max(1, stage.mLevel -4 + i);						

						mLvIconLabel.setString(String.format("Lv%d",iLv));
					}					
				}
				
				// Levels 1 to 3 light every earlier slot (level - 1 lights). Higher levels always
				// light three slots, for levels level-3 to level-1, and put the new light in slot
				// 4.
				int rightMostVisibleLight = stageLvBeyond3 ? 3 : (stage.mLevel -1);
				
				for (int i = 1; i <= rightMostVisibleLight; ++i)
				{					
					// Slot i shows the light for level mLevel-4+i. Below level 4 this value can be
					// zero or negative; getLightFileNameForLv maps those to red.
					DCSprite mLight = new DCSprite(getLightFileNameForLv(stage.mLevel-4+i));
					mLight.setAnchorPoint(0.5f, 0.5f);
					mLight.setScale(1f);
					mLight.setPosition(posFromXIBInParent(getXPosOfOrder(i), 18f, mScrollLayer));
					mScrollLayer.addChild(mLight, 2);
				}
				
				mHiddenLight = new DCSprite(getLightFileNameForLv(stage.mLevel));
				mHiddenLight.setAnchorPoint(0.5f, 0.5f);
				mHiddenLight.setScale(0.00001f);
				mHiddenLight.setVisible(false);
				mHiddenLight.setPosition(posFromXIBInParent(getXPosOfOrder(rightMostVisibleLight + 1), 18f, mScrollLayer));
				mScrollLayer.addChild(mHiddenLight, 2);

				
				// From level 3 on, the sunshine sits at XIB x 240; at levels 1 and 2 it sits at x
				// 166.
				mSunshineImg.setPosition(posFromXIB((float)(stage.mLevel>2 ? 240.0 : 166.0), 194f)); 
			}
		}
	}
	/**
	 * Returns the XIB x coordinate for slot 1 to 6; any other value gives 0. Gaps between slots
	 * are 70 to 77 units, close to the 76-unit shift in roadAnimation.
	 */
	protected float getXPosOfOrder(int i){
		float xPos = 0;
		switch (i) {
		case 1:
			xPos = 18f;
			break;

		case 2:
			xPos = 88f;
			break;
		case 3:
			xPos = 165f;
			break;
		case 4:
			xPos = 236f;
			break;
		case 5:
			xPos = 312f;
			break;
		case 6:
			xPos = 388f;
			break;
		default:
			break;
		}
		
		return xPos;
	}
	protected String getLightFileNameForLv(int lv)
	{
		String fileName = "car_stop_";
		
		
		
		// lv/10 is integer division, so the colour changes every ten levels and repeats every
		// fifty. Example: 0-9 red, 10-19 orange, 40-49 blue, 50-59 red again. A negative remainder
		// falls to the final red branch.
		if((int)Math.ceil(lv/10) % 5 == 0)
			fileName += "red";
		else if((int)Math.ceil(lv/10) % 5 == 1)
			fileName += "orange";
		else if((int)Math.ceil(lv/10) % 5 == 2)
			fileName += "yellow";
		else if((int)Math.ceil(lv/10) % 5 == 3)
			fileName += "green";
		else if((int)Math.ceil(lv/10) % 5 == 4)
			fileName += "blue";
		else
			fileName += "red";
		
		return fileName + ".png";
	}
	
	protected String getLvBgFileNameForLv(int lv)
	{
		String fileName = "map_";
		
		// Map images cycle every five levels. Example: lv 6 gives map_01, lv 10 gives map_05, lv 0
		// gives map_05; a negative lv with a nonzero remainder gives map_01.
		if(lv % 5 == 1)
			fileName += "01";
		else if(lv % 5 == 2)
			fileName += "02";
		else if(lv % 5 == 3)
			fileName += "03";
		else if(lv % 5 == 4)
			fileName += "04";
		else if(lv % 5 == 0)
			fileName += "05";
		else
			fileName += "01";
		
		return fileName + ".png";
	}
	
	@Override
	public void setupPositions()
	{
		mBgImg.setPosition(posFromXIB(240f,160f));
		mOldLvBgImg.setPosition(posFromXIB(240f,177f));
		mNewLvBgImg.setPosition(posFromXIB(240f,177f));
		mTitleBaseImg.setPosition(posFromXIB(240f,66f));
		mGarfieldLogo.setPosition(posFromXIB(240f,144f));

		mOKButton.setPosition(posFromXIB(240f,264f));
		mTitleLabel.setPosition(posFromXIB(240f,47f));
		
		// Scales every direct child except mMask (see setViewScale); the scroll layer already got
		// its image scale in setupImages.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		float adj_x = 0.95f;
		tuneViewForSmallDevices(adj_x);
		// Stretches the title baseline horizontally by 150/86, about 1.74 times, after the screen
		// scaling.
		mTitleBaseImg.setScaleX(mTitleBaseImg.getScaleX() *150f/86f );
	}

	//**************************************
	//animations for showView()
	//***************************************
	public void levelUpAnimations()
	{
		// The steps run at 0 s (road), 1.0 s (new light), 1.2 s (map fade), 1.6 s (sunshine) and
		// 1.8 s (logo). Each is called by its method name, so renaming one of these public methods
		// breaks the chain.
		this.runAction(CCSequence.actions(
				CCCallFunc.action(this, "roadAnimation"),
				CCDelayTime.action(1.0f),
				CCCallFunc.action(this, "mLvIconAnimation"),
				CCDelayTime.action(0.2f), 
				CCCallFunc.action(this,"bgAnimation"), 
				CCDelayTime.action(0.4f),
				CCCallFunc.action(this, "sunShineAnimation"), 
				CCDelayTime.action(0.2f),
				CCCallFunc.action(this, "garfieldIconAnimation")));
	}

	public void roadAnimation()
	{
		// Only from level 4 on does the strip slide one slot left, after 0.2 s, bringing the new
		// level's slot under the spot where slot 3 was.
		if (stageLvBeyond3)
		{

			CCSequence shift = CCSequence.actions(CCDelayTime.action(0.2f),
					CCMoveBy.action(0.2f, CGPoint.ccp(GameUnit.pixelWidthFromSDScale(-76f * GameUnit.getImageScale().height), 0f)));

			mScrollLayer.runAction(shift);
		}
	}

	public void mLvIconAnimation()
	{
		// Grows from the near-zero scale set in setupAfterStageHasPassed to full size,
		// overshooting slightly with the back-out ease.
		mHiddenLight.setVisible(true);
		CCSequence scaleIn = CCSequence.actions(CCEaseBackOut.action(
				CCScaleTo.action(0.2f, 1f)));
		
		mHiddenLight.runAction(scaleIn);
	}

	public void bgAnimation()
	{
		// Fading the upper old-level map reveals the new-level map drawn below it.
		CCSequence fadeOut = CCSequence.actions(CCEaseOut.action(CCFadeOut.action(0.8f)));		
		mOldLvBgImg.runAction(CCSequence.actions(fadeOut));
	}

	public void sunShineAnimation()
	{
		mSunshineImg.setVisible(true);
		// Spins one full turn every 2 seconds until the view's actions are stopped.
		mSunshineImg.runAction(CCRepeatForever.action(CCSequence
				.actions(
						CCRotateBy.action(2.0f, 360f)
								)
				));
	}
	
	public void garfieldIconAnimation()
	{
		SoundEngine.sharedManager().playSoundEffect("ui_popup.ogg");
		// Keeps the scale set by setupPositions so the pop-in ends at that size, not at 1.
		float originalScale = mGarfieldLogo.getScale();
		mGarfieldLogo.setScale(0.0000001f);
		mGarfieldLogo.setVisible(true);
		CCSequence scaleIn = CCSequence.actions(
				CCEaseBackOut.action(CCScaleTo.action(0.2f, originalScale)));

		mGarfieldLogo.runAction(scaleIn);
	}

	protected int getTagFrommLvIconOfPosOrder(int pos){
		return MLVICON + pos ;
	}
	protected int getTagFrommLvIconLabelOfPosOrder(int pos){
		return MLVICON - pos;
	}
	
	
	@Override
	public void showView()
	{
		if( this != null )
	    {
	        // Stopping running actions first prevents an earlier appear or disappear sequence from
	        // overlapping the new one.
	        this.stopAllActions();
	        CCScaleAppear(this, "levelUpAnimations");
	    }
	}

	@Override
	public void hideView()
	{
		if( this != null )
	    {
	        this.stopAllActions();
	        // After the scale-out finishes, handleStageUnlockCard runs, which also removes the
	        // view.
	        CCScaleDisappear(this, "handleStageUnlockCard");
	    }
	};

	//called after the disappear animation of hideView()
	public void handleStageUnlockCard()
	{
		if( stage != null )
        {
            stage.handleUnlockCard();
        }
		removeView();
	};
	
	@Override
	public boolean ccTouchesBegan( MotionEvent event)
	{
		// Only a visible OK button reacts. The touch is always passed on to the superclass
		// afterwards, and its result is returned.
		if ((mOKButton != null) && (mOKButton.containsTouch(event)) && (mOKButton.getVisible()))
		{
			//if final day of current level is done, move to next level
			if (stage != null && stage.stageState == STAGE_STATE.STAGE_RESULT) {
				stage.stageNextDay();
			}
			
			hideView();
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public void setViewScale(GameUnit.ScaleType scale) {
		for (CCNode c : children_) {
			// The mask is left out, so it and the scroll layer inside it keep the size from
			// setupImages.
			if (c != mMask)
				GameUnit.scale(c, scale);
		}	
	}
	 
	
}
