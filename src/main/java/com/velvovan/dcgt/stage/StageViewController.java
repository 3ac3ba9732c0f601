/*
 * Drives the Android widget layer that sits over the cocos2d OpenGL scene during a stage: it
 * inflates the HUD, creates a PrettyStage by reflection, and shows and removes pop-up panels for
 * pause, purchase, prepare, report, point transfer, dialogue and VIP day. Each panel is inflated
 * lazily into the interface view and its widgets are cached in fields. Its release method detaches
 * the panel and nulls those fields, so the next show inflates a fresh copy. While several of these
 * panels are up, touch dispatch to the OpenGL scene is off and the prepare view is disabled, and
 * their release methods turn both back on. Dialogue lines wait in a queue of dictionaries whose
 * head is the line on screen, and other objects bind button actions by method name through
 * reflection.
 */
package com.velvovan.dcgt.stage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.DIALOGUE_ANIMATION;
import com.velvovan.dcgt.DIALOGUE_DIR;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.newday.CCNewDay;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.viewanim.actions.AnimViewManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import muneris.android.core.Muneris;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;

public class StageViewController extends StandardViewController
{
	public static final boolean STAGEVIEW_ANIMATION_ENABLED = false;
	
	// Dialogue dictionary keys
	public final static String DIALOGUE_TEXT_KEY = "text";
	public final static String DIALOGUE_CHAR_KEY = "char";
	public final static String DIALOGUE_PIC_KEY = "pic";
	/**
	 * Direction and both animation values are stored as NSNumber ints by addDialogueByText and
	 * turned back into enums with fromInt when read; showNextDialogue reads a missing direction or
	 * begin animation as enum value 0.
	 */
	public final static String DIALOGUE_DIR_KEY = "dir";
	public final static String DIALOGUE_BEGIN_ANIMATION_KEY = "begin animation";
	public final static String DIALOGUE_END_ANIMATION_KEY = "end animation";
	public final static String DIALOGUE_SFX_KEY = "sfx";
	
	//Pause View
	protected View mPauseView;
	protected Button mResumeButton, mQuitButton;
	
	protected View mVIPPopUpView;
	protected Button mVIPPopUpYESButton, mVIPPopUpNOButton;
	
	public final static String isVIPDayKey = "isVIPDayKey";
	
	// Stage View
	protected CCGLSurfaceView mCCGLSurfaceView;
	protected RelativeLayout mInterfaceView;
	
	protected Button mPauseButton, mHelpButton, mHelpOnClickButton, mMapButton;
	
	// Purchase View
	protected Button mPurchaseOKButton, mPurchaseCancelButton, mPurchaseBuyPointButton, 
	                 mPurchaseEarnFreePointButton, mPurchaseTransferPointButton;
	protected View mPurchaseView;
	protected TextView mPurchaseGamePointLabel;
	protected TextView mPurchaseTitleLabel, mPurchaseCostLabel, mPurchaseNameLabel, mPurchaseDescLabel;
	protected ImageView mPurchaseImageView;
	/**
	 * Cost of the item on the purchase view, set by setPurchaseViewTitle. Money wins when both are
	 * positive, and a positive game-point cost lets updateGamePointLabel enable or disable the OK
	 * button.
	 */
	protected int mPurchaseReqMoney, mPurchaseReqGamePoint;
	protected View mPurchaseGamePointView, mPurchaseMoneyView;
	
	// Prepare View
	protected View mPrepareView;
	protected Button mReadyButton, mLotteryButton;
	
	// New Day View
	protected View mNewDayView;
	
	// Report View
	protected View mReportView;
	protected Button mReportOKButton;
	
	// Transfer Point View
	protected View mTransferPointView;
	protected TextView mTransferInputLabel, mTransferOutputLabel, 
				       mTransferGamePointLabel, mTransferMoneyLabel;
	protected Button mTransferBuyPetPoints, mTransferCancelButton, mTransferOKButton;
	
	//Dialogue View
	protected View mDialogueView, mDialogueBoxL, mDialogueBoxR;
	protected ImageView mDialogueCharImageViewL, mDialogueCharImageViewR, mDialoguePicImageView;
	protected TextView mDialogueTextL, mDialogueTextR;
	protected Button mDialogueSkipButton, mDialogueOKButton, mDialogueNextButton;
	/**
	 * Queue of dialogue lines with index 0 as the line on screen. It is created in viewFirstLoad
	 * and the dialogue methods read it without a null check, so viewFirstLoad must run first.
	 */
	protected Vector<NSDictionary> mDialogueArray;
	/**
	 * Side chosen last by setDialogueDirection; showNextDialogue uses it to pick the left or right
	 * character image and text view.
	 */
	protected DIALOGUE_DIR mCurDialogueDir;
	protected Timer mDialogueTimer;
	
	// HUD
	protected TextView mScoreLabel, mMoneyLabel, mTimeLabel, mDayLabel, mLevelLabel, mExpLabel;
	
	//The stage object
	public PrettyStage mStage;
	
	/**
	 * Created in inflateView with the no-argument Handler constructor, so it posts to the looper
	 * of the thread that ran inflateView. Everything posted here, including the timer tasks and
	 * animation listeners of this package, needs inflateView to have run first.
	 */
	protected Handler mUIThreadHandler;
	
	//Button lock
	protected Timer mLockButtonTimer;
	
	public StageViewController(Context context) {
		super(context);
	}
	
	public StageViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StageViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Lets other objects queue work on the same handler thread this controller uses for its
	 * widgets.
	 */
	public void postToUIThread(Runnable r){
		mUIThreadHandler.post(r);
	}
	
	
	/**
	 * Sets the root activity and looks up the CCGLSurfaceView.
	 * If it cannot be found, the OpenGL view is reattached through the root activity.
	 * @param rvc the root activity
	 */
	public void setRootViewController( RootActivity rvc )
	{
		// The fallback below reads rootViewController, so it comes after the superclass call; when
		// the graphics engine holds no surface view, the root activity reattaches one and that
		// view is kept.
		super.setRootViewController(rvc);
		mCCGLSurfaceView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		if ( mCCGLSurfaceView == null ) {
			mCCGLSurfaceView = rootViewController.reattachOpenGLView();
		}
	}
	
