/*
 * Walks a character sprite through a queue of waypoints one leg at a time and keeps its animation
 * in step. Each leg runs a CCMoveTo whose duration is distance over walkPPS, followed by a call to
 * moveDidFinish. That method starts the next leg or, when the queue is empty, returns to the
 * standing-down animation and dispatches the reach-destination signal. A non-null mCurMoveAction
 * marks a leg in progress and blocks new legs from starting, and forceStop clears both it and the
 * queue. Animations are chosen by an action name plus a direction name on the DCAnimatedSprite.
 */
package com.velvovan.dcgt.gamesystem;

import com.badlogic.gdx.math.MathUtils;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.signal.Signal;

import java.util.Vector;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

/**
 * This game character by default use a animated sprite type to represent it self
 *
 */
public class GameCharacter extends GameObject {
	public static final float DEFAULT_WALKPPS = 100f;
	
	public final static String GameCharacter_ReachDestSignal = "GameCharacter_ReachDestSignal";
	
	public final static String CHAR_STAND = "STAND";
	public final static String CHAR_WALK = "WALK";
	
	public final static String CHAR_DIR_UP = "UP";
	public final static String CHAR_DIR_DOWN = "DOWN";
    public final static String CHAR_DIR_LEFT = "LEFT";
    public final static String CHAR_DIR_RIGHT = "RIGHT";
    
    protected String mCurDirectionName;
    protected String mCurActionName;
    
    protected Vector<Waypoint> mWaypointList;
    protected CCAction mCurMoveAction;
    
    protected Signal reachDestSignal;
    
    protected float walkPPS; //Walking Pixel Per Second
	
	public GameCharacter(){
		super();

		this.mWaypointList = new Vector<Waypoint>();
		this.mCurActionName = null;
		this.mCurDirectionName = null;
		walkPPS = DEFAULT_WALKPPS;
	}
	
	public String getCurActionName(){
		return mCurActionName;
	}
	
	public String getCurDirectionName(){
		return mCurDirectionName;
	}
	
	public float getWalkPPS(){
		return walkPPS;
	}
	
	/** set the walking speed of this character in pixel per second (PPS)*/
	public void setWalkPPS(float v){
		walkPPS = v;
	}
	
	/** Predefined signals for the overall animation sequence */
	public Signal getReachDestSignal(){return reachDestSignal;}
	
	/**
	 * Looks up the signal by name on the object; this is the signal moveDidFinish dispatches, with
	 * the character as sender.
	 */
	public Signal reachDestSignal(){return this.getSignal(GameCharacter_ReachDestSignal);}
	
	
	public void moveToNextWaypoint(){
		// Starts a leg only when none is running, the sprite exists and a waypoint is queued;
		// otherwise it does nothing.
		if ((this.mCurMoveAction == null) && (this.mSprite != null) && (mWaypointList.size() > 0))
		{			
			//move to the next waypoint
			CGPoint dest = mWaypointList.firstElement().getPoint();
			// The waypoint is dequeued before the move starts, so the queue holds only points not
			// yet headed for.
			mWaypointList.removeElementAt(0);
			float fDistance = CGPoint.ccpDistance(dest, this.mSprite.getPosition());
			// Example: a 200 px leg at the default 100 px per second lasts 2 s.
			float fTime = fDistance / walkPPS;
			mCurMoveAction = CCSequence.actions(CCMoveTo.action(fTime, dest), CCCallFunc.action(this, "moveDidFinish"));
			this.mSprite.runAction(mCurMoveAction);
			// Direction is read from the sprite's start position, which the move action has not
			// yet changed.
			this.setActionWithDirection(CHAR_WALK,this.getDirectionName(this.mSprite.getPosition(), dest));
		}
	}
	
	//for action callfunc 
	public void moveDidFinish(){
		// Clearing the finished action lets the guard in moveToNextWaypoint pass for the next leg.
		if (mCurMoveAction != null && mCurMoveAction.isDone()) mCurMoveAction = null;
		if (mWaypointList.size() > 0)
			this.moveToNextWaypoint();
		else{
			this.resetAction();
			this.dispatchSignal(GameCharacter_ReachDestSignal,this,null);
		}
			
	}
	
