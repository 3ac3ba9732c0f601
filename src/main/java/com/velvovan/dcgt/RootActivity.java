package com.velvovan.dcgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.Loading.CCLoadingView;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.map.MapViewController;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.profile.ProfileViewController;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.DataManager;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.Activity_iPhone;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.sound.SoundEngineScreenStateReceiver;
import com.velvovan.text.TextFormatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import muneris.android.core.Muneris;
import muneris.android.core.messages.CreditsMessage;
import muneris.android.core.messages.Message;
import muneris.android.core.messages.MessageType;
import muneris.android.core.messages.TextMessage;
import muneris.android.core.plugin.Listeners;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * The game's one activity. It starts every manager in the order they depend on each other, hosts
 * the cocos2d surface and the Android-view screens in one root view, and switches the program
 * states (title/menu, loading, stage, map).
 */
public class RootActivity extends Activity_iPhone implements Listeners.MessagesListener, Listeners.BannerAdListener
{
	/** The root activity that is running now (set in onCreate). */
	public static RootActivity pRootActivity;
	/** Whether the window has focus; the loading view waits for it before it opens the stage. */
	public static boolean hasFocus = false;
	/** True between onPause and onResume. */
	public boolean onPause = false;

	public CCMenuView mCCMenuView;
	public CCLoadingView ccloadingview;
	/** Every CCStageView that is open, in the order they were made; the last one is on top. */
	public List<CCStageView> activeViewList = new ArrayList<CCStageView>();
	/** The number of views in activeViewList. */
	public int activeViewListIndex = 0;
	public AppRater appRater;
	/** Posts to the UI thread (made in onCreate). */
	public Handler mUIThreadHandler;
	public AtomicBoolean showingTakeOver = new AtomicBoolean(false);
	/** True while a message check waits for its answer in onMessagesReceived. */
	protected AtomicBoolean callingAPI = new AtomicBoolean(false);

	/** Holds the cocos2d surface at the bottom and the Android-view screens above it. */
	protected FrameLayout mRootView;
	protected StageViewController mStageViewController;
	protected MapViewController mMapViewController;
	protected ProfileViewController mProfileViewController;
	protected RelativeLayout mBannerLayout;
	protected View mBannerView;
	protected int mBannerPosition = RelativeLayout.ALIGN_PARENT_BOTTOM;
	protected boolean mBannerVisible = false;
	protected boolean backButtonEnable = true;
	protected boolean passedLoadingScreen = false;

	private PROGRAM_STATE mCurrentProgramState = PROGRAM_STATE.PROGRAM_NONE_STATE;
	private PROGRAM_STATE mPendingProgramState = null;
	private SoundEngineScreenStateReceiver mScreenStateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else: onDestroy releases the shared managers only while this is
		// still the current instance.
		pRootActivity = this;
		mUIThreadHandler = new Handler();
		// The context is needed before any identifier or asset lookup through GameSetting.
		GameSetting.setContext(this);

		// Storage first: the localization, the game points and the screen size all read the
		// system profile.
		DataManager.setSharedPreferencesReference(settings());
		DCProfileManager.setContext(this);

		SoundEngine.init(this);
		mScreenStateReceiver = new SoundEngineScreenStateReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// The three-argument form with an export flag exists from API 33; older versions take two
		// arguments.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mScreenStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mScreenStateReceiver, filter);
		// Both the music and the sound default to on when no setting is stored.
		SoundEngine.sharedManager().enableMusicTrack(DataManager.getBoolForKey(CCSettingView.BGM_ENABLE_KEY, true));
		SoundEngine.sharedManager().enableSound(DataManager.getBoolForKey(CCSettingView.SFX_ENABLE_KEY, true));

		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mRootView = new FrameLayout(this);
		setContentView(mRootView);