	/**
	 * Inflate the base stage UI components
	 */
	protected void inflateView()
	{
		// The stage layout is inflated into this view itself, so mInterfaceView is the controller
		// and every pop-up panel later becomes its direct child.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(GameSetting.AutoLayout("stageviewcontroller"), this);
	    mInterfaceView = this;
	    // Widget IDs are looked up by resource name through GameSetting with the activity's
	    // package name, not by generated constants.
	    mPauseButton = (Button) findViewById(GameSetting.getIdentifier("stage_pause_button", "id", NSObject.sharedActivity.getPackageName()));
	    mScoreLabel =  (TextView) findViewById(GameSetting.getIdentifier("stage_score_label", "id", NSObject.sharedActivity.getPackageName()));
	    mMoneyLabel =  (TextView) findViewById(GameSetting.getIdentifier("stage_money_label", "id", NSObject.sharedActivity.getPackageName()));
	    mTimeLabel = (TextView) findViewById(GameSetting.getIdentifier("stage_time_label", "id", NSObject.sharedActivity.getPackageName()));
	    mDayLabel = (TextView) findViewById(GameSetting.getIdentifier("stage_day_label", "id", NSObject.sharedActivity.getPackageName()));
	    mLevelLabel = (TextView) findViewById(GameSetting.getIdentifier("stage_level_label", "id", NSObject.sharedActivity.getPackageName()));
	    mExpLabel = (TextView) findViewById(GameSetting.getIdentifier("stage_exp_label", "id", NSObject.sharedActivity.getPackageName()));
	    // The pause button toggles between pausing and resuming through pauseOnClick.
	    mPauseButton.setOnClickListener( new OnClickListener() {
	    	public void onClick( View v ){
	    		pauseOnClick(v);
	    	}
	    });
	    // The handler is created at the end of inflation; every method here that posts work
	    // depends on it.
	    mUIThreadHandler = new Handler();
	}
	
	
	public void viewFirstLoad() {
		super.viewFirstLoad();
		// The dialogue queue starts empty on first load.
		mDialogueArray = new Vector<NSDictionary>();
		
		// Registers this controller for the applicationWillResignActive notification under the
		// selector name ApplicationOnPause.
		NSNotificationCenter.defaultCenter().addObserver( this, "ApplicationOnPause", "applicationWillResignActive", null);
		
		// A stage already assigned before first load is kept as is; only a missing one is created
		// and loaded here.
		if (mStage == null)
		{
			try {
				// The stage class is resolved through GameSetting.getClassByName from the given
				// name and default class name, then built with its public no-argument constructor;
				// each reflection exception is caught and its stack trace printed.
				mStage = (PrettyStage) GameSetting.getClassByName("PrettyStage", "com.velvovan.prettytemplate.PrettyStage").getConstructor().newInstance();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// The stage gets its back-reference to this controller before loadStage(1) runs.
			mStage.stageViewController = this;
			mStage.loadStage(1);
		}
	}
	
	/**
	 * When the stage view appears, the OpenGL view underneath is made visible.
	 */
	public void viewWillAppear()
	{
		DCGraphicEngine.setOpenGLViewVisible( true );
	}
	
	/**
	 * When the stage view disappears, the OpenGL view underneath
	 * is set to invisible as well.
	 */
	public void viewDidDisappear()
	{
		DCGraphicEngine.setOpenGLViewVisible( false );
	}
	
	/**
	 * Performs the base cleanup and clears the graphics engine.
	 */
	public void cleanup() {
		super.cleanup();
		DCGraphicEngine.sharedManager().clear();
	}
	
	//We override the default updateGamePointLabel method so we can also deal with the purchase and transfer views.
	public void updateGamePointLabel(){
		// The superclass refresh runs first. The purchase and transfer widgets are then updated in
		// a posted runnable, so the method can be called from any thread, and the game-point total
		// is read when the runnable runs, not when it is posted.
		super.updateGamePointLabel();
		mUIThreadHandler.post( new Runnable() {
			public void run(){
				String gp = Integer.toString(GamePointManager.sharedManager().gamePoint());
				if ( mPurchaseGamePointLabel != null ) {
					mPurchaseGamePointLabel.setText(gp);
				}
				// The OK button is gated by game points only when the item has a positive
				// game-point cost. For example, a cost of 20 with 15 points disables it, and 20
				// points enables it. A money-priced item keeps the state that setPurchaseViewTitle
				// gave it.
				if (mPurchaseReqGamePoint > 0 && mPurchaseOKButton != null) {
					mPurchaseOKButton.setEnabled(GamePointManager.sharedManager().gamePoint() >= mPurchaseReqGamePoint);
				}
				
				// On the transfer view, OK needs at least 10 game points, the amount
				// transferGamePointToMoney spends, and the money label is refreshed from the
				// stage's money.
				if (mTransferPointView != null) {
					mTransferGamePointLabel.setText(gp);
					mTransferOKButton.setEnabled(GamePointManager.sharedManager().gamePoint() >= 10);
					String m = Integer.toString( mStage.mMoney );
					mTransferMoneyLabel.setText( m );
				}
				
			}
		});
	}
	
	/**
	 * Dismisses the stage and goes back to the map state.
	 * Override this to perform any process upon dismissing the view.
	 */
	public void dismiss() {
		dismissAndBackToProgramState( PROGRAM_STATE.PROGRAM_MAP_STATE );
	}
	
	/**
	 * Stops this controller from receiving the engine's update signal, then asks the root activity
	 * for the next state. With no root activity, only the listener removal happens.
	 */
	public void dismissAndBackToProgramState( PROGRAM_STATE state ) {
		DCGraphicEngine.sharedManager().updateSignal().removeListener( this );
		if (rootViewController != null) {
			rootViewController.setNextProgramState( state );
		}
	}
	
	/**
	 * Enables touch event dispatching to the EAGLView and enables the prepare view.
	 */
	public void setEAGLViewTouchEnable() {
		// Touch dispatch changes at once on the calling thread, while the prepare view change is
		// posted to the UI handler, so the two can take effect at different moments.
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
		mUIThreadHandler.post(new Runnable() {
			public void run(){
				if (mPrepareView != null)
					mPrepareView.setEnabled(true);
			}
		});	
	}
	
	/**
	 * Stops touch event dispatching to the EAGLView and disables the prepare view.
	 */
	public void setEAGLViewTouchDisable() {
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
		// Same split as setEAGLViewTouchEnable: dispatch stops immediately and the prepare view is
		// disabled later on the handler thread.
		mUIThreadHandler.post(new Runnable() {
			public void run(){
				if (mPrepareView != null)
					mPrepareView.setEnabled(false);
			}
		});
	}
	
	/**
	 * Get the center coordinate of the bounds of the interface view
	 * @return the center coordinate
	 */
	public CGPoint getInterfaceCenter() {
		// Uses the current laid-out size, so before layout both coordinates are 0; an 800 by 480
		// interface gives (400, 240).
		return CGPoint.make( mInterfaceView.getWidth() * 0.5f, mInterfaceView.getHeight() * 0.5f );
	}
	
	/**
	 * These appear and disappear effects are empty in this class and do nothing unless a subclass
	 * overrides them.
	 */
	public void scaleAppear( View v ) {
	}
	
	public void scaleDisappear( View v ) {
	}
	
	public void fadeAppear( View v ) {
	}
	
	public void fadeDisappear( View v ) {
	}
	
	public void stopAllActions( View v ) {
		AnimViewManager.sharedManager().stopAllAnimationForView(v);
	}
	
	/**
	 * Forces a pause of the game.
	 */
	public void pause() {
		// Always asks for an animated pause, even when the game is already paused; pauseOnClick
		// instead toggles.
		mStage.pauseGameWithAnimation(true);
	}
	
	/**
	 * Called when the pause button is clicked.
	 * @param sender
	 */
	public void pauseOnClick( Object sender )
	 {  
		// A paused game is resumed, and a running one is paused with animation.
		if (mStage.isPausingGame()){
			mStage.resumeGame();
		} else {
			mStage.pauseGameWithAnimation(true);
		}
	 }  
	
	/**
     * Set the in-game time elapsed.
     * @param time
     */
    public void setTime( float time ) {
    	
    }
   
    /**
     * Set the in-game day
     * @param day
     */
    public void setDay( int day ) {
    	
    }
    
    /**
     * Set the in-game level
     * @param level
     */
    public void setLevel( int level ) {
    	
    }
    
    /**
     * Set the in-game money on hand
     * @param money
     */
    public void setMoney( int money ) {
    	
    }
    
    /**
     * Like the HUD setters above, these methods have empty bodies here, and calling them changes
     * no label unless overridden.
     */
    public void setExp( int exp ) {
    	
    }
    
    public void setScore( float score ) {
    	
    }
    
    public void reportOnClick( Object sender ) {
    	
    }
    
    public void setPauseButtonEnabled( boolean enabled ) {
    	
    }
    
	/**
	 * Called by the buttons on the in game pause view.
	 * @param sender The source of the call
	 */
    public void pauseViewButtonOnClick( Object sender ) {
    	// The pressed button is found by comparing the sender with the cached fields, so a sender
    	// matches only while the pause view's buttons are cached. Resume resumes the stage only if
    	// it is still paused but hides the view either way. Quit leaves the view in place and
    	// hands over to the stage, and the help branch does nothing.
    	this.playClickSound();
    	if ( sender == mResumeButton ) {
    		if ( mStage.isPausingGame() ) {
    			mStage.resumeGame();
    		}
    		hidePauseView(true);
    	} else if ( sender == mQuitButton ) {
    		mStage.quitGame();
    	} else if ( sender == mHelpButton ) {
    	}
    }
    
    /**
     * Show the pause view.
     * @param ifAnimated Whether the transition is animated (not used by the default implementation)
     */
    public void showPauseView( boolean ifAnimated ) {
    	// The pause view is inflated and attached only when none exists, so calling this again
    	// while it is up does nothing. Unlike the purchase and report views, showing it leaves
    	// touch dispatch unchanged.
    	if ( mPauseView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mPauseView = inflater.inflate(GameSetting.AutoLayout("pauseview"), null);
    		mResumeButton = (Button) mPauseView.findViewById( GameSetting.getIdentifier("ui_pause_menu_resume_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mResumeButton.setOnClickListener( new View.OnClickListener() {
    			public void onClick( View v ) {
    				pauseViewButtonOnClick( v );
    			}
    		});
    		mQuitButton = (Button) mPauseView.findViewById( GameSetting.getIdentifier("ui_pause_menu_quit_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mQuitButton.setOnClickListener( new View.OnClickListener() {
    			public void onClick( View v ) {
    				pauseViewButtonOnClick( v );
    			}
    		});
    		// The panel is centred in the interface view at its wrapped size, the same placement
    		// most panels here use.
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mPauseView, lp );
    	}
    }
    
