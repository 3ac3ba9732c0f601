/*
 * Customer that walks between facilities, is dragged from one to the next and loses patience over
 * time. The constructor turns dragging off, and enterFacility turns it back on. A touch can start
 * a drag only once the customer has entered the facility with DNA id 1, because dcTouchesBegan
 * rejects touches until canStartDrag is set. Each update compares the stage time with the state
 * timer: a plain wait that runs past its limit switches to the hurry state, and a hurry wait that
 * runs past its limit calls timeOut. While mRobotDragging is set, touch-driven dragStart and
 * dragEnd calls are ignored.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.utilities.Utilities;

import org.cocos2d.types.CGPoint;

public class FruitPrettyFacilityUser extends PrettyFacilityUser {
	/**
	 * Seconds added to the state timer when a customer first waits outside for facility 1, so
	 * update starts counting patience later.
	 */
	public static final float USER_WAITING_OUTDOOR_TIME = 5.0f;	
	/**
	 * True between robotDragStart and robotDragEnd; while it is set, dragStart and dragEnd skip
	 * the base drag handling.
	 */
	public boolean mRobotDragging;  
	
	
	public FruitPrettyFacilityUser(int pDNAID, CGPoint pPosition) {
		super(pDNAID, pPosition);
		
		dragEnable(false);
		
		// Shifts this sprite's touch priority by 1<<20, which is 1048576.
		sprite().setTouchPriorityOffset(1<<20);
		
		// Walk speed is scaled by the image scale width. On iPad it is multiplied again by
		// width*1024/480, so a width of 1.0 gives an extra factor of about 2.13.
		this.walkPPS *= GameUnit.getImageScale().width;
		if (Utilities.isiPad()) {
			this.walkPPS *= (GameUnit.getImageScale().width*1024.0f/480.0f);
		}
	
		// Pads the touch rectangle by two height units converted to pixels, passed as the last
		// argument only.
		sprite().padTouchRectLeft(0, 0, 0, GameUnit.pixelHeightFromUnitHeight(2.0f));	
		// Stays false until enterFacility sees facility 1.
		this.canStartDrag = false;
	}
	
	public void enterFacility(PrettyFacility pFacility, float stageTime){
		// Any facility entry re-enables dragging; whether a touch may begin a drag depends on the
		// facility's DNA id below.
		dragEnable(true);
		
		if (pFacility.getDnaID() == 1) {
			//If enter game director, enable drag
			this.canStartDrag = true;
		}

		super.enterFacility(pFacility, stageTime);	
	}
	
	public boolean startWaitingForNextFacility(float stageTime) {
		boolean ret = false;
		
		int         nextFacilityDNAID = getNextFacilityDNAID();
		NSDictionary facilityDNA      = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");

		// Only the wait for facility 1 while the customer is in no facility takes this branch;
		// every other case uses the base behaviour.
		if (nextFacilityDNAID == 1 && getFacility() == null) {
			ret = true;
			
			//Waiting outdoors delays the start of the patience countdown
			setStateTimer(stageTime+FruitPrettyFacilityUser.USER_WAITING_OUTDOOR_TIME);
			this.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
			

			//Show the hint bubble for the next facility
			displayBubble((String)facilityDNA.getData(String.format("DNADict/%d/userBubbleHint",nextFacilityDNAID)),
						  GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
			
		}else{
			ret = super.startWaitingForNextFacility(stageTime);
		}
		
		return ret;
	}
	
	public boolean startWaitingForNextFacilityHurry(float stageTime){
		boolean ret = super.startWaitingForNextFacilityHurry(stageTime);
		
		this.getNextFacilityDNAID();
		
		return ret;
	}

	public int getNextFacilityDNAID(){
		return super.getNextFacilityDNAID();
	}
	
	public void startServiceAtFacility(PrettyFacility pFacility){
		if (pFacility.getDnaID()==2 && pFacility.getFacilityUserQueueArray().size()>=5) {
		}
		super.startServiceAtFacility( pFacility);
		
	}
	
	public void finishedServiceAtFacility(PrettyFacility pFacility) {
		
		super.finishedServiceAtFacility(pFacility);
		
	}
	
	protected void robotDragStart(){
		this.mRobotDragging=true;
	}
	protected void robotDragEnd(){
		this.mRobotDragging=false;
	}
	
	public  void dragStart(CGPoint touchOffset) {
		if(!mRobotDragging)
			super.dragStart(touchOffset);
	}
	
	public void dragEnd() {
		if(!mRobotDragging)
			super.dragEnd();
	}
	
	
	public void timeOut() {
		super.timeOut();
		
		// After timing out, neither the body nor the bubble takes touches any more.
		this.sprite().setUserInteractionEnabled(false);
		this.bubbleSprite().setUserInteractionEnabled(false);
	}

	/**
	 * Replaces any existing bubble with a new animated sprite. Its finish signal is wired to
	 * bubbleAnimationDidFinish, found by reflection; if the lookup fails, the error is printed and
	 * the bubble is still built, just without that listener.
	 */
	public void initBubbleWithFile(String filename) {
		releaseBubble();
		
		mBubbleSprite = new DCAnimatedSprite(filename, true, true);
		
		Class<?>[] params = new Class[]{DCAnimatedSprite.class};
		try {
			// getClass gives the runtime class, and getMethod finds only public methods that take
			// a DCAnimatedSprite.
			mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish", params));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		

		mBubbleSprite.addDelegate(this);
				
		// A freshly built bubble counts as neither animated nor showing.
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
		
		// The bubble is attached only if a sprite exists; the offset is reloaded either way.
		if (sprite() != null) {
			mSprite.addChild(mBubbleSprite);					
		}
		reloadBubbleOffset();		
	}

	public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE bubbleStyle) {
		// A null or empty file name leaves the current bubble as it is.
		if (bubbleFile==null || bubbleFile.matches("")) {
			return;
		}
		setBubbleWithFile(bubbleFile);
		setBubbleStyle(bubbleStyle);
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/"+Integer.toString(mDnaID));
		
		NSDictionary pDict = PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
		float offset=0;
		// Offsets set for this customer's DNA id take priority, then the shared Bubbles offsets.
		// If neither X/Y pair is complete, the offset is not changed.
		if (dnaDict.getData("offsets/unitBubbleX")!=null && dnaDict.getData("offsets/unitBubbleY")!=null) {
			float posX = ((NSNumber)dnaDict.getData("offsets/unitBubbleX")).floatValue();
			float posY = ((NSNumber)dnaDict.getData("offsets/unitBubbleY")).floatValue()+offset;
			// Unit offsets are multiplied by 10 before conversion, so 1.5 becomes
			// pixelWidthFromSDScale(15).
			setBubbleOffsetInPixel(CGPoint.make(GameUnit.pixelWidthFromSDScale(posX*10), GameUnit.pixelHeightFromSDScale(posY*10)));
		}else if (pDict.getData("Bubbles/unitOffsetX")!=null && pDict.getData("Bubbles/unitOffsetY")!=null) {
			float posX = ((NSNumber)pDict.getData("Bubbles/unitOffsetX")).floatValue();
			float posY = ((NSNumber)pDict.getData("Bubbles/unitOffsetY")).floatValue()+offset;
			setBubbleOffsetInPixel(CGPoint.make(GameUnit.pixelWidthFromSDScale(posX*10), GameUnit.pixelHeightFromSDScale(posY*10)));
		}
		showBubble();
	}

	protected void finalize() throws Throwable {
		// Stops the money effect's actions and drops the reference before the base finalizer runs.
		if (this.moneyItemEffect!=null) {
			this.moneyItemEffect.stopAllActions();
			this.moneyItemEffect=null;
		}
		super.finalize();
	}
	public boolean dcTouchesBegan(MotionEvent event) {
		// Returning false rejects the touch until the customer has entered facility 1.
		if(this.canStartDrag)
			return super.dcTouchesBegan(event);
		else
			return false;
		
	}
	public boolean canDrag() {
		// A customer whose next stop is facility 2 can never be dragged. The id is held in a float
		// and compared with 2 exactly.
		float nextFacilityDNAID = this.getNextFacilityDNAID();
		if(nextFacilityDNAID == 2)
			return false;
		else 
			return super.canDrag();
	}
	public void showEffect() {
		this.mEffectSprite.setVisible(false);
	}
	public boolean     canStartDrag;
	/**
	 * Set true on each update while the customer is in one of the four waiting states, and false
	 * in any other state.
	 */
	public boolean waitForDrag;
	public void update(float sdTime) {
		this.waitForDrag=true;
		float deltaBonusTime;
		switch (mFacilityUserState) {
			case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
				deltaBonusTime = 0;
				if (mFacility!=null) {
					deltaBonusTime = mFacility.getPatientTimeIncreased();
				}
				// For example, with timer 15, mMaxWaitTime 20 and a bonus of 3, the switch to
				// hurry happens once sdTime reaches 38.
				if ((sdTime-mStateTimer)>=mMaxWaitTime+deltaBonusTime) {
					startWaitingForNextFacilityHurry(sdTime);
				}
				break;
			case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
				deltaBonusTime = 0;
				if (mFacility!=null) {
					// Hurry states add 7 seconds on top of the facility bonus, but only when a
					// facility is set; without one the bonus is 0.
					deltaBonusTime = mFacility.getPatientTimeIncreased()+7.0f;
				}
				if ((sdTime-mStateTimer)>=mMaxHurryTime+deltaBonusTime) {
					timeOut();
				}
				break;

			case FACILITY_USER_WAIT_FOR_SERVICE:
				deltaBonusTime = 0;
				if (mFacility!=null) {
					deltaBonusTime = mFacility.getPatientTimeIncreased();
				}
				// Waiting for service uses mMaxHurryTime as its limit before moving to the service
				// hurry state.
				if ((sdTime-mStateTimer)>=mMaxHurryTime+deltaBonusTime) {
					startWaitingForServiceHurry(sdTime);
				}
				break;
			case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
				deltaBonusTime = 0;
				if (mFacility!=null) {
					deltaBonusTime = mFacility.getPatientTimeIncreased()+7.0f;
				}
				if ((sdTime-mStateTimer)>=mMaxHurryTime+deltaBonusTime) {
					timeOut();
				}
				
				
				break;
			default:
				this.waitForDrag=false;
				break;
		}
		
	}
	

}
