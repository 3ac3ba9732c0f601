/*
 * Builds and runs a full-screen stage where the player buys game points. The constructor fills in
 * image, sound and font settings through overridable hooks, then creates sprites, buttons and
 * labels, and lays them out. It also subscribes to point-change notifications and registers the
 * view with InAppPurchaseManager. Touches on a package button lock the purchase buttons and pick a
 * payment route from the manager's enabled flags. The Muneris route sets a shared callback that
 * unlocks the buttons again and credits the bought points. Package buttons are kept in maps keyed
 * 1..packageCount, and the same key is each button's tag and the package ID passed to the manager.
 */
package com.velvovan.dcgt.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.gamesystem.GameUnit.ScaleType;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;
import muneris.android.core.exception.MunerisException;
import muneris.android.iap.Iap;
import muneris.android.iap.PurchaseCallback;

import org.cocos2d.types.CGPoint;

public class CCInAppPurchase extends CCStageView {

	public int selectingIndex = -1;
	
	public CCButton _buttonBack;
	public CCButton _buttonEarnPP;
	public CCLabel_iPhone _backLabel;
	public CCLabel_iPhone _ppLabel;
	public CCLabel_iPhone _earnPPLabel;
	public CCLabel_iPhone _titleLabel;
	public DCSprite _bg;
	public DCSprite _ppStatus;
	public DCSprite _earnPPIcon;


	/**
	 * Inclusive upper bound of the 1-based package keys used by every package loop;
	 * onConfigureImagePaths resets it, so set it there.
	 */
	public int packageCount = 5;
	public int packageButtonAreaWidth = 400;
	/**
	 * Image path per package key; a key with no entry gets no button. setupButtons reads it right
	 * after onConfigureImagePaths, so entries must exist by then.
	 */
	public HashMap<Integer, String> packageButtonsPath = new HashMap<Integer,String>();

	/**
	 * Buttons actually created, keyed like packageButtonsPath; labels, layout, touch handling and
	 * locking all look them up here and skip absent keys.
	 */
	public HashMap<Integer,CCButton> packageButtons = new HashMap<Integer, CCButton>();

	public String bgPath;
	public String buttonBackPath;
	public String ppStatusPath;
	public String earnPPPath;
	public String earnPPIconPath;
	public String clickSoundPath; 
	public String cancelSoundPath;


	
	protected TextFormat _backLabelFont;
	protected TextFormat _buttonLabelFont;
	protected TextFormat _earnPPLabelFont;
	protected TextFormat _ppLabelFont;
	protected TextFormat _titleLabelFont;

	/**
	 * Android widget shown and hidden by showLoadingScreen and hideLoadingScreen, created once in
	 * the constructor.
	 */
	public Button loadingScreen;
	
	public static boolean isPayPalReady = false;
	public static final boolean paypalIsSandBox = false;
	
	/**
	 * Created lazily by the first Muneris purchase and reused for later ones.
	 */
	public PurchaseCallback _purchaseCallback = null;
	
	public CCInAppPurchase pInAppPurchase;

	static final private int googleCheckout = 0;
	static final private int paypal = 1;
	
	public CCInAppPurchase()
	{
		super();
		// Routes GamePointDidChangeNotification to updatePoints; removeView unregisters it.
		NSNotificationCenter.defaultCenter().addObserver(this, "GamePointDidChangeNotification", "updatePoints", null);
		
		// The hooks must run before setupElements, which reads the paths and fonts they set.
		// Overrides run before any subclass field initializers, so they must not rely on subclass
		// fields.
		onConfigureImagePaths();
		onConfigureSoundPaths();
		//set up elements
		setupElements();
		loadingScreen = new Button(NSObject.sharedActivity);
		pInAppPurchase = this;
		InAppPurchaseManager.sharedManager().setInAppPurchaseView(this);
	}


