/*
 * Shows texture preload progress with Android views, as a TextView label and a ProgressBar, then
 * moves to the stage program state. inflateView inflates the layout, subscribes to the texture
 * manager's progress and finish notifications and releases the manager. setRootViewController must
 * come afterwards, because it looks up the two views in the inflated layout and resets both to 0.
 * Progress notifications update both views, and the finish notification asks the root activity for
 * the next state.
 */
package com.velvovan.dcgt.Loading;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;

import org.cocos2d.opengl.CCGLSurfaceView;

public class LoadingViewController extends StandardViewController 
{
	protected CCGLSurfaceView iEAGLView;
	protected TextView iLoadingLabel;
	protected ProgressBar iLoadingBarView;
	protected Rect barOriginalFrame;
	
	public LoadingViewController(Context c) {
		super(c);
	}
	
	public LoadingViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void inflateView() {
		super.inflateView();
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout name is resolved through GameSetting.AutoLayout.
		inflater.inflate(GameSetting.AutoLayout("loadingviewcontroller"), this);
		NSNotificationCenter.defaultCenter().addObserver(this,"DCTextureManagerPreloadProgressNotification","texturePreloadProgress", null);
		NSNotificationCenter.defaultCenter().addObserver(this,"DCTextureManagerPreloadDidFinishedNotification","texturePreloadDidFinish", null);
		DCTextureManager.releaseManager();
	}
	
	@Override
	public void setRootViewController(RootActivity rvc) {
		super.setRootViewController(rvc);
		this.iEAGLView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		iLoadingLabel = (TextView)findViewById(GameSetting.getIdentifier("loading_bar_label", "id", NSObject.sharedActivity.getPackageName()));
		iLoadingBarView = (ProgressBar)findViewById(GameSetting.getIdentifier("loading_bar_view", "id", NSObject.sharedActivity.getPackageName()));
		if (iLoadingBarView != null)
		{
			// Records the bar's bounds at this moment; an Android view that has not been laid out
			// yet reports 0 for all four.
			barOriginalFrame = new Rect(iLoadingBarView.getLeft(), iLoadingBarView.getTop(), iLoadingBarView.getRight(), iLoadingBarView.getBottom());
		}
		this.updateLabel(0f);
		this.updateBar(0f);
	}
	protected void startPreload()
	{
		DCTextureManager.sharedManager().startPreload();
	}
	public void updateLabel(float percent)
	{
		if (this.iLoadingLabel != null)
		{
			// The "Loading" string resource is used as a format with an integer percent; for
			// example, 0.456 becomes 46.
			iLoadingLabel.setText(String.format(this.rootViewController.getString(GameSetting.getIdentifier("Loading", "string", NSObject.sharedActivity.getPackageName())), Math.round(percent * 100.0f)));
			iLoadingLabel.invalidate();
		}
	}
	
	public void updateBar(float percent)
	{
		// Maps 0..1 onto the ProgressBar's default 0..100 range; for example, 0.5 becomes 50.
		iLoadingBarView.setProgress(Math.round(percent * 100));
		iLoadingBarView.invalidate();
	}
	
	public void texturePreloadProgress(NSNotification notification)
	{
		// A NaN percent is shown as complete.
		float percent = ((NSNumber)((NSDictionary)notification.userinfo()).objectForKey("DCTEXTUREMANAGER_USERINFO_PERCENT")).floatValue();
		if (Float.isNaN(percent))
		{
			percent = 1.0f;
		}
		this.updateLabel(percent);
		this.updateBar(percent);		
	}
	
	public void texturePreloadDidFinish()
	{
		// Unlike CCLoadingView, this switches immediately, with no pause or focus check, and only
		// once a root controller has been set.
		if (rootViewController != null)
		{
			rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_STAGE_STATE);
		}
	}
}
