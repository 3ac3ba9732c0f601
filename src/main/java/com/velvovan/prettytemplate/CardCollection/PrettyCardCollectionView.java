/*
 * Shows a horizontally scrolling strip of card thumbnails with the selected card's name above it.
 * Tapping the already selected card opens its detail view. Touch handlers move mScrollPosX and
 * estimate its speed. updateItems runs every frame from the engine's update signal: it applies
 * friction and edge bounce after release, works out the visible id range, adds and removes sprites
 * as cards enter or leave it, and lays them out. Subclasses set image paths in
 * onConfigureImagePaths, which the setup steps read. hideView unregisters the frame listener.
 */
package com.velvovan.prettytemplate.CardCollection;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSSet;
import com.velvovan.iPhoneToAndroid.UITouch;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;
import java.util.Vector;

import muneris.android.core.Muneris;

import org.cocos2d.types.CGPoint;

public class PrettyCardCollectionView extends CCStageView {
	
	/**
	 * First and last visible card ids, 1-based and inclusive, recomputed every frame.
	 */
	protected int firstItem;
	protected int lastItem;
	/**
	 * Scroll offset in node pixels; 0 at the left edge and negative as the strip moves left.
	 */
	protected float mScrollPosX;
	/**
	 * Offset when the touch began; a drag is applied relative to it.
	 */
	protected float mPrevScrollPosX;
	/**
	 * Offset before the latest move event, used to estimate speed while dragging.
	 */
	protected float mPrevScrollPosXStep;
	protected float mScrollSpeed;
	protected final float ITEM_WIDTH = 90 * GameUnit.getImageScale().width;
	protected final float ITEM_PADDING = 8 * GameUnit.getImageScale().width;
	/**
	 * The visible window spans ITEM_BUFFER+1 ids. The scroll limit also uses this value, so the
	 * last window stays full.
	 */
	protected final int ITEM_BUFFER = 5;
	protected final float CARD_VIEW_POS_Y = GameUnit.getDeviceScreenSize().height * 0.30f;
	protected final float SELECTED_SCALE = 0.30f;
	protected final float NORMAL_SCALE = 0.25f;
	/**
	 * Cards whose sprites are currently children of this view; updateItems keeps it matched to
	 * firstItem..lastItem.
	 */
	protected Vector<PrettyCardCollectionContainer> mVisibleCardList;
	protected boolean mTouchSession;
	protected CGPoint mTouchStartPt;
	protected CGPoint mTouchEndPt;
	protected boolean loadCompleted;
	/**
	 * Starts at card 1, whose container must exist because updateCharNameLabel reads it during
	 * construction.
	 */
	protected int mSelectedCardID;
	protected PrettyCardInformationView cardInfoView;
	
	// UI Components
	protected DCSprite       mBGImage;
	protected CCButton	     mCloseBtn;
	protected DCSprite		 mInfoBox;
	protected CCLabel_iPhone mTitle;
	protected CCLabel_iPhone mCardName;
	
	//Text Format
	protected TextFormat	 mTitleTextFormat;
	protected TextFormat	 mCardNameTextFormat;
	
	//Configuration
	protected String		 mBGImagePath;
	protected String 		 mCloseBtnPath;
	protected String		 mInfoBoxPath;
	