	/**
	 * Default hook that subclasses override to supply real image paths, package paths and the text
	 * formats looked up by key from TextFormatManager.
	 */
	public void onConfigureImagePaths() 
	{
		packageCount = 5;
		bgPath = "";
		buttonBackPath =  "";
		ppStatusPath = "";
		packageButtonAreaWidth = 400;
		for(int i = 1 ; i <= packageCount ; i++){
			if(i <= 5){
				
			}
		}
		earnPPPath = "";
		earnPPIconPath = "";
		
		//font
		_backLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		_buttonLabelFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		_earnPPLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		_ppLabelFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		_titleLabelFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
	}


	public void onConfigureSoundPaths() 
	{	
		cancelSoundPath = "";
		clickSoundPath = "";
	}

	/**
	 * The order matters: setupInfoLabels reads the content sizes of buttons made by setupButtons,
	 * and setupPositions replaces the placeholder positions both of them set.
	 */
	protected void setupElements()
	{
		//setup Background Sprite
		setupBackgroundSprite();

		//setup UI components
		setupButtons();

		//Setup Label
		setupInfoLabels();

		setupPositions();

	}

	/**
	 * Scales the background to screen height and centres it at XIB x 240 and the screen's centre
	 * height, behind everything at z 1.
	 */
	protected void setupBackgroundSprite() {
		if(bgPath != null){
			_bg = new DCSprite(bgPath);
			_bg.setAnchorPoint(0.5f, 0.5f);
			GameUnit.scale(_bg, ScaleType.SCREEN_HEIGHT_SCALE);
			_bg.setPosition(posFromXIB(240.0f,screenCenter().y));
			addChild(_bg,1);
		}
	}

	/**
	 * Each element is first placed at a placeholder centre that setupPositions later replaces. Z
	 * orders are 2 for back, 3 for the status sprite, i + 4 for packages (5 to 9 when packageCount
	 * is 5) and 5 for the earn button.
	 */
	protected void setupButtons() 
	{
		// Computed once here, so the earn button's visibility reflects offer and network state at
		// construction time only.
		boolean shouldShow  = shouldShowOfferBtn();
		if(buttonBackPath != null){
			//Back button
			_buttonBack = new CCButton(buttonBackPath);
			_buttonBack.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(_buttonBack, false);
			_buttonBack.setPosition(posFromXIB(240.0f,screenCenter().y));
			addChild(_buttonBack,  2 );
		}
		if(ppStatusPath != null){
			//PP display
			_ppStatus = new DCSprite(ppStatusPath);
			_ppStatus.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(_ppStatus, false);
			_ppStatus.setPosition(posFromXIB(240.0f,screenCenter().y));
			addChild(_ppStatus, 3);
		}
		//Create Package Buttons 
		for(int i=1 ;i <= packageCount; i++){

			if(packageButtonsPath.get(new Integer(i)) != null){
				CCButton _button = new CCButton(packageButtonsPath.get(new Integer(i)));
				// The tag is what ccTouchesBegan passes to purchaseOnClick as the package ID.
				_button.setTag(i);
				_button.setAnchorPoint(0.5f, 0.5f);
				willScaleToScreenSize(_button, false);
				_button.setPosition(posFromXIB(240.0f,screenCenter().y));

				addChild(_button, i + 4);
				packageButtons.put(new Integer(i), _button);
			}
		}
		if(earnPPPath != null){
		//earn more pp
			_buttonEarnPP = new CCButton(earnPPPath);
			_buttonEarnPP.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(_buttonEarnPP, false);
			_buttonEarnPP.setPosition(posFromXIB(240.0f,screenCenter().y));
			_buttonEarnPP.setVisible(shouldShow);
			_buttonEarnPP.setButtonEnable(shouldShow);
			addChild(_buttonEarnPP, 5);
		}



	}


	/**
	 * When a font is non-null, the sprite its label attaches to must already exist, since
	 * _buttonBack and _ppStatus are dereferenced here. The earn label is built unconditionally, so
	 * _buttonEarnPP is always required.
	 */
	protected void setupInfoLabels() 

