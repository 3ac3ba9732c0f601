/*
 * Extends the inherited stage view controller with this game's screens: it binds extra labels and
 * buttons after inflation, dims the stage with an overlay as the in-game clock moves into evening,
 * and fills and drives the end-of-day report view. Button actions of other objects are wired by
 * reflection, looking up a public method by name on the target and invoking it on click. The pause
 * and purchase views play sounds and show or hide the ad banner through the root controller. Label
 * updates are posted to the UI thread, so callers on other threads can use them. inflateView has
 * to run first, since the other methods use the views it finds.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.sound.SoundEngine;
import com.bririfen.google.GarfieldsDiner.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.types.CGPoint;

public class FruitStageViewController extends StageViewController
{
	
	protected TextView 		iChangeMoneyLabel;
	protected TextView 		iChangeScoreLabel;
	protected View 			iDimFilter;
	
	protected TextView          mReportHappyCustomers;
	protected TextView          mReportSadCustomers;
	protected TextView          mReportTodatScoreLabel;
	protected TextView          mReportTodayMoneyLabel;
	protected TextView          mReportReqScore;
	protected TextView          mReportReqMoney;
	protected ImageView         mReportLevelUpImageView;
	protected Button			mReportViewButton;
	protected Button			mBackButton;
	protected boolean			bWillShowRating;

	protected View				mGameMenuView;

	
	public FruitStageViewController(Context context)
	{
		super(context);
	}

	public FruitStageViewController(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FruitStageViewController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Calls the base inflation first so the layout exists, then caches child views; findViewById
	 * returns null for an id not in the layout, so such a layout fails here with a
	 * NullPointerException at the first setVisibility or setOnClickListener.
	 */
	protected void inflateView()
	{
		super.inflateView();
		iChangeMoneyLabel = (TextView) findViewById(R.id.stageview_change_money_label);
		iChangeScoreLabel = (TextView) findViewById(R.id.stageview_change_score_label);
		iDimFilter = findViewById(R.id.stageview_dim_filter_view);
		
		// The change labels, the dim overlay and the game menu all start hidden until something
		// else makes them visible.
		iChangeMoneyLabel.setVisibility(GONE);
		iChangeScoreLabel.setVisibility(GONE);
		
		mReportHappyCustomers = (TextView) findViewById(R.id.report_happy_customer);
		mReportSadCustomers = (TextView)findViewById(R.id.report_sad_customer);
		mReportTodatScoreLabel = (TextView)findViewById(R.id.report_today_score);
		mReportTodayMoneyLabel = (TextView)findViewById(R.id.report_today_money);
		mReportReqScore = (TextView)findViewById(R.id.report_req_score);
		mReportReqMoney = (TextView)findViewById(R.id.report_req_money);
		mReportViewButton = (Button)findViewById(R.id.stageview_report_button);
		mReportViewButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				iReportViewButtonOnClick();
			}
			
		});
		iDimFilter.setVisibility(GONE);
		
		// The game menu id comes from the library's resource class, not this app's R.
		mGameMenuView = findViewById(com.velvovan.dcgt.R.id.stage_gamemenu_view);
		mGameMenuView.setVisibility(GONE);
	}
	
	/**
	 * Centre of the interface view in its own pixels, with y moved down by 13; for example a
	 * 480x320 view gives (240, 173).
	 */
	public CGPoint getInterfaceCenter()
    {
    	return CGPoint.make(this.mInterfaceView.getWidth()*0.5f, this.mInterfaceView.getHeight()*0.5f+13.f);
    }
	
	@Override
	public void updateGamePointLabel()
	{
		super.updateGamePointLabel();
	}
	
	@Override
	public void setLevel(int alevel)
	{
		// No space is put between the word and the number, so level 3 shows as LEVEL3.
		mLevelLabel.setText( "LEVEL" + Integer.toString(alevel));
	}
	
	/**
	 * Maps the day clock to an overlay alpha: 0 before the night-start fraction, a linear ramp up
	 * to 0.3 until the night-end fraction, then 0.3 held. With animated set, the alpha moves at
	 * most 0.01 per call toward that target, so repeated calls fade it; otherwise it jumps
	 * straight there.
	 */
	public void updateDImFilter(float time, boolean animated)
	{
		// Turns the values 18 and 19, on the same scale as the working-hour constants, into
		// fractions of the working day; for example, if these came out as 0.75 and 0.8, a time
		// fraction of 0.775 gives alpha 0.3*0.025/0.05 = 0.15.
		float fNightStartDuration = (float)(18 - GameSetting.WORKINGHOUR_START)/(GameSetting.WORKINGHOUR_END - GameSetting.WORKINGHOUR_START);
		float fNightEndDuration = (float)(19 - GameSetting.WORKINGHOUR_START)/(GameSetting.WORKINGHOUR_END - GameSetting.WORKINGHOUR_START);
		float fDuration = time/GameSetting.TIME_OF_ONE_DAY;//The duration is according to time 0~1
		float fDeltaAlpha = 0.01f;
		
		float fOldAlpha = 0.0f;
		float fTargetAlpha = 0.0f;
		
		if (fDuration > fNightStartDuration && fDuration < fNightEndDuration)
		{
			fTargetAlpha = 0.3f*(fDuration - fNightStartDuration)/(fNightEndDuration - fNightStartDuration);
		}
		else if (fDuration >= fNightEndDuration)
		{
			fTargetAlpha = 0.3f;
		}
		
		if (animated)
		{
			fOldAlpha = iDimFilter.getAlpha();
			// A gap of 0.01 or less is closed in one step, so the alpha lands exactly on the
			// target rather than stepping past it.
			if (Math.abs(fTargetAlpha - fOldAlpha) > fDeltaAlpha)
			{
				if (fTargetAlpha > fOldAlpha)
				{
					fTargetAlpha = fOldAlpha + fDeltaAlpha;
				}
				else if (fTargetAlpha < fOldAlpha)
				{
					fTargetAlpha = fOldAlpha - fDeltaAlpha;
				}
			}
		}		
		
		iDimFilter.setAlpha(fTargetAlpha);
	}

	@Override
	public void setScore(float fscore)
	{
		// Copied to a final local so the runnable can capture it; the label shows one decimal in
		// the default locale, so 12.34 shows as 12.3.
		final float _fscore = fscore;
		mUIThreadHandler.post(new Runnable()
		{

			@Override
			public void run() 
			{
				mScoreLabel.setText(String.format("%.1f", _fscore));
			}
		});
	}
	
	public void showChangeScore(String _text, CHANGE_STYLE _style)
	{
	}
	
	public void showChangeMoney(String _text, CHANGE_STYLE _style)
	{
	}
	
	@Override
	public void showPauseView(boolean pause)
	{
		// An open report view is closed before the base pause view is shown; the banner appears
		// after it.
		if (mReportView != null)
		{
			hideReportView();
		}
		
		//Click Sound
		SoundEngine.sharedManager().playSoundEffect("purchase.wav");
		super.showPauseView(pause);
		
		showBanner();

	}
	
	@Override
	public void hidePauseView(boolean resume)
	{
		super.hidePauseView(resume);
		hideBanner();
	}
	
	/**
	 * Pause and back buttons swap on the UI thread: enabling shows the pause button and hides and
	 * disables the back button, disabling does the reverse. The back button is looked up again by
	 * id on each call instead of being cached.
	 */
	@Override
	public void setPauseButtonEnabled(boolean enable)
	{
		final boolean fenabled = enable;
		mUIThreadHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mBackButton = (Button) findViewById(com.velvovan.dcgt.R.id.ui_prepare_map_button);
				if (fenabled)
				{	
					mPauseButton.setVisibility(VISIBLE);
					mBackButton = (Button)findViewById(com.velvovan.dcgt.R.id.ui_prepare_map_button);
					mBackButton.setVisibility(View.GONE);
					mBackButton.setEnabled(false);
				}
				else
				{
					mPauseButton.setVisibility(GONE);
					mBackButton = (Button)findViewById(com.velvovan.dcgt.R.id.ui_prepare_map_button);
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setEnabled(true);
				}
				mPauseButton.setEnabled(fenabled);
			}
			
		});
	}
	
	@Override
	public void showPurchaseView()
	{
		//Click Sound
		SoundEngine.sharedManager().playSoundEffect("purchase.wav");
		super.showPurchaseView();
		// Listeners are attached after the base call, so they replace any the base set on these
		// buttons.
		mPurchaseBuyPointButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//Click Sound
				SoundEngine.sharedManager().playSoundEffect("click.wav");
				// The root controller is cast to the activity class; any other root type would
				// throw ClassCastException on this click.
				if (rootViewController != null)
				{
					((GarfieldDinerActivity) rootViewController).showInAppPurchaseView();
				}
			}
			
		});
		
		mPurchaseTransferPointButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				//Click Sound
				SoundEngine.sharedManager().playSoundEffect("click.wav");
				transferPointOnClick(v);
			}
		});
		showBanner();
	}
	
	/**
	 * Resolves selector on the target's class as a public method taking one Object, falling back
	 * to a public no-argument method; if neither exists the failure is logged and no listener is
	 * set. The chosen button then invokes it, passing the clicked view when the method has
	 * parameters.
	 */
	@Override
	public void setPurchaseViewButton(STAGEVIEW_BTN_TYPE type, Object target, String selector)
	{
		Method m = null;
		try
		{
			m = target.getClass().getMethod(selector, new Class[]{Object.class});
		}
		catch (SecurityException e1)
		{
			Log.e("StageViewController", "Failed to find selector method");
			e1.printStackTrace();
		}
		catch (NoSuchMethodException e1)
		{
			try
			{
				m = target.getClass().getMethod(selector, (Class<?>[]) null);
			}
			catch (SecurityException e2)
			{
				Log.e("StageViewController", "Failed to find selector method");
				e2.printStackTrace();
			}
			catch (NoSuchMethodException e2)
			{
				Log.e("StageViewController", "Failed to find selector method");
				e2.printStackTrace();
			}
		}
		
		if (m != null)
		{
			final Method _m = m;
			final Object _o = target;
			
			switch (type)
			{
				case STAGEVIEW_BTN_OK:
					if (mPurchaseOKButton != null)
					{
						mPurchaseOKButton.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								try
								{
									// Passing v fits the one-Object form found first; the null
									// argument array calls the no-argument form.
									if (_m.getParameterTypes() != null && _m.getParameterTypes().length > 0)
									{
										_m.invoke(_o, v);
									}
									else
									{
										_m.invoke(_o, (Object[]) null);
									}
								}
								catch (IllegalArgumentException e)
								{
									// Invocation failures, including exceptions thrown inside the
									// target method and wrapped in InvocationTargetException, are
									// only printed, so the click otherwise does nothing.
									e.printStackTrace();
								}
								catch (IllegalAccessException e)
								{
									e.printStackTrace();
								}
								catch (InvocationTargetException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					break;
				case STAGEVIEW_BTN_CANCEL:
					if (mPurchaseCancelButton != null)
					{
						mPurchaseCancelButton.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								try
								{
									if (_m.getParameterTypes() != null && _m.getParameterTypes().length > 0)
									{
										// The cancel sound plays only after the target method
										// returns, so a throwing target plays no sound.
										_m.invoke(_o, v);
										//Click Sound
										SoundEngine.sharedManager().playSoundEffect("click.wav");
									}
									else
									{
										_m.invoke(_o, (Object[]) null);
										//Click Sound
										SoundEngine.sharedManager().playSoundEffect("click.wav");
									}
								}
								catch (IllegalArgumentException e)
								{
									e.printStackTrace();
								}
								catch (IllegalAccessException e)
								{
									e.printStackTrace();
								}
								catch (InvocationTargetException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					break;
				default:
				{
					// Only the OK and Cancel types are handled here; any other type is logged and
					// left unbound.
					Log.w("StageViewController", "Button type not found");
					break;
				}
						
			}
		}
	}
	
	@Override
	public void showTransferPointView()
	{
		super.showTransferPointView();
		mTransferBuyPetPoints.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Here the click sound plays only when a root controller exists, unlike the
				// purchase buy button, which plays it first.
				if (rootViewController != null)
				{
					//Click Sound
					SoundEngine.sharedManager().playSoundEffect("click.wav");
					((GarfieldDinerActivity) rootViewController).showInAppPurchaseView();
				}
			}
		});
	}
	
	@Override
	public void transferOKOnClick(Object sender)
	{
		// The money sound and animation run only when the base transfer reports success; a failed
		// transfer is silent.
		if (transferGamePointToMoney())
		{
			SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");
			playTransferAnimation();
		}
	}
	
	@Override
	public void transferCancelOnClick(Object sender)
	{
		SoundEngine.sharedManager().playSoundEffect("click.wav");
		hideTransferPointView();
	}
	
	@Override
	public void hidePurchaseView()
	{
		super.hidePurchaseView();
		hideBanner();
	}
	
	@Override
	public void showPrepareView()
	{
		super.showPrepareView();
		
		// Re-bound after the base view is shown so setPrepareViewButton can attach to it; it uses
		// the same id as the back button in setPauseButtonEnabled.
		mMapButton = (Button) findViewById(com.velvovan.dcgt.R.id.ui_prepare_map_button);
	}
	
	/**
	 * Only the one-Object-parameter form is looked up here, with no no-argument fallback; if it is
	 * missing nothing is bound, not even by the base class. Map buttons are bound here, other
	 * types go to the base implementation.
	 */
	@Override
	public void setPrepareViewButton(STAGEVIEW_BTN_TYPE type, Object target, String selector)
	{
		Method m = null;
		try
		{
			m = target.getClass().getMethod(selector, new Class[]{Object.class});
		}
		catch (SecurityException e1)
		{
			Log.e("StageViewController", "Failed to find selector method");
			e1.printStackTrace();
		}
		catch (NoSuchMethodException e1)
		{
			Log.e("StageViewController", "Failed to find selector method");
			e1.printStackTrace();
		}
		
		if (m != null)
		{
			final Method _m = m;
			final Object _o = target;
			
			switch (type)
			{
				case STAGEVIEW_BTN_MAP:
					if (mMapButton != null)
					{
						mMapButton.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								try
								{
									// Always passes the view, matching the single Object
									// parameter.
									_m.invoke(_o, v);
								}
								catch (IllegalArgumentException e)
								{
									e.printStackTrace();
								}
								catch (IllegalAccessException e)
								{
									e.printStackTrace();
								}
								catch (InvocationTargetException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					break;
				default:
					super.setPrepareViewButton(type, target, selector);
					break;
						
			}
		}
	}

	
	public void showReportView()
	{
		showReportView(false);
	}
	
	@Override
	public void showReportView(boolean levelUp)
	{
		// The base view is shown only when there is no report view, it has no animation, or that
		// animation has not started.
		if ((mReportView == null)||
			(mReportView.getAnimation() == null)||
			(!mReportView.getAnimation().hasStarted()))
		{
			super.showReportView(levelUp);
			// Labels are fetched again after the base call so the fields point at the views now in
			// the hierarchy; the level-up icon starts hidden.
			mReportHappyCustomers = (TextView) findViewById(R.id.report_happy_customer);
			mReportSadCustomers = (TextView)findViewById(R.id.report_sad_customer);
			mReportTodatScoreLabel = (TextView)findViewById(R.id.report_today_score);
			mReportTodayMoneyLabel = (TextView)findViewById(R.id.report_today_money);
			mReportReqScore = (TextView)findViewById(R.id.report_req_score);
			mReportReqMoney = (TextView)findViewById(R.id.report_req_money);
			mReportLevelUpImageView = (ImageView)findViewById(R.id.report_lv_up_icon);
			
			mReportLevelUpImageView.setVisibility(GONE);
		}
	}
	
	public void iReportViewButtonOnClick()//Show the report of day
	{
		// Pauses the stage, shows the report and fills it with today's totals; the OK button then
		// resumes through resumeFromReportView.
		mStage.pauseGame();
		showReportView();
		
		boolean noMoreLevel = false;
		// When both thresholds are used up (money at most 0 and score below 0.1), -1 is passed for
		// both, which setReportView shows as "Coming soon".
		if (mStage.getLevelUpMoney() <= 0 && mStage.getLevelUpScore() < 0.1) {
			noMoreLevel = true;
		}
		
		int todayMoney = mStage.todayMoney;
		float todayScore = mStage.todayScore;
		// Normal and perfect users count together as happy; wasted users count as sad.
		int happyCustomer = mStage.todayNormalFacilityUser + mStage.todayPerfectFacilityUser;
		int sadCustomer = mStage.todayWastedFacilityUser;
		
		//Setup the view in the report view
		setReportView(
				todayMoney, 
				todayScore, 
				happyCustomer, 
				sadCustomer, 
				noMoreLevel ? -1 : mStage.getLevelUpMoney(), 
				noMoreLevel ? -1.0f : mStage.getLevelUpScore());
		
		// mReportOKButton comes from the base class and must already be set when this runs.
		mReportOKButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				resumeFromReportView();
			}
			
		});
	}

	public void resumeFromReportView()
	{
		//Resume the game to the stage
		mStage.resumeGame();
		//ask the stageview controller to hide the report view
		hideReportView();
	}
	
	/**
	 * The text is posted to the view's queue, so the labels change later on the UI thread, and the
	 * report fields must still be set when it runs.
	 */
	public void setReportView(int tMoney, float tScore, int happyCustomers ,int sadCustomers ,int nextMoney,float nextScore)
	{
		//Run the Report View
		final int f_tMoney = tMoney;
		final float f_tScore = tScore;
		final int f_happyCustomers = happyCustomers;
		final int f_sadCustomers = sadCustomers;
		final int f_nextMoney = nextMoney;
		final float f_nextScore = nextScore;
		
		
		post(new Runnable(){

			@Override
			public void run()
			{
				// Requirements show only when both are non-negative; for example nextMoney 500
				// with nextScore -1 shows "Coming soon" in both labels.
				if (f_nextMoney >= 0 && f_nextScore >= 0)
				{
					mReportReqMoney.setText(String.format("%d", f_nextMoney));
					mReportReqScore.setText(String.format("%.1f", f_nextScore));
				}
				else
				{
					mReportReqMoney.setText("Coming soon");
					mReportReqScore.setText("Coming soon");
				}
				mReportHappyCustomers.setText(String.format("%d", f_happyCustomers));
				mReportSadCustomers.setText(String.format("%d", f_sadCustomers));
				mReportTodayMoneyLabel.setText(String.format("%d", f_tMoney));
				mReportTodatScoreLabel.setText(String.format("%.1f", f_tScore));
			}
			
		});
	}

	/**
	 * Acts as a toggle, but only when no report animation is running (no view, no animation, or it
	 * has ended). A paused stage is resumed and the report hidden; otherwise the stage pauses,
	 * shows its result and binds the OK button back to this method by name, so the next OK tap
	 * takes the resume branch.
	 */
	@Override
	public void reportOnClick(Object sender)
	{
		if ((mReportView == null)||
				(mReportView.getAnimation() == null)||
				(mReportView.getAnimation().hasEnded()))
		{
			if (mStage.isPausingGame())
			{
				setPauseButtonEnabled(true);
				
				mStage.resumeGame();
				
				//Resume from the report view
				post(new Runnable(){
	
					@Override
					public void run()
					{
						hideReportView();
					}
				});
			}
			else
			{
				mStage.pauseGame();
				
				if (mReportOKButton != null)
				{
					mReportOKButton = null;
				}
				
				mStage.displayResult();
				
				post(new Runnable()
				{
	
					@Override
					public void run()
					{
						setReportViewButton(
								STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK, 
								FruitStageViewController.this, 
								"reportOnClick");
						setPauseButtonEnabled(false);
					}
					
				});
			}
		}
	}
	
	
	@Override
	public void releaseReportView()
	{		
		// Drops this class's report references before the base release; the level-up helpers and
		// setReportView need them, so they must not run until the report is shown again.
		mReportHappyCustomers = null;
		mReportLevelUpImageView = null;
		mReportOKButton = null;
		mReportReqMoney = null;
		mReportReqScore = null;
		mReportSadCustomers = null;
		mReportTodatScoreLabel = null;
		mReportTodayMoneyLabel = null;
		mReportViewButton = null;
		super.releaseReportView();
	}
	
	/**
	 * Its single Object parameter fits the lookup used by the reflective button setters.
	 */
	public void backOnClick(Object sender)
	{
		mStage.quitGame();
	}
	
	public void showBanner()
	{
		// rootViewController must be non-null here, as there is no null check like the one in the
		// click handlers.
		rootViewController.showAdBanner();
	}
	
	public void hideBanner()
	{
		rootViewController.hideAdBanner();
	}
}