	public String getDirectionName(CGPoint startPt, CGPoint nextPt){
    	String strDir = "DOWN";
    	CGPoint movePt = CGPoint.ccpSub(nextPt, startPt);
    	// Example angles: a move of (0,10) gives 0 and UP, (10,0) gives 90 and RIGHT, (-10,0)
    	// gives -90 and LEFT, and (0,-10) gives 180 and DOWN; exactly 45 or -45 counts as UP, and
    	// exactly 135 or -135 counts as DOWN.
    	float androidAngle = MathUtils.atan2(movePt.x, movePt.y) * 180f / MathUtils.PI; //atan2 takes (x,y) here, so the angle is measured from the up axis
    	float dangle = 45f;
    	if (androidAngle >= -dangle && androidAngle <= dangle)
    		strDir = CHAR_DIR_UP;
    	else if (androidAngle > -dangle*3f && androidAngle < -dangle)
    		strDir = CHAR_DIR_LEFT;
    	else if (androidAngle > dangle && androidAngle < dangle*3f)
    		strDir = CHAR_DIR_RIGHT;
    	else
    		strDir = CHAR_DIR_DOWN;
    	
    	return strDir;
    }
	
	public void addWaypoint(CGPoint newWaypointPt)
	{
		this.addWaypointObject(Waypoint.waypointFromPoint(newWaypointPt));
	}
	
	public void addWaypointObject(Waypoint waypoint)
	{
		//add waypoint
		this.mWaypointList.add(waypoint);
		if (this.mCurMoveAction == null) this.moveToNextWaypoint(); //automatically called moveToNextWaypoint
	}
	
	public void addWaypointArray(Vector<Waypoint> waypointList)
	{
		// Drains the caller's vector in order, so it is empty afterwards; a leg that is already
		// running continues, and the new points follow it.
		while (waypointList.size() > 0)
		{
			mWaypointList.add(waypointList.firstElement());
			waypointList.remove(0);
		}
		
		if (this.mCurMoveAction == null) this.moveToNextWaypoint(); //automatically called moveToNextWaypoint
	}
	
	public void forceStop()
	{
		// Stops the running leg without going through moveDidFinish, so no reach signal is sent
		// and the animation is left as it is.
		if (this.mCurMoveAction != null){
			this.mCurMoveAction.stop();
			this.mCurMoveAction = null;
		}
		this.mWaypointList.removeAllElements();
	}
	
	//reset current action to default stand action
	public void resetAction()
	{
		this.setActionWithDirection(CHAR_STAND,CHAR_DIR_DOWN); //default character direction = down
	}
	
	public void setAction(String actionName)
	{
		this.setActionWithDirection(actionName, mCurDirectionName);
	}
	
	public void setDirection(String directionName)
	{
		this.setActionWithDirection(mCurActionName,directionName);
	}
	
	public void setActionWithDirection(String actionName, String directionName)
	{
		// All three checks must pass, or only a message is printed and the stored names keep their
		// old values; both names are null after construction until a first full call such as
		// resetAction.
		if (this.mSprite != null && actionName != null && directionName != null)
		{
			mCurActionName = actionName;
			mCurDirectionName = directionName;
			((DCAnimatedSprite)this.sprite()).playAnimationWithAction(actionName, directionName);
		}
		else
		{
			System.out.println(String.format("[object null Error]:sprite=%s, action=%s, direction=%s",this.mSprite != null ? this.mSprite.filename() : null,actionName,directionName));
		}
	}
	
	public boolean isStanding()
	{
		boolean bStanding = false;
		// Returns false, after printing, while no direction has been set yet.
		if (this.mSprite != null && this.mCurDirectionName != null)
			bStanding = ((DCAnimatedSprite)this.sprite()).isPlayingAnimationWithAction(CHAR_STAND, mCurDirectionName);
		else
			System.out.println(String.format("[object null error]:sprite = %s, direction=%s", this.mSprite != null ? this.mSprite.filename() : null,mCurDirectionName));

		return bStanding;
	}
	
	public boolean isWalking()
	{
		boolean bWalking = false;
		if (this.mSprite != null && this.mCurDirectionName != null)
			bWalking = ((DCAnimatedSprite)this.sprite()).isPlayingAnimationWithAction(CHAR_WALK, mCurDirectionName);
		else
			System.out.println(String.format("[object null error]:sprite = %s, direction=%s", this.mSprite != null ? this.mSprite.filename() : null,mCurDirectionName));
		
		return bWalking;
	}
	

}