    /**
     * Hides the pause view by posting its release to the UI thread.
     */
    public void hidePauseView( boolean ifAnimated ) {
    	// Removal is posted instead of done directly, so it runs on the handler thread after the
    	// current callback returns; ifAnimated is not read.
    	mUIThreadHandler.post(new ReleasePauseViewRunnable(this));
    }
    
    /**
     * Remove the pause view from our hierarchy
     */
    public void releasePauseView() {
		// Nothing happens unless the pause view exists and is attached. A view that exists but has
		// no parent keeps its cached fields. The removal targets mInterfaceView, the parent
		// showPauseView attached it to.
		if ( mPauseView != null && mPauseView.getParent() != null) {
			
			mInterfaceView.removeView( mPauseView );
			mResumeButton = null;
			mQuitButton = null;
			mPauseView = null;
		}
	}
    
	/**
     * Show the purchase view.
     */
    public void showPurchaseView() {
    	// The view is built once and reused while it exists. Every call still re-enables both
    	// buttons and hides both cost rows, so setPurchaseViewTitle has to follow to show a cost.
    	if ( mPurchaseView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mPurchaseView = inflater.inflate(GameSetting.AutoLayout("purchaseview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mPurchaseView, lp );
    		
    		mPurchaseOKButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_ok_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseCancelButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_cancel_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		
    		mPurchaseGamePointView = mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_gamepoint_view", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseMoneyView = mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_money_view", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		
    		mPurchaseTitleLabel = (TextView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_title", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseCostLabel = (TextView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_cost_label", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseNameLabel = (TextView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_name_label", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseDescLabel = (TextView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_desc_label", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseImageView = (ImageView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_thumbnail", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		
    		mPurchaseOKButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_ok_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseCancelButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_cancel_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseBuyPointButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_buypp_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseEarnFreePointButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_earnpp_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		mPurchaseTransferPointButton = (Button) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_transfer_button", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		
    		mPurchaseGamePointLabel = (TextView) mPurchaseView.findViewById( GameSetting.getIdentifier("ui_purchase_money_label", "id", 
    				NSObject.sharedActivity.getPackageName()) );
    		
    	}
    	mPurchaseOKButton.setEnabled(true);
    	mPurchaseCancelButton.setEnabled(true);
    	mPurchaseGamePointView.setVisibility( View.INVISIBLE );
    	mPurchaseMoneyView.setVisibility( View.INVISIBLE );
    	
    	// Touch to the OpenGL scene stays off while the purchase view is up; releasePurchaseView
    	// turns it back on.
    	this.setEAGLViewTouchDisable();
    }
    
    /**
     * Remove the purchase view from our UI
     */
    public void hidePurchaseView()
    {
    	// Remove the purchase view
    	releasePurchaseView();
    }
    
    /**
     * Release the view from memory
     */
    public void releasePurchaseView() {
    	// The view is removed from whatever parent holds it. Touch is re-enabled below even when
    	// no attached view was found.
    	if ( mPurchaseView != null && mPurchaseView.getParent() != null) {
    		((ViewGroup)mPurchaseView.getParent()).removeView( mPurchaseView );
    		mPurchaseBuyPointButton = null;
    		mPurchaseCancelButton = null;
    		mPurchaseCostLabel = null;
    		mPurchaseDescLabel = null;
    		mPurchaseEarnFreePointButton = null;
    		mPurchaseGamePointLabel = null;
    		mPurchaseGamePointView = null;
    		mPurchaseImageView = null;
    		mPurchaseMoneyView = null;
    		mPurchaseNameLabel = null;
    		mPurchaseOKButton = null;
    		mPurchaseTitleLabel = null;
    		mPurchaseTransferPointButton = null;
    		mPurchaseView = null;
    	}
    	this.setEAGLViewTouchEnable();
    }
    
    /**
     * Assign a callback action to a button of the purchase view
     * @param type The type of button to assign the action to
     * @param target The object that will be receiving the invocation
     * @param selector The name of the method, taking either one Object argument or none
     */
    public void setPurchaseViewButton( STAGEVIEW_BTN_TYPE type, Object target, String selector ) {
    	// The selector is first looked up as a public method taking one Object, then as a public
    	// method with no arguments. If neither exists, the failure is logged and the method
    	// returns without touching any button.
    	Method m = null; //default no selector
    	try {
			m = target.getClass().getMethod(selector, Object.class);
		} catch (SecurityException e) {
			Log.e( "StageViewController", "Failed to find selector method" );
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			try {
				m = target.getClass().getMethod(selector, (Class[])null);
			} catch (SecurityException e1) {
				Log.e( "StageViewController", "Failed to find selector method" );
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				Log.e( "StageViewController", "Failed to find selector method" );
				e1.printStackTrace();
			}
		}
		if ( m == null ) {
			return;
		}
		// Final copies let the anonymous click listeners capture the resolved method and its
		// target.
		final Method _m = m;
		final Object _o = target;
    	switch (type) {
			// The listener is attached only if showPurchaseView has already cached the button;
			// otherwise the request is dropped without a log.
			case STAGEVIEW_BTN_OK:{
				if ( mPurchaseOKButton != null ) {
					mPurchaseOKButton.setOnClickListener( 
						new OnClickListener() {
							public void onClick( View v ) {
								try {
									// A method with parameters gets the clicked View as its
									// argument, and a no-argument method is invoked with a null
									// argument array; invocation exceptions are caught and
									// printed.
									if ( _m.getParameterTypes() != null && _m.getParameterTypes().length > 0 ) {
										_m.invoke( _o, v );
									} else {
										_m.invoke(_o, (Object [])null);
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						}
					);
				}
			} break;
			case STAGEVIEW_BTN_CANCEL: {
				if ( mPurchaseCancelButton != null ) {
					mPurchaseCancelButton.setOnClickListener( 
						new OnClickListener() {
							public void onClick( View v ) {
								try {
									if ( _m.getParameterTypes() != null && _m.getParameterTypes().length > 0 ) {
										_m.invoke( _o, v );
									} else {
										_m.invoke(_o, (Object [])null);
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						}
					);
				}
			} break;
			// Any other button type leaves both buttons unchanged and logs a warning.
			default:{
				Log.w( "StageViewController", "Button type not found" );
			} break;
    	}
    }
    
    /**
     * Set the text display of the purchase view
     * @param title The title of the view
     * @param imageName The asset image name of the item, or null for no image
     * @param name The name of the item being purchased
     * @param desc The description of the item being purchased
     * @param money The amount of money necessary to purchase this item
     * @param gamePoint The amount of gamePoint necessary to purchase this item
     */
    public void setPurchaseViewTitle( String title, String imageName, String name, String desc, int money, int gamePoint ){
    	// Writes into the cached purchase widgets, so it must follow showPurchaseView.
    	mPurchaseTitleLabel.setText( title );
    	mPurchaseNameLabel.setText( name );
    	mPurchaseDescLabel.setText( desc );
    	mPurchaseReqMoney = money;
    	mPurchaseReqGamePoint = gamePoint;
    	// The image is opened from the asset path GameSetting gives for the name under image. A
    	// read failure prints the error and leaves the previous image in place, while a null name
    	// clears the image.
    	if ( imageName != null ) {
    		try {
	    		BitmapDrawable imgDrawable = new BitmapDrawable( getResources(),
	    			getContext().getAssets().open(
	    			GameSetting.getAssetPath("image", imageName) ) );
	    		imgDrawable.setGravity( Gravity.FILL );
	    		mPurchaseImageView.setImageDrawable( imgDrawable );
	    		mPurchaseImageView.setScaleType( ImageView.ScaleType.FIT_CENTER);
	    		mPurchaseImageView.invalidate();
	    	} catch (IOException e) {
				e.printStackTrace();
			}
    	} else {
    		mPurchaseImageView.setImageBitmap( null );
    	}
    	
    	// Money takes precedence. With money 300 and game points 5, only the money row shows, and
    	// OK is enabled only if the stage holds at least 300. With money 0 and game points 5, the
    	// game-point row shows and updateGamePointLabel sets OK from the current total. With both
    	// at 0, no cost row shows and OK stays enabled as showPurchaseView left it.
    	if ( mPurchaseReqMoney > 0 ) {
    		mPurchaseCostLabel.setText( Integer.toString(mPurchaseReqMoney) );
    		mPurchaseMoneyView.setVisibility( View.VISIBLE );
    		mPurchaseCostLabel.setVisibility( View.VISIBLE );
    		if ( mStage != null )
    			mPurchaseOKButton.setEnabled( mStage.mMoney >= mPurchaseReqMoney );
    	} else if ( mPurchaseReqGamePoint > 0 ) {
    		mPurchaseCostLabel.setText( Integer.toString(mPurchaseReqGamePoint) );
    		mPurchaseGamePointView.setVisibility( View.VISIBLE );
    		updateGamePointLabel();
    	}
    }
    
    /**
     * The purchase view is closed by simulating a Cancel click, so whatever action
     * setPurchaseViewButton bound to Cancel runs before the transfer view appears.
     */
    public void transferPointOnClick( Object sender ) {
    	// Close Purchase View
    	mPurchaseCancelButton.performClick();
    	// Show Transfer View
    	showTransferPointView();
    }
    
    /**
     * Show the Prepare View of the current stage
     */
    public void showPrepareView(){
    	// The panel is built once and added as GONE. Nothing here makes it visible or binds its
    	// buttons; setPrepareViewButton binds the Ready button.
    	if ( mPrepareView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mPrepareView = inflater.inflate(GameSetting.AutoLayout("prepareview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mPrepareView, lp );
    		
    		mReadyButton = (Button) mPrepareView.findViewById( GameSetting.getIdentifier("ui_prepare_ready_button", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mLotteryButton = (Button) mPrepareView.findViewById( GameSetting.getIdentifier("ui_prepare_lottery_button", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mMapButton = (Button) mPrepareView.findViewById( GameSetting.getIdentifier("ui_prepare_map_button",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mPrepareView.setVisibility( View.GONE );
    	}
    }

    public void hidePrepareView() {
    	releasePrepareView();
    }
    
    /**
     * Release the view from memory
     */
    public void releasePrepareView(){
    	// Both AnimViewManager animations and any Android view animation are stopped before the
    	// view is detached. Unlike the other release methods, this one leaves touch dispatch
    	// unchanged.
    	if ( mPrepareView != null ) {
    		AnimViewManager.sharedManager().stopAllAnimationForView(mPrepareView);
    		mPrepareView.clearAnimation();
    		if ( mPrepareView.getParent() != null )
    			((ViewGroup)mPrepareView.getParent()).removeView( mPrepareView );
    		mReadyButton = null;
    		mLotteryButton = null;
    		mMapButton = null;
    		mPrepareView = null;
    		mReadyButton = null;
    		mLotteryButton = null;
    		mMapButton = null;
    	}
    }
    
    /**
     * Assign a callback action to a button of the prepare view
     * @param type The type of button to assign the action to
     * @param target The object that will be receiving the invocation
     * @param selector The name of a method taking one Object argument
     */
    public void setPrepareViewButton( STAGEVIEW_BTN_TYPE type, Object target, String selector ) {
    	// Only a public method taking one Object is accepted as the selector, and it receives the
    	// clicked View. STAGEVIEW_BTN_OK binds the Ready button, and only if showPrepareView has
    	// cached it. A missing method is printed and nothing is bound.
    	final Object ctarget = target;
    	try {
			final Method m = target.getClass().getMethod(selector, Object.class);
			switch (type) {
				case STAGEVIEW_BTN_OK:{
					if ( mReadyButton != null ) {
						mReadyButton.setOnClickListener( 
						new OnClickListener() {
							public void onClick( View v ) {
								try {
									m.invoke(ctarget, v);
								} catch (IllegalArgumentException ex) {
									Log.wtf( "StageViewController", "this should not happen. Fix it please");
									ex.printStackTrace();
								} catch (IllegalAccessException ex) {
									Log.e( "StageViewController", "attempted invocation of private/protected scope method" );
									ex.printStackTrace();
								} catch (InvocationTargetException ex ) {
									ex.printStackTrace();
								}
							}
						});
					}
				} break;
				default:{
					Log.w( "StageViewController", "setPrepareViewButton::Button type not found" );
				} break;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
    }
    
    public void showNewDayView() {
    	// The new-day screen is a CCNewDay node created by class name, not mNewDayView. The action
    	// sequence calls hideView after 2 seconds and removeView 0.5 seconds after that, about 2.5
    	// seconds in total.
    	CCNewDay newDay = (CCNewDay) AutoClass.newInstance("com.velvovan.dcgt.newday.CCNewDay");
    	newDay.setStageViewController( this );
    	newDay.showView();
    	newDay.runAction( 
    		CCSequence.actions( 
    			CCDelayTime.action( 2.0f ), 
    			CCCallFunc.action( newDay, "hideView" ),
    			CCDelayTime.action( 0.5f ),
    			CCCallFunc.action( newDay, "removeView" )
    		)
    	);
    }

    public void hideNewDayView() {
    	// The removal is posted to the UI handler and does nothing when mNewDayView is null at run
    	// time.
    	mUIThreadHandler.post(new Runnable() {
 			public void run(){
 				if (mNewDayView != null) {
 					AnimViewManager.sharedManager().stopAllAnimationForView(mNewDayView);
 					((ViewGroup) mNewDayView.getParent()).removeView(mNewDayView);
 					mNewDayView = null;
 				}
 			}
 		});
    }
    
    /**
     * Release the New Day view from memory
     */
    public void releaseNewDayView(){
    	// Runs on the calling thread, unlike hideNewDayView, and accepts a view that has no
    	// parent.
    	if ( mNewDayView != null ) {
    		AnimViewManager.sharedManager().stopAllAnimationForView(mNewDayView);
    		if ( mNewDayView.getParent() != null )
    			((ViewGroup)mNewDayView.getParent()).removeView( mNewDayView );
    		mNewDayView = null;
    	}
    }
    
    /**
     * Show the Report View of the current stage, automatically without level up
     */
    public void showReportView() {
    	// Shorthand for the report view without a level-up.
    	this.showReportView(false);
    }
    /**
     * Show the Report View of the current stage
     */
    public void showReportView( boolean levelup )
    {
    	// A report view that is still attached is stopped, removed and discarded so that a fresh
    	// one is inflated. One that exists but has no parent is kept and not re-added. The levelup
    	// flag is not read in this class.
    	if ( mReportView != null ) {
    		if (mReportView.getParent() != null) {
    			mReportView.clearAnimation();
    			((ViewGroup)mReportView.getParent()).removeView(mReportView);
    			mReportView = null;
    		}
    	}
    	
    	if ( mReportView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mReportView = inflater.inflate(GameSetting.AutoLayout("reportview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mReportView, lp );
    		// Only the OK button is cached; setReportViewButton binds its action.
    		mReportOKButton = (Button) mReportView.findViewById( GameSetting.getIdentifier("ui_report_ok_button",
    				"id", NSObject.sharedActivity.getPackageName()) );
    	}
    	
    	// Touch stays off until releaseReportView or ReportViewAnimationListener turns it back on.
    	this.setEAGLViewTouchDisable();
    }
    
    public void hideReportView()
    {
    	releaseReportView();
    }

    /**
     * Release the Report view from memory
     */
    public void releaseReportView(){
    	// Touch dispatch is re-enabled even when there is no report view to release.
    	if ( mReportView != null ) {
    		AnimViewManager.sharedManager().stopAllAnimationForView(mReportView);
    		mReportView.clearAnimation();
    		if ( mReportView.getParent() != null )
    			((ViewGroup)mReportView.getParent()).removeView( mReportView );
    		mReportView = null;
    	}
    	
    	this.setEAGLViewTouchEnable();
    }
    
    /**
     * Assign a callback action to a button of the report view
     * @param type The type of button to assign the action to
     * @param target The object that will be receiving the invocation
     * @param selector The name of a method taking one Object argument
     */
    public void setReportViewButton( STAGEVIEW_BTN_TYPE type, Object target, String selector ) {
    	// The selector must be a public method taking one Object; it receives the clicked View.
    	// Only STAGEVIEW_BTN_OK is handled, and only after showReportView has cached the button.
    	final Object ctarget = target;
    	try {	
			final Method m = target.getClass().getMethod(selector, Object.class);
			switch (type) {
				case STAGEVIEW_BTN_OK:{
					if ( mReportOKButton != null ) {
						mReportOKButton.setOnClickListener(
						new OnClickListener() {
							public void onClick( View v ) {
								try {
									m.invoke(ctarget, v);
								} catch (IllegalArgumentException ex) {
									Log.wtf( "StageViewController", "setReportViewButton::OnClickListener you should not be here - please fix it." );
									ex.printStackTrace();
								} catch (IllegalAccessException ex) {
									Log.e( "StageViewController", "attempted access of private/protected scope method" );
									ex.printStackTrace();
								} catch (InvocationTargetException ex ) {
									ex.printStackTrace();
								}
							}
						});
					}
				} break;
				default:{
					Log.w( "StageViewController", "Button type not found" );
				} break;
			}
		} catch (SecurityException e) {
			Log.wtf( "StageViewController", "setReportViewButton - this should not normally happen - please fix it." );
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e( "StageViewController", "setReportViewButton - method not found" );
			e.printStackTrace();
		}
    }

    /**
     * Show the Transfer Point View
     */
    public void showTransferPointView()
    {
    	// Built once while it exists. The labels show the fixed rate of 10 game points for 500
    	// money, the numbers transferGamePointToMoney uses, and the OK and Cancel buttons are
    	// wired here rather than through a binding method.
    	if ( mTransferPointView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mTransferPointView = inflater.inflate(GameSetting.AutoLayout("transferpointview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mTransferPointView, lp );
    		
    		mTransferInputLabel = (TextView) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_xfr_input",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferOutputLabel = (TextView) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_xfr_output", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferGamePointLabel = (TextView) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_xfr_gamepoint",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferMoneyLabel = (TextView) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_xfr_money", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferBuyPetPoints = (Button) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_buypp_button", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferCancelButton = (Button) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_cancel_button", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mTransferOKButton = (Button) mTransferPointView.findViewById( GameSetting.getIdentifier("ui_transfer_ok_button", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		
    		mTransferInputLabel.setText(Integer.toString(10));
			mTransferOutputLabel.setText(Integer.toString(500));
			
    		mTransferOKButton.setOnClickListener(new OnClickListener() {
    			public void onClick( View v ) {
    				transferOKOnClick(v);
    			}
    		});
    		
    		mTransferCancelButton.setOnClickListener(new OnClickListener() {
    			public void onClick( View v ) {
    				transferCancelOnClick(v);
    			}
    		});
    	}
    	// Update money in hand
		mTransferMoneyLabel.setText(mMoneyLabel.getText());
    	// The money label was just copied from the HUD money text; the refresh posted here then
    	// sets it again from mStage.mMoney, together with the game-point total and the OK state.
    	// Touch to the scene is turned off while the view is up.
    	this.updateGamePointLabel();
		this.setEAGLViewTouchDisable();
    }
    
    public void hideTransferPointView()
    {
    	releaseTransferPointView();
    }
    
    /**
     * Release the transfer view from memory
     */
    public void releaseTransferPointView() {
    	// Every transfer widget is detached and nulled, and touch is re-enabled whether or not the
    	// view existed.
    	if ( mTransferPointView != null ) {
    		AnimViewManager.sharedManager().stopAllAnimationForView(mTransferPointView);
    		if ( mTransferPointView.getParent() != null )
    			((ViewGroup)mTransferPointView.getParent()).removeView( mTransferPointView );
    		mTransferBuyPetPoints = null;
    		mTransferCancelButton = null;
    		mTransferGamePointLabel = null;
    		mTransferInputLabel = null;
    		mTransferMoneyLabel = null;
    		mTransferOKButton = null;
    		mTransferOutputLabel = null;
    		mTransferPointView = null;
    		mTransferInputLabel = null;
    		mTransferOutputLabel = null;
    		mTransferGamePointLabel = null;
    		mTransferMoneyLabel = null;
    		mTransferBuyPetPoints = null;
    		mTransferCancelButton = null;
    		mTransferOKButton = null;
    		mTransferInputLabel = null;
    		mTransferOutputLabel = null;
    		mTransferOKButton = null;
    		mTransferCancelButton = null;
    	}
    	this.setEAGLViewTouchEnable();
    }
    
    /**
     * Checks to see if we can convert a gamePoint quantity into money. If we can,
     * spend the game points, add the money and save the stage data to the profile.
     */
    public boolean transferGamePointToMoney() {
    	// The transfer is all or nothing at a fixed rate. With 25 game points, 10 are spent, 500
    	// money is added and the stage data is saved, leaving 15 and returning true. With 9 points
    	// nothing changes and false is returned.
    	boolean ret = false;
    	if ( GamePointManager.sharedManager().gamePoint() >= 10 ) {
    		GamePointManager.sharedManager().spendGamePoint( 10 );
    		mStage.addMoney( 500 );
    		mStage.saveStageGameDataToProfile();
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Empty here, so a transfer has no visual effect unless a subclass overrides it.
     */
    public void playTransferAnimation() {
    	
    }
    
    public void transferOKOnClick( Object sender )
    {
    	// After a successful transfer, the CoinsTransferCount counter in the system profile goes
    	// up by one, starting from 0 when the key is absent, and the new count is logged to
    	// Muneris as a Game Points event. A failed transfer changes nothing, and the transfer view
    	// stays open in both cases.
    	if ( this.transferGamePointToMoney() ) {
    		// Do a graphical representation of the transfer
    		playTransferAnimation();
    		
    		DCSystemProfile sysProflie = DCProfileManager.sharedManager().getSystemProfile();
    		int transferCount = 0;
    		if (sysProflie.dict() != null && sysProflie.dict().getData("CoinsTransferCount") != null) {
    			transferCount = sysProflie.dict().getNSNumber("CoinsTransferCount").intValue();
    		}
    		++transferCount;
    		sysProflie.dict().setObjectForKey(new NSNumber(transferCount), "CoinsTransferCount");
    		
    		Map<String, String> para = new HashMap<String, String>();
    		// The count is sent as a decimal string, e.g. 3 becomes "3".
    		para.put("Coins Transfer Count", String.format("%d", transferCount));
    		Muneris.logEvent("Game Points", para);
    	}
    }
    
    public void transferCancelOnClick( Object sender ) {
    	hideTransferPointView();
    }
    
    /**
     * Inflated once at full-parent size. The left and right boxes and their widgets are cached,
     * and Next is wired to hideLastDialogue, while OK and Skip get their actions from
     * setDialogueViewButton. Touch to the scene is turned off for as long as the dialogue lasts.
     */
    public void showDialogueView()
    {
    	if ( mDialogueView == null ) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mDialogueView = inflater.inflate(GameSetting.AutoLayout("dialogueview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mDialogueView, lp );
    		
    		mDialogueBoxL = mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_l", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueBoxR = mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_r", 
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueCharImageViewL = (ImageView) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_charimg_l",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueCharImageViewR = (ImageView) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_charimg_r",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueTextL = (TextView) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_text_l",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueTextR = (TextView) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_text_r",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialoguePicImageView = (ImageView) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_picimg",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueSkipButton = (Button) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_skip_button",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueOKButton = (Button) mDialogueView.findViewById( GameSetting.getIdentifier("ui_dialogue_ok_button",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		mDialogueNextButton = (Button) mDialogueView.findViewById(GameSetting.getIdentifier("ui_dialogue_next_button",
    				"id", NSObject.sharedActivity.getPackageName()) );
    		
    		mDialogueNextButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				hideLastDialogue();
    			}
    		});
    	}
    	this.setEAGLViewTouchDisable();
    }
    
    public void hideDialogueView()
    {
    	releaseDialogueView();
    }
    
    /**
     * Release the dialogue view from memory
     */
    public void releaseDialogueView()
    {
    	// The removal is posted. When it runs, the queue is cleared too, so lines added between
    	// this call and the posted run are dropped as well. If the view is already gone by then,
    	// the queue is left as it is.
    	mUIThreadHandler.post( new Runnable() {
    		public void run() {
    			if ( mDialogueView != null ) {
		    		if ( mDialogueView.getParent() != null )
		    			((ViewGroup)mDialogueView.getParent()).removeView( mDialogueView );
		    		mDialogueView = null;
		    		cleanDialogue();
    			}
    		}
    	});
    }
    
    /**
     * Any direction other than DIALOGUE_LEFT shows the right box. The boxes must already be cached
     * by showDialogueView.
     */
    public void setDialogueDirection( DIALOGUE_DIR dir )
    {
    	this.mCurDialogueDir = dir;
    	if ( mCurDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT ){
    		mDialogueBoxL.setVisibility( View.VISIBLE );
    		mDialogueBoxR.setVisibility( View.INVISIBLE );
    	} else {
    		mDialogueBoxL.setVisibility( View.INVISIBLE );
    		mDialogueBoxR.setVisibility( View.VISIBLE );
    	}
    }
    
    /**
     * Returns the duration from the walk-in or walk-out hook; every other animation,
     * DIALOGUE_STATIC included, returns 0. In this class both hooks return 0.
     */
    public long processDialogueAnimation( DIALOGUE_ANIMATION animation ) {
    	long dur = 0;
    	switch ( animation ) {
    		case DIALOGUE_WALKIN:
    			dur = dialogueWalkIn();
    			break;
    		case DIALOGUE_WALKOUT:
    			dur = dialogueWalkOut();
    			break;
    		default:
    			break;
    	}
    	return dur;
    }
    
    /**
     * Reapplies the current side's box visibility and reports no duration.
     */
    public long dialogueWalkIn() {
    	this.setDialogueDirection(mCurDialogueDir);
    	return (long)0;
    }
    
    public long dialogueWalkOut() {
    	return (long) 0;
    }
    
    /**
     * Hook that showNextDialogue calls for a static line; it returns 0 here.
     */
    public long dialogueDidChangeToNextText() {
    	return (long) 0;
    }
    
    public void dialogueDidEnd() {
    	// Simulates a click on the dialogue OK button on the UI handler, so the action
    	// setDialogueViewButton bound to STAGEVIEW_BTN_OK runs once the last line is dismissed.
    	mUIThreadHandler.post(new Runnable() {
			public void run() {
				mDialogueOKButton.performClick();
			}
    	});
    }
    
    public boolean canShowNextDialogue() {
    	// True while any line is queued, including the one on screen.
    	return mDialogueArray.size()>0;
    }
    
    /**
     * Advances the queue. With three lines queued, the head's end animation plays, the head is
     * removed and the new head is shown, leaving two. With one line left, the head stays, touch is
     * re-enabled and dialogueDidEnd fires the OK action. The last line is never removed here;
     * releaseDialogueView clears it.
     */
    public void hideLastDialogue()
    {
    	this.processDialogueAnimation( DIALOGUE_ANIMATION.DIALOGUE_STATIC );
    	if ( mDialogueArray.size() > 1 ) {
    		// The end animation is read before removal because it belongs to the outgoing head
    		// line.
    		DIALOGUE_ANIMATION animation = DIALOGUE_ANIMATION.fromInt( ((NSNumber)mDialogueArray.get(0).objectForKey(DIALOGUE_END_ANIMATION_KEY)).intValue() );
    		mDialogueArray.remove(0);
    		processDialogueAnimation(animation);
    		showNextDialogue();
    	} else {
    		this.setEAGLViewTouchEnable();
    		this.dialogueDidEnd();
    	}
    }
    
    public void showNextDialogue()
    {
    	// Renders the head of the queue without removing it; an empty queue leaves the screen
    	// unchanged.
    	if ( mDialogueArray.size() > 0 ) {
    		NSDictionary dict = mDialogueArray.get(0);
    		String text = (String) dict.objectForKey(DIALOGUE_TEXT_KEY);
			String charName = (String) dict.objectForKey(DIALOGUE_CHAR_KEY);
			String picName = (String) dict.objectForKey(DIALOGUE_PIC_KEY);
			NSNumber ddn = (NSNumber) dict.objectForKey(DIALOGUE_DIR_KEY);
			DIALOGUE_DIR dir;
			// A missing direction falls back to the enum value for 0, and the begin animation
			// below uses the same rule.
			if ( ddn == null ) {
				dir = DIALOGUE_DIR.fromInt( 0 );
			} else {
				dir = DIALOGUE_DIR.fromInt( ddn.intValue() );
			}
			ddn = (NSNumber) dict.objectForKey(DIALOGUE_BEGIN_ANIMATION_KEY);
			DIALOGUE_ANIMATION animation;
			if ( ddn == null) {
				animation = DIALOGUE_ANIMATION.fromInt( 0 );
			} else {
				animation = DIALOGUE_ANIMATION.fromInt( ddn.intValue() );
			}
			
			// setDialogueDirection also updates mCurDialogueDir, so the side picked next follows
			// this line's direction.
			setDialogueDirection(dir);
			ImageView charImageView;
			TextView dialogueText;
			if ( mCurDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT ) {
				charImageView = mDialogueCharImageViewL;
				dialogueText = mDialogueTextL;
			} else {
				charImageView = mDialogueCharImageViewR;
				dialogueText = mDialogueTextR;
			}
			
			// Set the dialogue text
			dialogueText.setText( text );
			
			// Set the dialogue characterImage
			charImageView.setImageBitmap(null);
			// The image was cleared just above, so a line with no name, an empty name or an asset
			// that fails to open shows no character.
			if ( charName != null && charName.length() > 0 ) {
				try {
					InputStream bmpis = getContext().getAssets().open(GameSetting.getAssetPath("image", charName));
					Bitmap bmp = BitmapFactory.decodeStream(bmpis);
					charImageView.setImageBitmap(bmp);
				} catch (IOException e) {
					charImageView.setImageBitmap(null);
					e.printStackTrace();
				}
			}		
			
			// Set the foreground (picture) of the background if any
			mDialoguePicImageView.setImageBitmap(null);
			// The picture follows the same rule: cleared first, then filled only from a non-empty
			// name that opens.
			if ( picName != null && picName.length() > 0 ) {
				try {
					InputStream bmpis = getContext().getAssets().open(GameSetting.getAssetPath("image", picName));
					Bitmap bmp = BitmapFactory.decodeStream(bmpis);
					mDialoguePicImageView.setImageBitmap(bmp);
				} catch (IOException e) {
					mDialoguePicImageView.setImageBitmap(null);
					e.printStackTrace();
				}
			}
			
			// Animation for the dialogue
			if ( animation == DIALOGUE_ANIMATION.DIALOGUE_STATIC ) {
				// A static line only calls the text-change hook; any other begin animation goes
				// through processDialogueAnimation.
				this.dialogueDidChangeToNextText();
			} else {
				this.processDialogueAnimation(animation);
			}
			
    	}
    }
    
    public void playDialogueSfx() {
    	// Plays the sound of the line now at the head; the sfx animation listeners call it when an
    	// animation ends. An empty queue, or a missing or empty name, plays nothing.
    	if ( mDialogueArray.size() > 0 ) {
    		NSDictionary dict = mDialogueArray.get(0);
    		String sfxName = (String) dict.objectForKey(DIALOGUE_SFX_KEY);
			if ( sfxName != null && sfxName.length() > 0 ) {
	    		SoundEngine.sharedManager().playSoundEffect(sfxName);
			}
    	}
    }
    
    /**
     * Add a new dialogue line
     * @param text The dialogue text
     * @param charName String corresponding asset image name for the character image
     * @param dir DIALOGUE_DIR
     */
    public void addDialogueByText( String text, String charName, String picName, DIALOGUE_DIR dir, 
    							   DIALOGUE_ANIMATION beginAnimation, DIALOGUE_ANIMATION endAnimation,
    							   String sfxName ) {
    	// Null strings are left out of the dictionary, while direction and both animations are
    	// always stored as ints. The line then goes through the same queueing rule as
    	// addDialogueByDict.
    	NSMutableDictionary dict = NSMutableDictionary.dictionaryWithCapacity(10);
    	if ( text != null ) 			dict.setObject(text, DIALOGUE_TEXT_KEY);
    	if ( charName != null ) 		dict.setObject(charName, DIALOGUE_CHAR_KEY);
    	if ( picName != null ) 			dict.setObject(picName, DIALOGUE_PIC_KEY);
    								 	dict.setObject(NSNumber.numberWithInt(DIALOGUE_DIR.toInt(dir)), DIALOGUE_DIR_KEY);
    		 							dict.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(beginAnimation)), DIALOGUE_BEGIN_ANIMATION_KEY);
    		 							dict.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(endAnimation)), DIALOGUE_END_ANIMATION_KEY);
    	if ( sfxName != null ) 			dict.setObject( sfxName, DIALOGUE_SFX_KEY );
    	this.addDialogueByDict( dict );
    }
    
    /**
     * Add a new dialogue line using NSDictionary
     * @param dict NSDictionary
     */
    public void addDialogueByDict( NSDictionary dict ) {
    	// Only a line added to an empty queue is shown at once; later lines wait for
    	// hideLastDialogue to advance. Adding to a queue of two leaves the screen unchanged.
    	int count = mDialogueArray.size();
    	mDialogueArray.add( dict );
    	if ( count == 0 ) {
    		showNextDialogue();
    	}
    }
    
    /**
     * Add a few dialogues by a vector object
     * @param array 
     */
    public void addDialogueByArrayOfDict( Vector<NSDictionary> array ) {
    	// The same rule applies to a batch. Three lines added to an empty queue show the first
    	// one. An empty batch on an empty queue reaches showNextDialogue, which then does nothing.
    	int count = mDialogueArray.size();
    	mDialogueArray.addAll( array );
    	if ( count == 0 ) {
    		showNextDialogue();
    	}
    }
    
    /**
     * Clean the dialogue box
     */
    public void cleanDialogue() {
    	// Empties the queue without touching any widget.
    	mDialogueArray.clear();
    }
    
    /**
     * Skip to the last dialogue
     */
    public void skipDialogue() {
    	// Drops every line after the head, then lets hideLastDialogue end the dialogue. With five
    	// lines queued, four are removed from the end and the OK action fires. An empty queue also
    	// goes straight to the ending branch.
    	while ( mDialogueArray.size() > 1 ) {
    		mDialogueArray.remove(mDialogueArray.size()-1);
    	}
    	this.hideLastDialogue();
    }
    
    /**
     * Set a button to trigger a method
     * @param type Specify the target button through STAGEVIEW_BTN_TYPE
     * @param target The object that will be receiving the invocation
     * @param selector A string name of the method in the object
     */
    public void setDialogueViewButton( STAGEVIEW_BTN_TYPE type, Object target, String selector ) {
    	// Unlike the purchase binding, the selector must be a public no-argument method. It is
    	// made accessible and invoked with no arguments. OK binds the OK button and CANCEL binds
    	// the Skip button, each only after showDialogueView has cached it, and other types are
    	// ignored without a log.
    	final Object ctarget = target;
    	try {
    		final Method m = target.getClass().getMethod(selector, (Class[])null);
    		m.setAccessible(true);
			switch (type) {
				case STAGEVIEW_BTN_OK:{
					if ( mDialogueOKButton != null ) {
						mDialogueOKButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									m.invoke( ctarget, (Object[])null);
								} catch (IllegalArgumentException e) {
									Log.wtf( "StageViewController", "this should not happen - please fix");
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									Log.e( "StageViewController", "attempt to access a private method");
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} break;
				case STAGEVIEW_BTN_CANCEL:{
					if ( mDialogueSkipButton != null ) {
						mDialogueSkipButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									m.invoke( ctarget, (Object[])null);
								} catch (IllegalArgumentException e) {
									Log.wtf( "StageViewController", "this should not happen - please fix");
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									Log.e( "StageViewController", "attempt to access a private method");
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} break;
				default:{
					
				} break;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e( "StageViewController", "Method not found:"+selector);
			e.printStackTrace();
		}
    }
    
    /**
     * Does the same as the Next button's own listener, in a form that takes a sender argument.
     */
    public void dialogueNextOnClick( Object sender ) {
    	this.hideLastDialogue();
    }
    
    
    /**
     * show vip day popup view 
     */
    public void showVIPPopUp(){
    	// The pop-up is created only when none exists, and touch is turned off only at that
    	// creation.
    	if (mVIPPopUpView == null) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
    				(Context.LAYOUT_INFLATER_SERVICE);
    		mVIPPopUpView = inflater.inflate(GameSetting.AutoLayout("vippopupview"), null);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    		mInterfaceView.addView( mVIPPopUpView, lp );
    		
    		mVIPPopUpYESButton = (Button) mVIPPopUpView.findViewById(GameSetting.getIdentifier("ui_vippopup_yes_btn", 
    				"id", NSObject.sharedActivity.getPackageName()));
    		mVIPPopUpYESButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View view) {
    				VIPPopUpYesOnClick();
    			}
    		});
    		
    		mVIPPopUpNOButton = (Button) mVIPPopUpView.findViewById(GameSetting.getIdentifier("ui_vippopup_no_btn", 
    				"id", NSObject.sharedActivity.getPackageName()));
    		mVIPPopUpNOButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View view) {
    				VIPPopUpNoOnClick();
    			}
    		});
    		
    		this.setEAGLViewTouchDisable();
    	}
    }
    
    public void hideVIPPopUpView() {
    	releaseVIPPopUpView();
    }
    
    /**
     * Remove the VIP pop-up view from our hierarchy and start the stage
     */
    public void releaseVIPPopUpView() {
		// Besides removing the pop-up, this starts the stage. setupStage and then stageStart run
		// on every call, even when no attached pop-up was found.
		if ( mVIPPopUpView != null && mVIPPopUpView.getParent() != null) {
			((ViewGroup)mVIPPopUpView.getParent()).removeView(mVIPPopUpView);
			mVIPPopUpView = null;
		}
		this.setEAGLViewTouchEnable();
		
		this.mStage.setupStage();
		this.mStage.stageStart();
	}
    
    /**
     * Both answers record the choice on the stage before hiding, so mIsVIPDay is set before
     * setupStage runs in releaseVIPPopUpView.
     */
    public void VIPPopUpYesOnClick() {
    	mStage.mIsVIPDay = true;
    	this.hideVIPPopUpView();
    }
    
    public void VIPPopUpNoOnClick() {
    	mStage.mIsVIPDay = false;
    	this.hideVIPPopUpView();
    }
}