	{

		// Title Text
		if(_titleLabelFont != null){
			_titleLabel = CCLabel_iPhone.makeLabel("BUY POINTS", _titleLabelFont);
			_titleLabel.setAnchorPoint(0.5f, 0.5f);
			// This offset is relative to the back button's size, though the title is added to the
			// view itself; setupPositions moves it afterwards.
			_titleLabel.setPosition(
					_buttonBack.getContentSize().width / 2.0f
					, _buttonBack.getContentSize().height / 2.0f );
			addChild(_titleLabel, 1);
		}

		//back button text
		if(_backLabelFont != null){
			_backLabel = CCLabel_iPhone.makeLabel("Back", _backLabelFont);
			_backLabel.setAnchorPoint(0.5f, 0.5f);
			_buttonBack.setLabel(_backLabel,CGPoint.make(_buttonBack.getContentSize().width / 2.0f, _buttonBack.getContentSize().height / 2.0f));
		}

		//pp info text
		if(_ppLabelFont != null){
			// Shows the current point total; updatePoints refreshes it when points change.
			_ppLabel = CCLabel_iPhone.makeLabel("" + GamePointManager.sharedManager().gamePoint(), _ppLabelFont, false);
			_ppLabel.setAnchorPoint(0.5f, 0.5f);
			_ppLabel.setPosition(_ppStatus.getContentSize().width / 2.0f, _ppStatus.getContentSize().height / 2.0f);
			_ppStatus.addChild(_ppLabel, 1);
		}

		//package button's Label
		for(int i = 1 ; i <= packageCount ; i++ ){
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if(tPackageButton != null){
				// Starts as the package description and is added as the button's first child with
				// z 1 and tag 1; setupPositions relies on it being child 0.
				CCLabel_iPhone _buttonLabel = CCLabel_iPhone.makeLabel(InAppPurchaseManager.sharedManager().getInAppPurchasePackage(new Integer(i).intValue()).desc, _buttonLabelFont);
				_buttonLabel.setAnchorPoint(0.5f, 0.5f);
				_buttonLabel.setPosition(tPackageButton.getContentSize().width / 2.0f,tPackageButton.getContentSize().height / 2.0f);
				tPackageButton.addChild(_buttonLabel, 1,1);
			}
		}
		//Earn more PP
		_earnPPLabel = CCLabel_iPhone.makeLabel("Earn "+InAppPurchaseManager.sharedManager().currency, _earnPPLabelFont);
		_earnPPLabel.setAnchorPoint(0.5f, 0.5f);
		_buttonEarnPP.setLabel(_earnPPLabel, CGPoint.make(_buttonEarnPP.getContentSize().width / 2.0f,_buttonEarnPP.getContentSize().height / 2.0f));
	
	}

	/**
	 * Final layout in XIB coordinates converted by posFromXIB, overriding the placeholder
	 * positions from setupButtons.
	 */
	@Override
	public void setupPositions() 
	{
		//back button
		if(_buttonBack != null)_buttonBack.setPosition(posFromXIB(446.0f, 23.0f));
		// The back label is kept but its text is blanked.
		if(_backLabel != null)_backLabel.setString("");
		//pp display
		if(_ppLabel != null){
		}
		if(_ppStatus != null){
			_ppStatus.setPosition(posFromXIB(90.0f, 28.0f));
		}
		//earn pp button
		if(_buttonEarnPP != null)_buttonEarnPP.setPosition(posFromXIB(242.0f,230.0f));
		//Title label
		if(_titleLabel != null)_titleLabel.setPosition(posFromXIB(242.0f,30.0f));
		//Package button
		for(int i = 1 ; i <= packageCount ; i++ ){
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if(tPackageButton != null){
				// Buttons sit 80 apart on one row: key 1 at x 80, key 3 at x 240, key 5 at x 400.
				tPackageButton.setPosition(posFromXIB( 80 + (i-1) * 80, 131f));
				// Rescales to screen height, replacing the scaling applied by
				// willScaleToScreenSize in setupButtons.
				GameUnit.scale(tPackageButton, ScaleType.SCREEN_HEIGHT_SCALE);
				if(tPackageButton.getChildren().get(0) != null){
					CCLabel_iPhone tLabel = (CCLabel_iPhone) tPackageButton.getChildren().get(0);
					if(tLabel != null){
						// Replaces the description text with the package's points, e.g. "+ 100"
						// for a 100-point package, and drops it to y 10 inside the button.
						tLabel.setString("+ "+ InAppPurchaseManager.sharedManager().getInAppPurchasePackage(new Integer(i)).points);
						tLabel.setPosition(tLabel.getPosition().x, 10);
					}
				}
			}
		}
	}