	public PrettyCardCollectionView () {
		Class<?>[] params = new Class<?>[0];
		try {
			// The listener calls updateItems with no arguments every frame. If the method is not
			// found, the view still builds but never scrolls or shows cards.
			DCGraphicEngine.sharedManager().updateSignal().addListener(this, 
					this.getClass().getMethod("updateItems", params));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		mTouchSession = false;
		loadCompleted = false;
		mSelectedCardID = 1;
		
		// Paths must be set before the setup calls read them; a null path skips that sprite or
		// button.
		onConfigureImagePaths ();
		setupBackgroundSprite();
		setupInfoBox();
		setupTitleLabel();
		setupButtons();
	}
	
	protected void onConfigureImagePaths () {
		mBGImagePath      = null;
		mCloseBtnPath     = null;
		mInfoBoxPath	  = null;
		
		mTitleTextFormat = TextFormatManager.sharedManager().getTextFormat("TITLE");
		mCardNameTextFormat = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
	}
	
	public void setupBackgroundSprite () {
		if (mBGImagePath != null) {		
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			mBGImage.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
			this.willScaleToScreenSize(this.mBGImage, true);
			this.addChild(mBGImage, 1);
		}
	}
	
	public void setupTitleLabel () {
		mTitle = new CCLabel_iPhone("CARD_COLLECTIONS", mTitleTextFormat);
		mTitle.setAnchorPoint(0.5f, 0.5f);
		mTitle.setPosition(this.posFromXIB(240, 32));
		mTitle.setScale(GameUnit.getImageScale().width);
		this.addChild(mTitle, 3);
	}
	
	public void setupInfoBox() {
		if (mInfoBoxPath != null) {
			mInfoBox = new DCSprite(this.mInfoBoxPath);
			mInfoBox.setAnchorPoint(0.5f, 0.5f);
			mInfoBox.setPosition(this.posFromXIB(240, 55));
			this.addChild(mInfoBox, 2);
		}
		
		mCardName = new CCLabel_iPhone(" ", mCardNameTextFormat);
		mCardName.setAnchorPoint(0.5f, 0.5f);
		mCardName.setPosition(this.posFromXIB(240, 72));
		mCardName.setScale(GameUnit.getImageScale().width);
		this.addChild(mCardName, 3);
		
		// Needs mCardNameTextFormat and the card manager ready, so it runs after
		// onConfigureImagePaths.
		this.updateCharNameLabel();
	}
	
	public void setupButtons () {
		if (mCloseBtnPath != null) {
			mCloseBtn = new CCButton(mCloseBtnPath);
			mCloseBtn.setAnchorPoint(1.0f, 1.0f);
			mCloseBtn.setPosition(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height);
			this.addChild(mCloseBtn, 2);
		}
	}
	
	public void updateCharNameLabel() {
		PrettyCardCollectionContainer card = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(mSelectedCardID);
		// Locked cards (level 0) show LOCKED instead of their name.
		if (card.getLevel() > 0) mCardName.setString(card.getCharName());
		else mCardName.setString("LOCKED");
	}
	
	public void closeButtonOnClick() {
		this.hideView();
	}
	
	@Override
	public boolean ccTouchesBegan (MotionEvent event) {
        // A touch on the close button hides the view without starting a drag session.
        if (mCloseBtn != null && mCloseBtn.containsTouch(event)) {
			closeButtonOnClick();
        }
        else {
			NSSet touches = new NSSet(new Object[]{new UITouch(event)});
			UITouch touch = (UITouch)touches.anyObject();
			mTouchStartPt = this.convertTouchToNodeSpace(touch.toMotionEvent());
			mTouchEndPt   = this.convertTouchToNodeSpace(touch.toMotionEvent());
			
			// Speed is reset so no leftover velocity carries into the new drag, and both earlier
			// offsets snap to the current position.
			mScrollSpeed = 0;
			mPrevScrollPosX = mScrollPosX;
			mPrevScrollPosXStep = mScrollPosX;
			mTouchSession = true;
    	}
	    return true;
	}
	
	@Override
	public boolean ccTouchesMoved (MotionEvent event) {
		boolean handled = false;
		NSSet touches = new NSSet(new Object[]{new UITouch(event)});
		UITouch touch = (UITouch)touches.anyObject();
		if (mTouchSession) {
			// Speed is half the old speed plus half the current touch x, minus the previous touch
			// x, in view coordinates.
			mScrollSpeed = mScrollSpeed * 0.5f + (touch.locationInView(touch.view()).x)*0.5f - touch.previousLocationInView(touch.view()).x;
			
			mTouchEndPt = this.convertTouchToNodeSpace(touch.toMotionEvent());
			mPrevScrollPosXStep = mScrollPosX;
			// The drag is measured from the touch start. Dragging 30 px left from a start offset
			// of -100 gives -130.
			mScrollPosX = mPrevScrollPosX + (mTouchEndPt.x - mTouchStartPt.x);
			Log.d("Card System", String.format("start X = %f, end X = %f, mScrollPosX = %f", mTouchStartPt.x, mTouchEndPt.x, mScrollPosX));
			// check bounce
			
			if (-mScrollPosX < 0) {
				// Clamps at the left edge: a positive offset becomes 0.
				mScrollPosX = 0;
			}
			// The furthest left offset is one step (ITEM_PADDING+ITEM_WIDTH) for each card beyond
			// the first ITEM_BUFFER, plus 8 units of margin. At image scale 1 with 12 cards that
			// is 7*98 px plus the margin.
			float maxPos =(PrettyCardCollectionManager.sharedManager().getNumberOfCards() - ITEM_BUFFER) 
			* (ITEM_PADDING + ITEM_WIDTH) 
			+ GameUnit.pixelLengthFromUnitLength(8.0f);
			if (-mScrollPosX > maxPos) {
				mScrollPosX = -1 * maxPos;
			}
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean ccTouchesEnded (MotionEvent event) {
		boolean handled = false;
		NSSet touches = new NSSet(new Object[]{new UITouch(event)});
		UITouch touch = (UITouch)touches.anyObject();
		if (mTouchSession) {
			
			mTouchSession = false;
			// A touch that moved under 10 px overall counts as a tap on a card, not a drag.
			if (Math.abs(mTouchStartPt.x - mTouchEndPt.x) < 10) {
				for (int i = 0; i < mVisibleCardList.size(); i++) {
					PrettyCardCollectionContainer card = mVisibleCardList.elementAt(i);
					// Each visible thumbnail is hit-tested against the raw event.
					if (card.getSmallPic().containsTouch(event)) {
						cardOnClick(card.mDNAID);
					}
				}
			}
			handled = true;
		}
		return handled;
	}
	
	public void cardOnClick(int id) {
		// A first tap only selects a card. Tapping the already selected card opens its information
		// view and replaces any one already open.
		if (id == mSelectedCardID) {
			if (cardInfoView != null) {
				cardInfoView.removeView();
				cardInfoView = null;
			}
			
			Class<?>[] params = new Class[1];
			params[0] = int.class;
			// Built by class name through AutoClass, with the card id as its int constructor
			// argument.
			cardInfoView = (PrettyCardInformationView) AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardInformationView", params, new Object[]{id});
			cardInfoView.showView();
		}
		Log.d("Card System", String.format("card on click : %d", id));
		// The strip shows the new selection at the next updateItems call, which relays out the
		// cards.
		mSelectedCardID = id;
		this.updateCharNameLabel();
	}
	
	public void updateItems() {
		
		final float friction = 0.07f;
		final float bounceFroce = 0.2f;
		
		// After release, speed is pushed back toward the bounds in proportion to the overshoot,
		// capped at 10 per frame, then cut by 7% friction. For example, an offset of +20 changes
		// speed by -0.2*20 = -4.
		if (!mTouchSession) {
			// bounce
			float diff;
			
			if (-mScrollPosX < 0) {
				diff = mScrollPosX;
				mScrollSpeed -= bounceFroce * diff;
				
				if (mScrollSpeed < -10) mScrollSpeed = -10;
			}
			float maxPos =(PrettyCardCollectionManager.sharedManager().getNumberOfCards() - ITEM_BUFFER) 
			* (ITEM_PADDING + ITEM_WIDTH) 
			+ GameUnit.pixelLengthFromUnitLength(8.0f);
			if (-mScrollPosX > maxPos) {
				diff = -mScrollPosX - maxPos;
				mScrollSpeed += bounceFroce * diff;
				if (mScrollSpeed > 10) mScrollSpeed = 10;
			}
			mScrollSpeed -= mScrollSpeed*friction;
		}
		else {
			// While dragging, speed follows half of the last offset change between move events.
			mScrollSpeed = mScrollSpeed * 0.5f + (mScrollPosX - mPrevScrollPosXStep) * 0.5f;
		}
		
		// Takes the step nearest the scroll offset. With a 98 px step, an offset of -294 gives 3,
		// so cards 3 to 8 are shown, capped at the card count.
		firstItem = Math.abs(Math.round(mScrollPosX/(ITEM_WIDTH + ITEM_PADDING)));
		
		// Ids start at 1, so an offset near 0 still starts the window at card 1.
		if (firstItem < 1) firstItem = 1;
		lastItem = firstItem + ITEM_BUFFER;
		if (lastItem > PrettyCardCollectionManager.sharedManager().getNumberOfCards()) lastItem = PrettyCardCollectionManager.sharedManager().getNumberOfCards();
		
		if (this.mVisibleCardList == null) this.mVisibleCardList = new Vector<PrettyCardCollectionContainer>(ITEM_BUFFER + 1);
		
		//delete off screen cards
		for (int i = 0; i < mVisibleCardList.size(); i++) {
			PrettyCardCollectionContainer tCard = mVisibleCardList.elementAt(i);
			if (tCard == null) continue;
			
			// Removes sprites for cards outside the window. Decrementing i keeps the index on the
			// element that shifted into the removed slot.
			if (tCard.mDNAID < firstItem || tCard.mDNAID > lastItem) {
				this.removeChild(tCard.getSmallPic(), true);
				tCard.clearSmallPic();
				mVisibleCardList.removeElementAt(i--);
			}
		}
		
		//update cards on screen
		for (int i = firstItem-1; i <= lastItem-1; i++) {
			boolean tFound                  = false;
			for (int j = 0; j< mVisibleCardList.size(); j++) {
				PrettyCardCollectionContainer tCard = mVisibleCardList.elementAt(j);
				if (tCard == null) continue;
				
				if (tCard.mDNAID == i+1) {
					layoutCards(tCard, i);
					tFound = true;
				}

			}
			if (tFound) continue;
			
			 
			// A card not yet visible gets its sprite created and added at z-order 4, above the
			// labels at 3.
			PrettyCardCollectionContainer tNewCard = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(i + 1);					
			mVisibleCardList.add(tNewCard);
			
			this.addChild(tNewCard.getSmallPic(), 4);
			
			layoutCards(tNewCard, i);
		}
	}
	
	public void layoutCards(PrettyCardCollectionContainer card, int offset) {
		if (card.mDNAID == mSelectedCardID) {
			// The selected card sits one unit higher and is drawn at SELECTED_SCALE.
			card.getSmallPic().setPosition(GameUnit.pixelWidthFromSDScale(mScrollPosX + (offset * (ITEM_PADDING + ITEM_WIDTH))), CARD_VIEW_POS_Y + GameUnit.pixelLengthFromUnitLength(1.0f));
			card.getSmallPic().setScale(GameUnit.getImageScale().width * SELECTED_SCALE);
		}
		else if (card.mDNAID > mSelectedCardID) {
			// Cards after the selected one shift right by the extra width of the enlarged card,
			// 0.05 of the sprite's content width, so they don't overlap it.
			card.getSmallPic().setPosition(GameUnit.pixelWidthFromSDScale(mScrollPosX + (offset * (ITEM_PADDING + ITEM_WIDTH)) + card.getSmallPic().getContentSize().width * (SELECTED_SCALE - NORMAL_SCALE)), CARD_VIEW_POS_Y);
			card.getSmallPic().setScale(GameUnit.getImageScale().width * NORMAL_SCALE);
		}
		else {
			// Cards before the selected one keep their plain slot positions.
			card.getSmallPic().setPosition(GameUnit.pixelWidthFromSDScale(mScrollPosX + (offset * (ITEM_PADDING + ITEM_WIDTH))), CARD_VIEW_POS_Y);
			card.getSmallPic().setScale(GameUnit.getImageScale().width * NORMAL_SCALE);
		}
	}
	
	@Override
	public void showView() {
		if (this != null) {
			this.stopAllActions();
			
			this.CCSlideAppear();
			
			HashMap<String, String> para = new HashMap<String,String>();
			para.put("Card View", "Open Card Collection View");
			// Reports the opening of the collection as an analytics event through Muneris.
			Muneris.logEvent("Open Card Collection View", para);
		}
		
		
	}
	
	@Override
	public void hideView() {
		if (this != null) {
			this.stopAllActions();
			// Frame updates stop before the sprites are released, so updateItems does not add them
			// back.
			DCGraphicEngine.sharedManager().updateSignal().removeListener(this);
			for (int i = 0; i < mVisibleCardList.size(); i++) {
				PrettyCardCollectionContainer tCard = mVisibleCardList.elementAt(i);
				// Drops each visible card's cached sprite, so any later getSmallPic call creates a
				// new one.
				tCard.clearSmallPic();
			}
			CCSlideDisappear();
		}
		
	}
}
