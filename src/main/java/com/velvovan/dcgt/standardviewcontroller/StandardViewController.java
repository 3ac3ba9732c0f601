/*
 * A base layout that screens extend: on construction it creates a handler and then subscribes
 * itself to game-point and application pause/restart notifications, which the notification center
 * delivers by calling methods named in strings. The game-point label is refreshed by posting to
 * that handler, and the buy-points click goes through the root activity given to
 * setRootViewController. cleanup undoes every subscription made by viewFirstLoad.
 */
package com.velvovan.dcgt.standardviewcontroller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.sound.SoundEngine;

public class StandardViewController extends RelativeLayout{
protected boolean bViewDidUnloaded;
protected RootActivity rootViewController = null;
protected TextView mGamePointLabel = null;
private Handler mUIThreadHandler;

/**
 * Each constructor runs inflateView before viewFirstLoad, so the handler exists before any
 * subscription can reach updateGamePointLabel.
 */
public StandardViewController(Context context) {
		super(context);
		this.inflateView();
		this.viewFirstLoad();
	}

	public StandardViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflateView();
		this.viewFirstLoad();
	}
	public StandardViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflateView();
		this.viewFirstLoad();
	}
	/**
	 * The Handler binds to the Looper of the thread that builds the view; since the field is
	 * private, a subclass that overrides this keeps the handler only by calling super.
	 */
	protected void inflateView(){
		mUIThreadHandler = new Handler();
	}
	public void setRootViewController(RootActivity rvc){
		this.rootViewController = rvc;
	}
	public RootActivity getRootViewController(){
		return this.rootViewController;
	}
	public void viewFirstLoad(){
		NSNotificationCenter.defaultCenter().addObserver(this,"GamePointDidChangeNotification","updateGamePointLabel",null);
		NSNotificationCenter.defaultCenter().addObserver(this,"OverAllGamePointDidChangeNotification","overAllGamePointDidChange" , null);
        NSNotificationCenter.defaultCenter().addObserver(this,"ApplicationOnPause","viewDidDisappear" , null);
        NSNotificationCenter.defaultCenter().addObserver(this,"ApplicationOnRestart","viewWillAppear" , null);
		bViewDidUnloaded = false;
	}
	public void viewReload(){
	}
	
	/**
	 * Does nothing until a subclass sets mGamePointLabel; the text is set inside a posted Runnable
	 * so it runs on the handler's thread whatever thread sends the notification, and the point
	 * count is read when the Runnable runs, not when it is posted.
	 */
	public void updateGamePointLabel(){
		if(this.mGamePointLabel != null){
			this.mUIThreadHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	StandardViewController.this.mGamePointLabel.setText(Integer.toString(GamePointManager.sharedManager().gamePoint()));
	            }
	        });
		}	
	}
	public void overAllGamePointDidChange(){
		
	}
	/**
	 * With no root activity set, the click is ignored and no sound plays.
	 */
	public void buyPointOnClick(){
		if(this.rootViewController != null){
			this.playClickSound();
			this.rootViewController.showInAppPurchase();
		}
	}
	public void playClickSound(){
		SoundEngine.sharedManager().playSoundEffect("click.wav");
	}
	public void viewWillAppear(){
		
	}
	public void viewDidDisappear(){
		
	}
	public void cleanup(){
		NSNotificationCenter.defaultCenter().removeObserver(this);	//remove any observer added from this object
	}
}