	/**
	 * The checks are not exclusive, so one touch inside overlapping areas can trigger several
	 * actions. Only visible elements respond, and the event is always passed on to super.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if(_buttonBack != null && _buttonBack.containsTouch(event) && _buttonBack.getVisible()){
			hideView();
		}
		for(int i = 1 ; i <= packageCount ; i++ ){
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if(tPackageButton != null && tPackageButton.containsTouch(event) && tPackageButton.getVisible() ){
				Log.i("iap", "pk"+tPackageButton.getTag());
				purchaseOnClick(tPackageButton.getTag());
			}
		}
		if(_buttonEarnPP != null && _buttonEarnPP.containsTouch(event) && _buttonEarnPP.getVisible()){
			((RootActivity) NSObject.sharedActivity).showOfferWall();
		}
		return super.ccTouchesBegan(event);
	}

	/**
	 * Plays the effect through the shared SoundEngine; sound paths come from
	 * onConfigureSoundPaths.
	 */
	public void playSound(String filename)
	{
		if(filename != ""){
			SoundEngine.sharedManager().playSoundEffect(filename);
		}

	}

	/**
	 * Buttons are locked first and unlocked by the payment route's callbacks. With both Google
	 * Checkout and PayPal enabled, a dialog lets the user choose; otherwise the first enabled flag
	 * among PayPal, Google Checkout, Amazon and Muneris sends the purchase through Muneris.
	 */
	public void purchaseOnClick(final int packageID)
	{	
		lockInAppButtons(true);
		if (InAppPurchaseManager.sharedManager().isGoogleCheckOutEnabled() && InAppPurchaseManager.sharedManager().isPayPalEnabled()){
			if (packageID >= 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
				 // Dialog texts are looked up by resource name at runtime, so these string names
				 // must exist in the app's resources.
				 Context context = NSObject.sharedActivity.getBaseContext();
				builder
				.setTitle(context.getString(context.getResources().getIdentifier("payment_method", "string", context.getPackageName())))
				.setMessage(context.getString(context.getResources().getIdentifier("select_payment_method", "string", context.getPackageName())))
				.setPositiveButton(context.getString(context.getResources().getIdentifier("googlecheckout", "string", context.getPackageName())), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 payByGoogleCheckout(packageID);
					}
				})
				.setNegativeButton(context.getString(context.getResources().getIdentifier("paypal", "string", context.getPackageName())), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payByPayPal(packageID);

					}
				});
				AlertDialog d = builder.create();
				d.show();
			}
		}else if (InAppPurchaseManager.sharedManager().isPayPalEnabled()) {
			payByMuneris(packageID);
		} else if (InAppPurchaseManager.sharedManager().isGoogleCheckOutEnabled()){
			payByMuneris(packageID);
		} else if (InAppPurchaseManager.sharedManager().isAmazonEnabled()){
			payByMuneris(packageID);
		} else if (InAppPurchaseManager.sharedManager().isMunerisEnabled()){
			payByMuneris(packageID);
		}
				
		
	}

	/**
	 * Unlocks the package buttons on the UI thread and logs the chosen package's description as an
	 * analytics event.
	 */
	private void payByGoogleCheckout(final int packageID) {
		
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lockInAppButtons(false);
			}
		});
		
		HashMap<String, String> para = new HashMap<String,String>();
		para.put("Package Selected", String.format("%s",InAppPurchaseManager.sharedManager().getInAppPurchasePackage(packageID).desc));
		Muneris.logEvent("GoogleInApp", para);
		
	}

	
	/**
	 * Starts an Amazon purchase for the package's amazonInAppSKU, then logs the selection with its
	 * description.
	 */
	private void payByAmazon(final int packageID) {
			
		PurchasingManager.initiatePurchaseRequest( InAppPurchaseManager.sharedManager().getInAppPurchasePackage(packageID).amazonInAppSKU);
		
		HashMap<String, String> para = new HashMap<String,String>();
		para.put("Package Selected", String.format("%s",InAppPurchaseManager.sharedManager().getInAppPurchasePackage(packageID).desc));
		Muneris.logEvent("AmazonInApp", para);
		
	}

	/**
	 * Each request adds the shared callback to Muneris and asks Iap for the package ID as a
	 * decimal string, e.g. package 3 becomes "3". The callbacks parse that string back to look the
	 * package up.
	 */
	private void payByMuneris(final int packageID) {
		
		if (_purchaseCallback == null) {
			_purchaseCallback = new PurchaseCallback() {
	
				@Override
				public void onPurchaseFail(String packageId, MunerisException error ) {
					Log.i("inapp", "muneris inApp fails!" +  packageId.toString() + "     " + error);
					lockInAppButtons(false);
					
					String desc = "";
					 
					try {
						// A non-numeric ID falls into the NumberFormatException branch, so the
						// error message is logged instead of the points.
						InAppPurchasePackage selectedPackage = InAppPurchaseManager.sharedManager().getInAppPurchasePackage(Integer.parseInt(packageId));
						if (selectedPackage != null)
							desc = String.format("%s",Integer.toString(selectedPackage.points));
					} catch (NumberFormatException e) {
						// the package ID is not an integer, use the error message instead
						desc = error.getMessage();	
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (desc != "") {
						Map<String,String> para = new HashMap<String,String>();
						// For a 100-point package the value is "100" followed by a space and the
						// currency name.
						para.put("Package Dismissed", desc +  " " +InAppPurchaseManager.sharedManager().getCurrencyName() );
						Muneris.logEvent("MunerisInApp", para);
					}
					
					
				}
	
				@Override
				public void onPurchaseComplete(String packageId) {
					Log.i("inapp", "muneris inApp succeeds!");
					lockInAppButtons(false);
					InAppPurchasePackage selectedPackage = InAppPurchaseManager.sharedManager().getInAppPurchasePackage(Integer.parseInt(packageId));
				
					if (selectedPackage != null) {
						
						
						// Credits the bought points through the manager before logging the
						// purchase event.
						InAppPurchaseManager.sharedManager().gamePointsDidBuy(selectedPackage.points);
						
						Map<String,String> para = new HashMap<String,String>();
						para.put("Package Purchased", String.format("%s", Integer.toString(selectedPackage.points) +  " " + InAppPurchaseManager.sharedManager().getCurrencyName()));
						
						Muneris.logEvent("MunerisInApp", para);
					}

				}
					
				@Override
				public void onPurchaseCancel(String packageId) {
					// A cancel only unlocks the buttons; nothing is logged.
					lockInAppButtons(false);
					Log.i("inapp", "muneris inApp cancel!");
					
				}
	
	
			};
		}
		// Registration and the purchase request are both posted to the UI thread.
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Muneris.addCallback(_purchaseCallback);
				Iap.requestPurchase(Integer.toString(packageID), NSObject.sharedActivity);
			}
		});
	}

	/**
	 * Records the PayPal choice as an analytics event carrying the package description.
	 */
	private void payByPayPal(final int packageID) {
		
		HashMap<String, String> para = new HashMap<String,String>();
		para.put("Package Selected", String.format("%s",InAppPurchaseManager.sharedManager().getInAppPurchasePackage(packageID).desc));
		Muneris.logEvent("PayPalInApp", para);
	}

	/**
	 * Acts only when PayPal is enabled and ignores requestCode. RESULT_OK, RESULT_CANCELED and
	 * result code 2 each end the payment and hide the loading screen; any other code leaves it
	 * shown.
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data) {

		if(InAppPurchaseManager.sharedManager().isPayPalEnabled()){
			boolean endPayment = false;
			switch (resultCode) {
			case Activity.RESULT_OK:
				data.getStringExtra("com.paypal.android.PAY_KEY");
				endPayment = true;
				break;
			case Activity.RESULT_CANCELED:
				endPayment = true;
				break;
			// Treated as the failure case: the PayPal error ID and message are logged and a retry
			// message is shown.
			case 2:
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				Log.w("PayPal", "errorID:"+errorID+" "+errorMessage);
				showErrorDialog("Error occurred when connecting with PayPal. Please try again later.");
				endPayment = true;
				break;
			}
			if (endPayment)
				hideLoadingScreen();
		}
	}

	/**
	 * Touches an Android View, so it must run on the UI thread.
	 */
	public void showLoadingScreen(String msg)
	{	
		((RootActivity) NSObject.sharedActivity).setBackButtonEnable(true);
		loadingScreen.setVisibility(View.VISIBLE);
		loadingScreen.setText(msg);
	}
	public void hideLoadingScreen() 
	{
		Log.i("Purchase","hideLoadingScreen");
		((RootActivity) NSObject.sharedActivity).setBackButtonEnable(true);
		loadingScreen.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Posts to the UI thread, so it may be called from other threads. The title comes from the
	 * connection_failure string resource, and OK just dismisses the dialog.
	 */
	public void showErrorDialog(final String msg)
	{
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
				Context context = NSObject.sharedActivity.getBaseContext();
				  builder.setTitle(context.getString(context.getResources().getIdentifier("connection_failure", "string", context.getPackageName())))
				  .setMessage(msg)
				  .setPositiveButton("OK",null);
				  AlertDialog d = builder.create();
				  d.show();
			}
			});
	}

	/**
	 * Stops running actions first so a running transition doesn't overlap the slide-in from the
	 * left.
	 */
	@Override
	public void showView() {
        if (this != null )
        {
            stopAllActions();
            CCSlideAppear(this,null,"left");
        }
	}

	@Override
	public void hideView() {
        if (this != null )
        {
            stopAllActions();
            CCSlideDisappear();
        }
	}
	
	/**
	 * Besides calling super, this undoes the constructor's notification registration and
	 * re-enables the activity's back button.
	 */
	@Override
	public void removeView() {
        NSObject.sharedActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (InAppPurchaseManager.sharedManager().isGoogleCheckOutEnabled()) {
            	}
            
            }
        });
		
		((RootActivity) NSObject.sharedActivity).setBackButtonEnable(true);
        NSNotificationCenter.defaultCenter().removeObserver(this);
        super.removeView();
	}
	
	/**
	 * Enables touch input for this view, which ccTouchesBegan depends on.
	 */
	public void didAppear()
	{
		Log.i("CCInAppPurchase","didAppear");
	    setIsTouchEnabled(true);
	}
	
	/**
	 * Called through the notification registered in the constructor; re-reads the total from
	 * GamePointManager.
	 */
	public void updatePoints()
	{
		if(_ppLabel != null){
			_ppLabel.setString(""+GamePointManager.sharedManager().gamePoint());
		}
	}

	/**
	 * True only when the root activity reports a Muneris offer and Utilities reports an internet
	 * connection; the result is also logged.
	 */
	public boolean shouldShowOfferBtn() 
	{
		Log.i("inapp", "should show earn btn :" + (((RootActivity) NSObject.sharedActivity).hasMunerisOffer() && Utilities.haveInternetConnection()));
		return (((RootActivity) NSObject.sharedActivity).hasMunerisOffer() && Utilities.haveInternetConnection() ? true : false );
	}

	public void unlockButtons() 
	{

		lockInAppButtons(false);
	}

	/**
	 * Toggles every package button and the earn button; the back button is never locked. Unlocking
	 * also enables an earn button hidden at setup, but ccTouchesBegan ignores invisible buttons.
	 */
	public void lockInAppButtons(boolean lock) 
	{
		for(int i = 1 ; i <= packageCount ; i++ ){
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if(tPackageButton != null){
				tPackageButton.setButtonEnable(!lock);
			}
		}
		if(_buttonEarnPP != null){
			_buttonEarnPP.setButtonEnable((lock ? false : true ));
		}


	}

}
