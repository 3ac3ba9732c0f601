/*
 * Shows a scrollable stage map built from StageDNA.plist, with each stage enabled or locked as
 * PrettyManager reports. inflateView builds the layout, hooks up the close button and schedules
 * loadMap on the UI handler. loadMap sizes the background, then builds a small layout for each
 * stage: button, label backdrop, label and, when locked, a lock icon. It posts each one into the
 * scroll content. stageOnClick, backOnClick, getLabelResource and getLockResource are the
 * overridable hooks; the base versions only log, return 0 or change the program state.
 */
package com.velvovan.dcgt.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

import java.io.IOException;
import java.util.Iterator;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class MapViewController extends StandardViewController {

	/**
	 * Bitmap of the background image, or null when the ImageView has no drawable. loadMap uses its
	 * size in preference to the view's size.
	 */
	protected Bitmap mMapBG_Bitmap;
	protected ScrollView mMapScrollView;
	protected RelativeLayout mMapScrollContent;
	protected ImageView mMapBG;
	protected Button mCloseButton;
	/**
	 * Created in inflateView on the calling thread's looper; loadMap and every map point are
	 * posted through it.
	 */
	protected Handler mUIThreadHandler;
	
	public MapViewController(Context context) {
		super(context);
	}

	public MapViewController(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
	
	public MapViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void inflateView() {

		mUIThreadHandler = new Handler();
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(GameSetting.getLayoutByName("mapviewcontroller"), this);

		mMapScrollView = (ScrollView) findViewById(R.id.ui_mapview_scroll);
		mMapScrollContent = (RelativeLayout) findViewById(R.id.ui_mapview_content);
		mMapBG = (ImageView) findViewById(R.id.ui_mapview_bg);
		
		if (mMapBG.getDrawable() != null)
			mMapBG_Bitmap = ((BitmapDrawable) mMapBG.getDrawable()).getBitmap();
		
		mCloseButton = (Button) findViewById(R.id.ui_mapview_close_button);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backOnClick(v);
			}
		});

		// Posted so that loadMap runs in a later message rather than during inflation. Without a
		// bitmap, loadMap reads the view's width and height, which are 0 before layout.
		mUIThreadHandler.postDelayed(new Runnable() {	
			@Override
			public void run() {		
				loadMap();
			}
		}, 1);
	}
	
	/**
	 * Example: an 800x1200 bitmap on a 1024x600 screen gives bgSize 1024x1200. The background is
	 * still laid out 1024 wide and only 600 tall, because its height comes from screenSize.
	 */
	protected void loadMap() {

		CGSize bgSize = CGSize.zero();
		CGSize screenSize = GameUnit.getDeviceScreenSize();
		CGSize imgScale = GameUnit.getImageScale();
		
		if (mMapBG_Bitmap != null) {
			bgSize.width = mMapBG_Bitmap.getWidth();
			bgSize.height = mMapBG_Bitmap.getHeight();
		} else {
			bgSize.width = mMapBG.getWidth();
			bgSize.height = mMapBG.getHeight();
		}

		if (bgSize.width < screenSize.width)
			bgSize.width = screenSize.width;

		if (bgSize.height < screenSize.height)
			bgSize.height = screenSize.height;

		
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams((int)bgSize.width, (int)screenSize.height);
		
		mMapBG.setLayoutParams(lp);
		
		// DNADict maps stage IDs, stored as decimal strings, to dictionaries with img, name, x and
		// y. A key that doesn't parse as an int throws NumberFormatException.
		NSDictionary mapDict = PrettyManager.sharedManager().getDNADict("StageDNA.plist");
		NSDictionary stagesDict = (NSDictionary) mapDict.objectForKey("DNADict");
	
		Iterator<Object> iterator = stagesDict.iterator();
		while (iterator.hasNext()) {
	
			
			final RelativeLayout tMapPoint = new RelativeLayout(this.getContext());
			final Button tButton = new Button(this.getContext());
			final TextView tLabel = new TextView(this.getContext());
			final ImageView tLabelBG = new ImageView(this.getContext());
			final ImageView tLockIco = new ImageView(this.getContext());			
			
			String key = (String) iterator.next();
			NSDictionary stageDict = (NSDictionary) stagesDict.objectForKey(key);
			int dnaID = Integer.parseInt(key);
			boolean enable= PrettyManager.sharedManager().isStageUnlocked(dnaID);
			
			String btnImgPath = GameSetting.getAssetPath("image", (String) stageDict.objectForKey("img"));
			
			BitmapDrawable btnDrawable = null;
			
			try {
				btnDrawable = new BitmapDrawable(getResources(), getContext().getAssets().open(btnImgPath));
				btnDrawable.setGravity(Gravity.CENTER|Gravity.FILL);
				tButton.setBackgroundDrawable(btnDrawable);
			} catch (IOException e) {
				Log.e("MapViewController", "Missing stage icon:" + btnImgPath);
				e.printStackTrace();
			}

			// A stage whose icon can't be opened ends the whole loop, so no stage after it in
			// iteration order gets a map point.
			if (btnDrawable == null) {
				break;
			}
			
			tLockIco.setImageResource(getLockResource());
			tLabel.setTextSize(16);
			tLabel.setTextColor(Color.WHITE);
			tLabel.setText((CharSequence)stageDict.objectForKey("name"));
			tLabelBG.setImageResource(getLabelResource());
			// The same fixed id goes on every label backdrop. The label's ALIGN rules target it,
			// and it is unique within each map-point layout.
			tLabelBG.setId(24589);
			
			// Tag and id both hold the stage ID: stageOnClick logs the tag, and the backdrop's
			// BELOW rule refers to the id.
			tButton.setTag(Integer.parseInt(key));
			tButton.setId(Integer.parseInt(key));
			tButton.setEnabled(enable);

			RelativeLayout.LayoutParams mappt_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			
			// The button is sized from the icon's pixels times the image scale. A 100x80 icon at
			// scale 1.5 gives 150x120, and the lock at 0.6 of that gives 90x72.
			RelativeLayout.LayoutParams btn_lp = new RelativeLayout.LayoutParams(
					(int)(btnDrawable.getBitmap().getWidth()*imgScale.width),
					(int)(btnDrawable.getBitmap().getHeight()*imgScale.height)
					);

			RelativeLayout.LayoutParams label_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			
			RelativeLayout.LayoutParams labelbg_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			
			RelativeLayout.LayoutParams lock_lp = new RelativeLayout.LayoutParams(
					(int)(btnDrawable.getBitmap().getWidth()*imgScale.width*0.6f),
					(int)(btnDrawable.getBitmap().getHeight()*imgScale.height*0.6f)
					);
			
			// Each point is pinned to the background's top-left corner. The stage's x and y,
			// converted by GameUnit.relativePixelFromUnit, become its left and top margins.
			mappt_lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.ui_mapview_bg);
			mappt_lp.addRule(RelativeLayout.ALIGN_TOP, R.id.ui_mapview_bg);
			
			CGPoint dstpt = GameUnit.relativePixelFromUnit( CGPoint.make( ((NSNumber)stageDict.objectForKey("x")).intValue(),  ((NSNumber)stageDict.objectForKey("y")).intValue()));
			
			mappt_lp.setMargins((int)dstpt.x,(int) dstpt.y, 0, 0);
			
			labelbg_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			labelbg_lp.addRule(RelativeLayout.BELOW, tButton.getId());
			// The negative top margin pulls the backdrop up 20 px, so it overlaps the bottom of
			// the button.
			labelbg_lp.setMargins(0, -20, 0, 0);
			
			label_lp.addRule(RelativeLayout.ALIGN_BOTTOM, 24589);
			label_lp.addRule(RelativeLayout.ALIGN_LEFT, 24589);
			// Puts the text 40 px in from the backdrop's left edge and 4 px above its bottom.
			label_lp.setMargins(40, 0, 0, 4);
			
			lock_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			tMapPoint.addView(tButton, btn_lp);
			tMapPoint.addView(tLabelBG, labelbg_lp);
			tMapPoint.addView(tLabel, label_lp);
			// A locked stage gets a disabled button and the lock icon centred over it.
			if (!enable)
				tMapPoint.addView(tLockIco, lock_lp);

			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stageOnClick(v);

				}
			});

			// Each point is added in its own posted message rather than during the loop. The final
			// locals and mappt_lp are fresh in each pass, so every post keeps its own views and
			// margins.
			mUIThreadHandler.post(new Runnable() {
				public void run() {
					mMapScrollContent.addView(tMapPoint, mappt_lp);
				}
			});

		}
	}

	protected int getLabelResource() {
		return 0;
	}

	protected int getLockResource() {
		return 0;
	}

	/**
	 * Only enabled stage buttons reach this. The base version plays the click sound and logs the
	 * stage ID from the tag.
	 */
	protected void stageOnClick(View sender) {
		playClickSound();	
		Log.d("MapViewController", "click stage " + sender.getTag());
	}

	protected void loadStageView(){
		// app specific 
	}
	
	/**
	 * Returns to the main menu through rootViewController. If no root controller is set, only the
	 * click sound plays.
	 */
	protected void backOnClick(View v) {
		
		playClickSound();
		
		if (rootViewController != null)
		{
			rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
		}
	}	
}
