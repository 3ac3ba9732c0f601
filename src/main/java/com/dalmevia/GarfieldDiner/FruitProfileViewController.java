/*
 * A profile-selection screen that adds a localized title label once the base view is inflated. It
 * shows the delete confirmation only for a listed profile whose index matches the current
 * selection and that is not the create-profile entry, fading the confirmation in. All three
 * constructors forward directly to the base view.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.profile.ProfileViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.viewanim.actions.AlphaAction;
import com.velvovan.viewanim.actions.AnimViewManager;
import com.bririfen.google.GarfieldsDiner.R;

public class FruitProfileViewController extends ProfileViewController{

	public FruitProfileViewController(Context context) {
		super(context);
	}

	public FruitProfileViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FruitProfileViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void inflateView()
	{
		super.inflateView();
		// The title is looked up only after the base inflation, because the view has to exist
		// before it can be found.
		mTitleLabel = (TextView) Localization.findViewByIdANDLocalize(R.id.ui_profile_change_title, this);
	}

	protected void showDeleteView()
	{
		DCProfile profile=null;

		// Linear search for the entry whose index equals mCurrentSelection; profile is reset to
		// null after each miss, so it stays null when nothing matches.
		for (int i = 0; i < mListView.getCount(); i++) 
		{
			profile = (DCProfile)mListView.getItemAtPosition(i);

			if (profile.index == mCurrentSelection)
			{
				break;
			}
			profile = null;
		}
		// The localized create-profile label is used as a String.matches pattern, and an entry
		// matching it never gets the delete view.
		if (profile!= null && !profile.name.matches(Localization.localizingLabel(getResources().getString(com.velvovan.dcgt.R.string.ui_profile_createprofile))) )
		{
			mDeleteView.setVisibility(View.VISIBLE);
			// The view is detached before being added back, because Android's addView throws if
			// the child already has a parent.
			if (mDeleteView.getParent() != null) 
				removeView(mDeleteView);
			addView(mDeleteView);	
			mDeleteLabel.setText(Localization.localizingLabel(this.getResources().getString(com.velvovan.dcgt.R.string.ui_profile_delete_confirm)));
		
			// The delete view fades from alpha 0 to 1 over 250.
			AnimViewManager.sharedManager().addAnimView(mDeleteView, AlphaAction.action(250, 0.0f, 1.0f));
		}
	 }
	
	protected TextView mTitleLabel;
}
