/*
 * A stage overlay that shows a "new day" sprite, keeps it on screen for two seconds, then hides it
 * and calls back the stage. Each appear overload passes "delayThenHide" as its completion
 * callback. That method schedules hideView on the parent scene, and hideView scales out with
 * "hideNewDayCallBack" on stage. willPauseStageOnEnter is forced false so the stage keeps running.
 */
package com.velvovan.dcgt.newday;

import android.util.Log;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.stage.CCStageView;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;

public class CCNewDay extends CCStageView{

	protected DCSprite newDay;
	protected String newDayPath;
	
	public CCNewDay() {
		super();
		onConfigureImagePaths();
		willPauseStageOnEnter = false;
		// The sprite is built here, so newDayPath must already be set.
		setupPositions();
	}
	
	public void onConfigureImagePaths(){
		newDayPath = "";
	}
	
	public void setupPositions(){
		
		if(newDayPath != null){
		
			newDay = new DCSprite(newDayPath);
			newDay.setAnchorPoint(0.5F, 0.5F);
			willScaleToScreenSize(newDay, false);
			newDay.setPosition(posFromXIB(240,160));
			addChild(newDay, 1);
		}
	}

	public void showView(){
		if(this != null){
			this.stopAllActions();
			this.CCScaleAppear();
		}
	}

	public void delayThenHide(){
		if(parentScene != null ){
			
			// The sequence runs on parentScene rather than on this node, so hideView's
			// stopAllActions does not cancel it. Without a parentScene nothing is scheduled and
			// the view stays up.
			CCAction ccAction = CCSequence.actions(CCDelayTime.action(2), CCCallFunc.action(this, "hideView"));
			parentScene.runAction(ccAction);
		}
	}
	
	public void hideView(){
		if(this != null){
			this.stopAllActions();
			this.CCScaleDisappear(stage, "hideNewDayCallBack");
		}
	}
	
	public void CCFadeAppear(){
		this.CCFadeAppear(this, "delayThenHide");
	}
	
	public void CCScaleAppear(){
		this.CCScaleAppear(this, "delayThenHide");
	}
	
	public void CCSlideAppear(){
		this.CCSlideAppear(this,"delayThenHide", "left");
	}
	
	public void CCSlideAppear(String direction){
		this.CCSlideAppear(this,"delayThenHide", direction);
	}
	
    public void onEnter()
	{
    	// Reset before super.onEnter so the base class does not pause the stage on entry.
    	willPauseStageOnEnter = false;
		super.onEnter();
	}
	public void onExit()
	{
		willPauseStageOnEnter = false;
		Log.d("engine", "onExit  newDay " + willPauseStageOnEnter ); 
		super.onExit();
	}
	
}
