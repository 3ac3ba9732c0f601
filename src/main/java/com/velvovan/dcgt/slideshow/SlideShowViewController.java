/*
 * Android view that inflates a layout into itself and keeps references to the slide image view and
 * the back, previous, next and play buttons. inflateView builds the views. setPListFile only
 * stores a file name, and loadSlideShow only resets the current slide index to zero. Neither of
 * them reads the file or touches the views.
 */
package com.velvovan.dcgt.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;

public class SlideShowViewController extends StandardViewController {

	String mSlideShowPList;
	int mCurrentSlideIndex;
	String mPlayButtonSelector;
	Object mPlayButtonTarget;
	
	protected ImageView mSlideShowImageView;
	protected Button mPrevButton;
	protected Button mNextButton;
	protected Button mPlayButton;
	protected Button mBackButton;
	
	
	public SlideShowViewController(Context context) {
		super(context);
	}

	public SlideShowViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideShowViewController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateView() {
		final String layoutFile="slideshowviewcontroller";
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout resource comes from GameSetting.AutoLayout for a fixed base name. Passing
		// this as the root attaches the inflated views to this controller, so the findViewById
		// calls below search them.
		inflater.inflate(GameSetting.AutoLayout(layoutFile), this);
		
		// Each id must exist in the inflated layout; if one is missing, findViewById returns null
		// and that field stays null.
		mSlideShowImageView = (ImageView)findViewById(R.id.ui_slideshow_imageview);
		mBackButton = (Button)findViewById(R.id.ui_slideshow_back_button);
		mPrevButton = (Button)findViewById(R.id.ui_slideshow_prev_button);
		mNextButton = (Button)findViewById(R.id.ui_slideshow_next_button);
		mPlayButton = (Button)findViewById(R.id.ui_slideshow_play_button);
	}
	
	public void setPListFile(String filename){
		mSlideShowPList = filename;
	}
	
	public void loadSlideShow(){
		mCurrentSlideIndex = 0;
	}
	
}