		// Must come before any CCStageView class is loaded: their static sizes read it.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GameUnit.setDeviceScreenSize(metrics.widthPixels, metrics.heightPixels);
		// This needs mRootView, so it comes after setContentView.
		attachOpenGLView();

		// The names were only stored by setGamePointName; the manager is created here, after
		// storage is ready.
		GamePointManager.sharedManager().setNames(GameSetting.GAMEPOINT_SINGULARNAME, GameSetting.GAMEPOINT_PLURALNAME);
		appRater = (AppRater) AutoClass.newInstance("com.velvovan.dcgt.AppRater");
		appRater.init();
		appRater.app_launched(this);
		DailyRewardsManager.sharedManager();
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnCreate", this, null);

		Muneris.init(this);

		// The first switch runs directly, not posted, so the menu exists when onCreate returns.
		changeProgramState(PROGRAM_STATE.PROGRAM_TITLE_STATE);
	}

	/**
	 * Attaches the engine's surface at the bottom of the root view. An engine still attached to
	 * an earlier root view (a restart in the same process) is released first.
	 */
	private void attachOpenGLView()
	{
		CCGLSurfaceView glView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		if (glView != null && glView.getParent() != mRootView)
			DCGraphicEngine.releaseManager();
		DCGraphicEngine.sharedManager().attachToView(mRootView, this);
		glView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		// indexOfChild is -1 when the surface is absent; above 0 means it is not at the bottom, so
		// it is moved under every overlay.
		if (glView != null && mRootView.indexOfChild(glView) > 0)
		{
			mRootView.removeView(glView);
			mRootView.addView(glView, 0);
		}
	}

	public CCGLSurfaceView reattachOpenGLView()
	{
		attachOpenGLView();
		return DCGraphicEngine.sharedManager().getCCGLSurfaceView();
	}

	/** Adds a full-screen Android view over the surface, below the ad banner. */
	private void addOverlay(View view)
	{
		// Inserting at the banner's index pushes the banner up, so it stays on top; with no banner
		// the view is appended.
		int index = (mBannerLayout != null) ? mRootView.indexOfChild(mBannerLayout) : mRootView.getChildCount();
		mRootView.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/* Program states */

	public PROGRAM_STATE getCurrentProgramState()
	{
		return mCurrentProgramState;
	}

	/**
	 * Callers are cocos callbacks and touch handlers, so the switch is posted and runs after
	 * them on the UI thread. A repeated request for the state already on its way is dropped.
	 */
	public void setNextProgramState(final PROGRAM_STATE state)
	{
		synchronized (this)
		{
			// A request equal to the pending state, or with nothing pending equal to the current
			// one, is dropped. Any other request is posted and runs after the one already pending.
			if (state == mPendingProgramState || (mPendingProgramState == null && state == mCurrentProgramState))
				return;
			mPendingProgramState = state;
		}
		mUIThreadHandler.post(new Runnable() {
			public void run() {
				synchronized (RootActivity.this)
				{
					// Only clear the pending state if it is still this one; a later request may
					// have replaced it.
					if (mPendingProgramState == state)
						mPendingProgramState = null;
				}
				changeProgramState(state);
			}
		});
	}

	private void changeProgramState(PROGRAM_STATE state)
	{
		PROGRAM_STATE lastState = mCurrentProgramState;
		// Asking for the current state does nothing, with no teardown.
		if (state == lastState)
			return;
		Log.i("RootActivity", "program state " + lastState + " -> " + state);
		mCurrentProgramState = state;

		// tear down the screen of the state before
		if (mStageViewController != null)
		{
			mStageViewController.cleanup();	// also clears every node of the engine's scene
			mRootView.removeView(mStageViewController);
			mStageViewController = null;
			// The stage's cleanup removed its views' nodes, so the list and count restart at
			// empty.
			activeViewList.clear();
			activeViewListIndex = 0;
		}
		if (mMapViewController != null)
		{
			mMapViewController.cleanup();
			mRootView.removeView(mMapViewController);
			mMapViewController = null;
		}
		if (lastState == PROGRAM_STATE.PROGRAM_LOADING_STATE && state != PROGRAM_STATE.PROGRAM_STAGE_STATE && ccloadingview != null)
		{
			// The stage removes the loading view itself; any other state removes it here.
			ccloadingview.unschedule("process");
			DCGraphicEngine.sharedManager().scene().removeChild(ccloadingview, true);
		}

		switch (state)
		{
		case PROGRAM_TITLE_STATE:
		case PROGRAM_MAINMENU_STATE:
			showMenuView();
			break;
		case PROGRAM_LOADING_STATE:
			showLoadingView();
			break;
		case PROGRAM_STAGE_STATE:
			showStageView();
			break;
		case PROGRAM_MAP_STATE:
			showMapView();
			break;
		default:
			break;
		}
	}

	/** A new menu each time: the one before was hidden by the loading or cleared with the stage. */
	private void showMenuView()
	{
		if (mCCMenuView != null)
		{
			NSNotificationCenter.defaultCenter().removeObserver(mCCMenuView);
			if (mCCMenuView.getParent() != null)
				mCCMenuView.hideView();
		}
		// The menu reads the state to know whether it starts with its title screen.
		mCCMenuView = (CCMenuView) AutoClass.newInstance("com.velvovan.dcgt.menu.CCMenuView");
		mCCMenuView.showView();
	}

	/** The loading view fades in over the menu, hides it, and then asks for the stage. */
	private void showLoadingView()
	{
		passedLoadingScreen = false;
		ccloadingview = (CCLoadingView) AutoClass.newInstance("com.velvovan.dcgt.Loading.CCLoadingView", new Class[] { Activity.class }, this);
		CCScene scene = DCGraphicEngine.sharedManager().scene();
		// The loading view goes at z 9999 or above every child. For example, children at 0 and
		// 10000 put it at 10001.
		int z = 9999;
		// getChildren may be null on a scene with no children.
		if (scene.getChildren() != null)
		{
			for (CCNode node : scene.getChildren())
			{
				if (node.getZOrder() >= z)
					z = node.getZOrder() + 1;
			}
		}
		scene.addChild(ccloadingview, z);
	}

	/** Building the controller loads the stage, which removes the loading view and the menu. */
	private void showStageView()
	{
		try
		{
			// The class needs a public constructor taking a Context, since getConstructor finds
			// only public ones.
			mStageViewController = (StageViewController) GameSetting.getClassByName("StageViewController", "com.velvovan.dcgt.stage.StageViewController")
					.getConstructor(Context.class).newInstance(this);
		}
		catch (ReflectiveOperationException e)
		{
			// A reflection failure becomes unchecked and ends the switch on the UI thread.
			throw new IllegalStateException("The stage cannot be created", e);
		}
		mStageViewController.setRootViewController(this);
		addOverlay(mStageViewController);
		mStageViewController.viewWillAppear();
	}

	private void showMapView()
	{
		// The map replaces the menu, so the menu is hidden if it is still shown.
		if (mCCMenuView != null && mCCMenuView.getParent() != null)
			mCCMenuView.hideView();
		try
		{
			mMapViewController = (MapViewController) GameSetting.getClassByName("MapViewController", "com.velvovan.dcgt.map.MapViewController")
					.getConstructor(Context.class).newInstance(this);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("The map cannot be created", e);
		}
		mMapViewController.setRootViewController(this);
		addOverlay(mMapViewController);
	}

	public void setPassedLoadingScreen(boolean passed)
	{
		passedLoadingScreen = passed;
	}

	/* Active views */

	public void addActiveView(CCStageView view)
	{
		activeViewList.add(view);
		// The index always equals the list size after an add or remove.
		activeViewListIndex = activeViewList.size();
	}

	public void removeActiveView(CCStageView view)
	{
		activeViewList.remove(view);
		activeViewListIndex = activeViewList.size();
	}

	public void closeAllView()
	{
		// This walks a copy, so views may leave the list while it is being walked.
		for (CCStageView view : new ArrayList<CCStageView>(activeViewList))
			view.hideView();
	}

	/** The top view shown over the menu or the stage, or null. */
	private CCStageView topActiveView()
	{
		for (int i = activeViewList.size() - 1; i >= 0; i--)
		{
			CCStageView view = activeViewList.get(i);
			// The menu view and views no longer attached are skipped.
			if (view != mCCMenuView && view.getParent() != null)
				return view;
		}
		return null;
	}

	public void setBackButtonEnable(boolean enable)
	{
		backButtonEnable = enable;
	}

	/**
	 * Closes the profile screen. On the menu it closes the top view, or asks to exit. In the stage
	 * an open view is left to its own buttons (a day-end report or a dialogue hidden without its
	 * answer would stop the day flow); with none open it goes back to the menu while preparing
	 * and pauses during the day.
	 */
	@Override
	public void onBackPressed()
	{
		// The profile screen closes even when the back button is disabled.
		if (mProfileViewController != null)
		{
			closeProfile();
			return;
		}
		if (!backButtonEnable)
			return;
		switch (mCurrentProgramState)
		{
		case PROGRAM_TITLE_STATE:
		case PROGRAM_MAINMENU_STATE:
			CCStageView view = topActiveView();
			if (view == null)
				showExitDialog();
			else if (!view.isUnderAnimation)
				view.hideView();
			break;
		case PROGRAM_STAGE_STATE:
			// Nothing happens until the loading screen has been passed.
			if (passedLoadingScreen && mStageViewController != null && topActiveView() == null)
			{
				PrettyStage stage = mStageViewController.mStage;
				if (stage.stageState == STAGE_STATE.STAGE_PREPARE)
					stage.quitGame();
				else
					mStageViewController.pause();
			}
			break;
		case PROGRAM_MAP_STATE:
			setNextProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
			break;
		default:
			break;	// no way back while loading
		}
	}

	private void showExitDialog()
	{
		// The fallback text is used when the string resource is missing (id 0).
		int msgId = GameSetting.getIdentifier("ui_exit_msg", "string", getPackageName());
		new AlertDialog.Builder(this)
				.setMessage(msgId != 0 ? getString(msgId) : "Exit the game?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/* Profiles */

	/**
	 * The profile screen lies over the root view with this activity as its context; its select
	 * calls finish(), which here only closes it (see finish).
	 */
	public void showProfile()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// Guards against a double show. This runs on the UI thread, so the check and the
				// set do not race.
				if (mProfileViewController != null)
					return;
				try
				{
					mProfileViewController = (ProfileViewController) GameSetting.getClassByName("ProfileViewController", "com.velvovan.dcgt.profile.ProfileViewController")
							.getConstructor(Context.class).newInstance(RootActivity.this);
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException("The profile screen cannot be created", e);
				}
				mProfileViewController.setRootViewController(RootActivity.this);
				mProfileViewController.setClickable(true);	// touches do not reach the menu below
				addOverlay(mProfileViewController);
			}
		});
	}

	private void closeProfile()
	{
		mProfileViewController.cleanup();
		mRootView.removeView(mProfileViewController);
		mProfileViewController = null;
	}

	/** While the profile screen is open, finishing closes the profile screen, not the game. */
	@Override
	public void finish()
	{
		if (mProfileViewController != null)
		{
			closeProfile();
			return;
		}
		super.finish();
	}

	/* Dialogs, restart */

	public void showMsgDailog(final String msg)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(RootActivity.this)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	/** Stores each value in the system profile, then restarts the game so that it applies. */
	public void showForceCloseAlertBox(HashMap<String, String> userInfo)
	{
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		for (Map.Entry<String, String> entry : userInfo.entrySet())
			sysProfile.dict().setObject(entry.getValue(), entry.getKey());
		DCProfileManager.sharedManager().saveAllProfiles();
		showForceCloseAlertBox();
	}

	/** Tells the player that the game restarts; OK restarts it from the launcher activity. */
	public void showForceCloseAlertBox()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(RootActivity.this)
						.setMessage(Localization.localizingLabel("FORCE_CLOSE_MSG", "The game will restart to apply the change."))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								restartGame();
							}
						})
						.show();
			}
		});
	}

	/**
	 * Drops the managers that hold the locale and the resolution, so that the launcher's new
	 * root activity builds them again, then starts the launcher and ends this activity.
	 */
	private void restartGame()
	{
		// Profiles are saved before the managers that read them are released.
		DCProfileManager.sharedManager().saveAllProfiles();
		Localization.releaseManager();
		TextFormatManager.releaseManager();
		PrettyManager.releaseManager();
		PrettyCardCollectionManager.releaseManager();	// its cards hold the locale's DNA text
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// With no launch intent, this activity's own class is started again.
		if (intent == null)
			intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This must happen before finish: while the profile screen is open, finish only closes it
		// and the activity would stay.
		if (mProfileViewController != null)
			closeProfile();
		startActivity(intent);
		finish();
	}

	public void showCustomerServiceReport()
	{
		// app_name must exist; getString(0) throws.
		String appName = getString(GameSetting.getIdentifier("app_name", "string", getPackageName()));
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This MIME type limits the chooser to mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + " customer service report");
		intent.putExtra(Intent.EXTRA_TEXT, "Device: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + "\nPackage: " + getPackageName() + "\n\n");
		try
		{
			startActivity(Intent.createChooser(intent, appName));
		}
		catch (ActivityNotFoundException e)
		{
			showMsgDailog("No e-mail application is available.");
		}
	}

	public void showAchievements()
	{
		Log.i("RootActivity", "showAchievements: no achievements service");
	}

	/* Game points, in-app purchase */

	public void addPoints(int points)
	{
		GamePointManager.sharedManager().addGamePoint(points);
	}

	public void showInAppPurchase()
	{
		showInAppPurchaseView(mStageViewController);
	}

	public void showInAppPurchaseView()
	{
		showInAppPurchaseView(mStageViewController);
	}

	/** With a stage controller, the purchase view pauses the stage while it is open. */
	public void showInAppPurchaseView(StageViewController svc)
	{
		CCInAppPurchase inAppPurchase = (CCInAppPurchase) AutoClass.newInstance("com.velvovan.dcgt.inapp.CCInAppPurchase");
		if (inAppPurchase != null)
		{
			if (svc != null)
				inAppPurchase.setStageViewController(svc);
			inAppPurchase.showView();
		}
	}

	/* Muneris: offers, takeovers, messages, banner */

	public static void actionComplete(String actionId)
	{
		Muneris.actionComplete(actionId);
	}

	public void showOfferWall()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Muneris.loadTakeover("offers", RootActivity.this, null);
			}
		});
	}

	public boolean hasMunerisOffer()
	{
		return Muneris.hasOffers();
	}

	public void showFeaturedApps()
	{
		showMunerisFeaturedApp("moreapps");
	}

	public void showMunerisFeaturedApp(String zone)
	{
		showMunerisFeaturedApp(zone, null);
	}

	/** showingTakeOver stays set until the listener hears the takeover end or fail. */
	public void showMunerisFeaturedApp(final String zone, final Listeners.TakeoverListener listener)
	{
		if (listener != null)
			showingTakeOver.set(true);
		runOnUiThread(new Runnable() {
			public void run() {
				Muneris.loadTakeover(zone, RootActivity.this, listener);
			}
		});
	}

	/** Asks for waiting messages unless a check is still open; they arrive in onMessagesReceived. */
	public void checkMunerisMessage()
	{
		// Only one check is open at a time; the flag stays set until an answer arrives.
		if (callingAPI.compareAndSet(false, true))
			Muneris.checkMessages(this);
	}

	/** Credits are added with a dialog; a text is shown as a dialog. */
	public void onMessagesReceived(List<Message> messages)
	{
		// Cleared first so a new check can start.
		callingAPI.set(false);
		for (Message msg : messages)
		{
			// Message types other than Credits and Text are ignored.
			if (msg.getType() == MessageType.Credits)
			{
				int points = ((CreditsMessage) msg).getCredits();
				showMsgDailog("You have gained " + points + " " + GamePointManager.sharedManager().nameByPoint(points));
				addPoints(points);
			}
			if (msg.getType() == MessageType.Text)
			{
				String text = ((TextMessage) msg).getText();
				// Null or empty texts are not shown.
				if (text != null && !text.equals(""))
					showMsgDailog(text);
			}
		}
	}

	public void showAdBanner()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				mBannerVisible = true;
				if (mBannerView == null)
					Muneris.loadBannerAd("banner", RootActivity.this, RootActivity.this);
				else
					mBannerView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAdBanner()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				mBannerVisible = false;
				if (mBannerView != null)
					mBannerView.setVisibility(View.GONE);
			}
		});
	}

	/** A RelativeLayout rule verb, e.g. RelativeLayout.ALIGN_PARENT_BOTTOM (12). */
	protected void setBannerPosition(int verb)
	{
		mBannerPosition = verb;
		if (mBannerView != null)
			mBannerView.setLayoutParams(bannerLayoutParams());
	}

	private RelativeLayout.LayoutParams bannerLayoutParams()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(mBannerPosition);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	/** Places a loaded banner over every screen, shown only while showAdBanner holds. */
	public void onBannerLoaded(final View banner)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// The banner layout is added once as the last child, so it lies above every
				// overlay that addOverlay inserts below it.
				if (mBannerLayout == null)
				{
					mBannerLayout = new RelativeLayout(RootActivity.this);
					mRootView.addView(mBannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (mBannerView != banner)
				{
					// A new banner replaces the old one in the layout.
					if (mBannerView != null)
						mBannerLayout.removeView(mBannerView);
					mBannerView = banner;
					mBannerLayout.addView(banner, bannerLayoutParams());
				}
				banner.setVisibility(mBannerVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/* Life cycle */

	@Override
	protected void onStart()
	{
		super.onStart();
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnStart", this, null);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnRestart", this, null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		onPause = false;
		// The engine resumes before observers hear of the resume.
		DCGraphicEngine.sharedManager().resume();
		SoundEngine.sharedManager().resumeMusicTrack();
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnResume", this, null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		onPause = true;
		// Observers hear of the pause while the engine is still running.
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnPause", this, null);
		DCGraphicEngine.sharedManager().pause();
		SoundEngine.sharedManager().pauseMusicTrack();
	}

	@Override
	public void onWindowFocusChanged(boolean focus)
	{
		super.onWindowFocusChanged(focus);
		hasFocus = focus;
	}

	/** The shared managers are ended only by the root activity that is still the current one. */
	@Override
	protected void onDestroy()
	{
		// The receiver is registered in every onCreate, so it is always unregistered here.
		unregisterReceiver(mScreenStateReceiver);
		if (mCCMenuView != null)
			NSNotificationCenter.defaultCenter().removeObserver(mCCMenuView);
		// After a restart, a newer root activity holds pRootActivity and still uses the shared
		// managers.
		if (pRootActivity == this)
		{
			SoundEngine.sharedManager().stopMusicTrack();
			// The engine is released only when a surface is attached.
			if (DCGraphicEngine.sharedManager().getCCGLSurfaceView() != null)
				DCGraphicEngine.releaseManager();
			DCProfileManager.shutdown();
			pRootActivity = null;
		}
		super.onDestroy();
	}
}
