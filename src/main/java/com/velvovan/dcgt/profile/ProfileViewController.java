/*
 * Shows the list of saved game profiles and lets the player create, rename, delete or pick the
 * active one. inflateView must run first, on the UI thread: it builds the views, wires the buttons
 * and fills ProfileListAdapter with the stored profiles plus a trailing "create profile"
 * placeholder row. The selection lives in mCurrentSelection as a profile index, so every action
 * re-scans the list to find the matching DCProfile before acting on it. Renaming runs in a modal
 * AlertDialog, deletion through an overlay that is attached and detached on demand, and selecting
 * a profile saves it as current and finishes the hosting Activity.
 */
package com.velvovan.dcgt.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;
import com.velvovan.viewanim.actions.AlphaAction;
import com.velvovan.viewanim.actions.AnimViewManager;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * @ingroup Profile
 * @brief ProfileというViewコントローラーのクラス
 *
 *ProfileViewControllerはUIを表示するViewコントローラです
 */
public class ProfileViewController extends StandardViewController
{
  /**
   * Delete confirmation overlay; it is detached from the hierarchy in inflateView and only
   * attached again by showDeleteView.
   */
  protected ViewGroup mDeleteView;
  protected ListView mListView;
  protected ProfileListAdapter mAdapter;
  protected TextView mDeleteLabel;
  protected Button mRenameButton;
  protected Button mDeleteButton;
  protected Button mSelectButton;
  protected EditText mRenameTextField;
  protected Button mDeleteConfirmButton;
  protected Button mDeleteCancelButton;
  protected View mRenameView;
  protected View mFocusSink;
  protected Handler mUIThreadHandler;
  /**
   * While false, row clicks are ignored; createProfile clears it and the rename dialog's OK or
   * Enter handlers set it again.
   */
  protected boolean mListViewActive;
  /**
   * Holds DCProfile.index of the selected profile, not a list position, so it stays valid when
   * reload reorders the rows.
   */
  protected int mCurrentSelection;
  
  /**
	 * @brief ビューをインスタンス化のコンストラクタ
	 * 
	 * @param context Activityなど
	 */
  public ProfileViewController(Context context)
  {
    super(context);
  }
  
  /**
	 * @brief ビューをインスタンス化のコンストラクタ
	 * 
	 * @param context Activityなど
	 * @param attrs Viewのアトリビュート
	 */
  public ProfileViewController(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
	 * @brief ビューをインスタンス化のコンストラクタ
	 * 
	 * @param context Activityなど
	 * @param attrs Viewのアトリビュート
	 * @param defStyle 表示するViewのStyle
	 */
  public ProfileViewController(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  /**
	 * @brief ビューを表示する
	 */
  public void inflateView()
  {
    mListViewActive = true;
    
    // Bound to the thread that calls inflateView; createProfile posts through it to get back from
    // its Timer thread onto the UI thread.
    mUIThreadHandler = new Handler();
    LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layoutInflater.inflate(GameSetting.AutoLayout("profileviewcontroller"), this);
    mDeleteView = (ViewGroup)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_deleteview", "id", NSObject.sharedActivity.getPackageName()), this);
    
    mListView = (ListView)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_listview", "id", NSObject.sharedActivity.getPackageName()), this);
    mDeleteLabel = (TextView)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_delete_label", "id", NSObject.sharedActivity.getPackageName()), this);
    mRenameButton = (Button)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_rename_button", "id", NSObject.sharedActivity.getPackageName()), this);
    mDeleteButton = (Button)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_delete_button", "id", NSObject.sharedActivity.getPackageName()), this);
    mSelectButton = (Button)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_select_button", "id", NSObject.sharedActivity.getPackageName()), this); 
    mDeleteConfirmButton = (Button)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_erase_button", "id", NSObject.sharedActivity.getPackageName()), this);
    mDeleteCancelButton = (Button)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_cancel_button", "id", NSObject.sharedActivity.getPackageName()), this);
    mFocusSink = Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_focus_sink", "id", NSObject.sharedActivity.getPackageName()), this);
    
    // Making the overlay clickable lets it take the touches itself once attached, so they do not
    // reach the list underneath.
    mDeleteView.setClickable(true);
    ((ViewGroup)mDeleteView.getParent()).removeView(mDeleteView);
    
    mAdapter = new ProfileListAdapter(this.getContext());
    mListView.setAdapter(mAdapter);
    
    // Starts with the manager's current profile selected, so the row highlight and button states
    // match it on first display.
    mCurrentSelection = DCProfileManager.sharedManager().getCurrentProfileIndex();
     
    
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
     {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
        {
          // Clicks while a new profile waits for its rename dialog are dropped, so the selection
          // cannot move before the dialog opens.
          if(mListViewActive == true)
          {   
            playClickSound();
            // Resets the background of the rows now on screen only, since getChildCount covers
            // visible children; getView sets the highlight again for recycled rows.
            for(int i =0 ; i < mListView.getChildCount();i++)
            {
              mListView.getChildAt(i).setBackgroundDrawable(getContext().getResources().getDrawable(GameSetting.getDrawableByName("profilecellselector")));
            }
            // The placeholder row is recognised by its shown text matching the localized "create
            // profile" label, not by its position.
            if(((TextView)view.findViewById(GameSetting.getIdentifier("ui_profilecell_name", "id", NSObject.sharedActivity.getPackageName()))).getText().toString().equals(Localization.localizingLabel(ProfileViewController.this.getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile","string",NSObject.sharedActivity.getPackageName())))))
            {
              ProfileViewController.this.createProfile();
            } 
            // Runs after createProfile as well, so pos is resolved against the reloaded list and
            // the selection moves to whichever profile now sits at that row.
            DCProfile profile = (DCProfile)mListView.getItemAtPosition(pos);
            if (profile != null)
            {
              mCurrentSelection = profile.index;
              System.out.println(String.format("profile cell on click : %d",profile.index));
              view.setSelected(true);
              ProfileViewController.this.updateTableInterface();
            }
          }
        }
      });
    
    // Sets the first button states from the starting selection before the user touches anything.
    updateTableInterface();

    InputFilter[] filters = new InputFilter[1];
    // The length filter is only installed when a subclass returns a positive limit and the text
    // field already exists; with the base limit of -1 it is skipped.
    if (profileNameLengthLimit() > 0 && mRenameTextField != null)
    {
      filters[0] = new InputFilter.LengthFilter(profileNameLengthLimit());
      mRenameTextField.setFilters(filters);
    }
    
    mRenameButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProfileViewController.this.renameOnClick();
      }
    });
    
    mDeleteButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProfileViewController.this.deleteOnClick();
      }
    });
    
    mSelectButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProfileViewController.this.selectOnClick();
      }
    });
    
    mDeleteConfirmButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProfileViewController.this.deleteConfirmOnClick();
      }
    });
    
    mDeleteCancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProfileViewController.this.deleteCancelOnClick();
      }
    });

    // Posted so it runs after layout, when getWidth is no longer zero; the text shrinks to fit 70%
    // of the button width, at most 10 units below its current size.
    post(new Runnable() {
      public void run() { 
        Utilities.shrinkTextToFit(mRenameButton.getWidth() * 0.7f, mRenameButton, mRenameButton.getTextSize(), mRenameButton.getTextSize()-10);
      }
    });
  }
  
  /**
   * Enables rename, delete and select only when mCurrentSelection matches a listed profile whose
   * name is not empty. For example, with mCurrentSelection at -1 the search is skipped, profile
   * stays null and all three buttons are disabled.
   */
  protected void updateTableInterface()
  {
    DCProfile profile = null;
    if (mCurrentSelection >= 0)
    {
      for(int i = 0 ; i < mListView.getCount() ; i++)
      {
        profile = (DCProfile)mListView.getItemAtPosition(i);
        // Assumes each list item is a non-null DCProfile; profile is reset to null on each miss so
        // it stays null when nothing matches.
        if (profile.index == mCurrentSelection)
          break;
        profile = null;
      }
    }
    boolean enabled = (profile == null || profile.name.equals("")) ? false : true;
    mRenameButton.setEnabled(enabled);
    mDeleteButton.setEnabled(enabled);
    mSelectButton.setEnabled(enabled);
  }
  
  /**
   * Adds a new profile, saves, reloads the list and scrolls to it, then locks the list and the
   * select button until the rename dialog is confirmed.
   */
  protected void createProfile()
  {
    playClickSound();
    DCProfile profile = DCProfileManager.sharedManager().createProfile();
    profile.dict();
    DCProfileManager.sharedManager().saveAllProfiles();
    mAdapter.reload();
    mListView.setSelection(mAdapter.getPosition(profile));
    updateTableInterface();
    mListViewActive = false;
    mSelectButton.setEnabled(false);
    // The 200 ms delay and the post run startRename only after the current click handler has
    // finished and updated mCurrentSelection; TimerTask runs on the timer thread, so the dialog
    // must be posted to the UI thread.
    Timer t = new Timer();
    t.schedule(new TimerTask(){
      public void run()
      { 
        mUIThreadHandler.post(new Runnable(){
        public void run()
        {
          startRename();
        }
      });
      }
    }, 200);
    
  }
  
  /**
   * Opens a modal dialog for naming the selected profile, pre-filled with its current name. OK and
   * Enter commit with the same steps, and the dialog cannot be closed any other way.
   */
  protected void startRename()
  {
	  DCProfile profile = null;
    for(int i = 0 ; i < mListView.getCount() ; i++)
    {
      profile = (DCProfile)mListView.getItemAtPosition(i);
      if (profile.index == mCurrentSelection)
          break;
      profile = null;
    }

     
      if (profile != null)
      {
        profile.dict();
        // String.matches treats the localized label as a regular expression that must match the
        // whole name; a matching name means the placeholder row, which cannot be renamed.
        if(!(profile.name.matches(Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile","string",NSObject.sharedActivity.getPackageName()))))))
        {
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
                  LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  mRenameView = layoutInflater.inflate(GameSetting.AutoLayout("profile_dialog"), null);

                  mRenameTextField =(EditText)  Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profile_edit_text", "id", NSObject.sharedActivity.getPackageName()), mRenameView);

                  InputFilter[] FilterArray = new InputFilter[1];
                  // This dialog always caps names at 14 characters, whatever
                  // profileNameLengthLimit returns.
                  FilterArray[0] = new InputFilter.LengthFilter(14);
                  mRenameTextField.setFilters(FilterArray);
                  mRenameTextField.setText(profile.name);
                  // Selecting all text on focus lets typing replace the old name instead of adding
                  // to it.
                  mRenameTextField.setSelectAllOnFocus(true);

                  AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                  builder.setMessage(Localization.localizingLabel(this.getContext().getString(GameSetting.getIdentifier("ui_entername_enternewname","string",NSObject.sharedActivity.getPackageName()))))
                         .setCancelable(false)
                         .setPositiveButton("OK", new DialogInterface.OnClickListener()
                  {
                      public void onClick(DialogInterface dialog, int id)
                      {   
                           // Unlocks the list for every outcome, including an empty entry.
                           mListViewActive = true;
                           String userName = mRenameTextField.getText().toString();
                           DCProfile profile = null;

                           // The profile is looked up again because the list may have been
                           // reloaded since the dialog opened.
                           for(int i = 0 ; i < mListView.getCount() ; i++)
                           {
                             profile = (DCProfile)mListView.getItemAtPosition(i);
                             if (profile.index == mCurrentSelection)
                               break;
                             profile = null;
                           }
                          if (profile != null)
                          {
                            // An empty entry keeps the old name and shows a warning. If the
                            // profile never had a name, as for a newly created one, it is removed
                            // instead, so abandoning the dialog leaves no blank profile behind.
                            if(userName.length() == 0)
                            {
                                Toast lengthWarning = Toast.makeText(getContext(), Localization.localizingLabel(getContext().getString(GameSetting.getIdentifier("ui_entername_emptyname","string",NSObject.sharedActivity.getPackageName()))), 1000);
                                lengthWarning.show();
                                if(profile.name.length() == 0)
                                {
                                  DCProfileManager.sharedManager().removeProfile(profile);
                                  mAdapter.reload();
                                }

                                dialog.dismiss();
                            }                
                            else
                            {
                                profile.name = userName;
                                profile.setLastUpdatedDateNow();
                                DCProfileManager.sharedManager().saveAllProfiles();
                                // Other parts of the game are told about the change only when the
                                // renamed profile is the active one.
                                if (profile != null && profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
                                  DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification(); 
                                mAdapter.reload();
                                updateTableInterface();
                                dialog.dismiss();
                            }

                          } 
                      }
                  });  
                  builder.setView(mRenameView);
                  builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
                {
                  // Enter repeats the OK handler's steps so the keyboard can commit the name;
                  // returning false lets the dialog go on handling the key.
                  public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
                  {
                      
                      // Only the key-down event commits, so one press does not commit twice on
                      // key-up.
                      if (event.getAction() == KeyEvent.ACTION_DOWN) 
                      {      
                          if (keyCode == KeyEvent.KEYCODE_ENTER) // Enter key pressed
                          {
                             mListViewActive = true;
                             String userName = mRenameTextField.getText().toString();
                             DCProfile profile = null;
                       
                             for(int i = 0 ; i < mListView.getCount() ; i++)
                             {
                               profile = (DCProfile)mListView.getItemAtPosition(i);
                               if (profile.index == mCurrentSelection)
                                 break;
                               profile = null;
                             }
                             if (profile != null)
                             {
                               if(userName.length() == 0)
                               {
                                   Toast lengthWarning = Toast.makeText(getContext(), Localization.localizingLabel(getContext().getString(GameSetting.getIdentifier("ui_entername_emptyname","string",NSObject.sharedActivity.getPackageName()))), 1000);
                                   lengthWarning.show();
                                   if(profile.name.length() == 0)
                                   {
                                     DCProfileManager.sharedManager().removeProfile(profile);
                                     mAdapter.reload();
                                   }
                                   
                                   dialog.dismiss();
                                   return false;
                               }                
                               else
                               {
                                   profile.name = userName;
                                   profile.setLastUpdatedDateNow();
                                   DCProfileManager.sharedManager().saveAllProfiles();
                                   if (profile != null && profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
                                     DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification(); 
                                   mAdapter.reload();
                                   updateTableInterface();
                                   dialog.dismiss();
                               }
                             }
                             return false;
                          }
                    }
                      return false;
                  }
                      
                });
            AlertDialog alert = builder.create();
            alert.show();
          }
        }
  }
  
  /**
   * Stores the text field's content as the selected profile's name, saves, and notifies when it is
   * the active profile. Then it hides the soft keyboard, moves focus to mFocusSink so the field
   * lets go of input, and takes mRenameView off this view.
   */
  protected void endRename()
  {
	  DCProfile profile = null;
    for(int i = 0 ; i < mListView.getCount() ; i++)
    {
      profile = (DCProfile)mListView.getItemAtPosition(i);
      if (profile.index == mCurrentSelection)
          break;
      profile = null;
    }
    if (profile != null)
    {
      profile.name = mRenameTextField.getText().toString();
      profile.setLastUpdatedDateNow();
      DCProfileManager.sharedManager().saveAllProfiles();
      if (profile != null && profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
        DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification();
      InputMethodManager mgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
      mFocusSink.requestFocus();
      // Starts a 250 ms fade from opacity 1.0 to 0.0 on the rename view just before it is removed.
      AnimViewManager.sharedManager().addAnimView(mRenameView, AlphaAction.action(250, 1.0f, 0.0f));
      mAdapter.reload(); 
      this.removeView(mRenameView);
      updateTableInterface();
    }   
  }
  
  /**
   * Hook for subclasses; a value of zero or less means no extra name length filter is set in
   * inflateView. The base returns -1.
   */
  protected int profileNameLengthLimit()
  {
    return -1;
  }
  
  /**
   * Shows the delete overlay for the selected profile, unless it is the placeholder row, with the
   * label formatted from the profile name.
   */
  protected void showDeleteView()
  {
	  DCProfile profile = null;
    for(int i = 0 ; i < mListView.getCount() ; i++)
    {
      profile = (DCProfile)mListView.getItemAtPosition(i);
      if (profile.index == mCurrentSelection)
          break;
      profile = null;
    }
    if (profile != null)
    {
      if(!(profile.name.matches(Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile","string",NSObject.sharedActivity.getPackageName()))))))
      {
        mDeleteView.setVisibility(View.VISIBLE);
        // A view with a parent cannot be added again, so any earlier attachment is removed before
        // addView.
        if (mDeleteView.getParent() != null)
          this.removeView(mDeleteView);
        this.addView(mDeleteView);
        mDeleteLabel.setText(Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_delete_format","string",NSObject.sharedActivity.getPackageName()),profile.name)));
        // Fades the overlay in from 0.0 to 1.0 opacity over 250 ms.
        AnimViewManager.sharedManager().addAnimView(mDeleteView, AlphaAction.action(250, 0.0f, 1.0f));
      }
    }
  }

  /**
   * Detaches the overlay at once without a fade; calling it when the overlay is already detached
   * does nothing.
   */
  protected void hideDeleteView()
  {
    if (mDeleteView.getParent() != null)
      this.removeView(mDeleteView); 
  }
  
  protected void renameOnClick()
  {
    playClickSound();
    startRename();
  }
  
  protected void deleteOnClick()
  {
    playClickSound();
    showDeleteView();
  }
  
  /**
   * Checks isEnabled so the handler does nothing unless updateTableInterface found a named profile
   * selected.
   */
  protected void selectOnClick()
  {
    if (mSelectButton.isEnabled())
    {
      playClickSound();
      DCProfile profile = null;
      for(int i = 0 ; i < mListView.getCount() ; i++)
      {
        profile = (DCProfile)mListView.getItemAtPosition(i);
        if (profile.index == mCurrentSelection)
            break;
        profile = null;
      }
      if (profile != null)
      {
        // Updating the last-used date changes this profile's place in the list, which is sorted by
        // that date.
        profile.setLastUpdatedDateNow();
        DCProfileManager.sharedManager().saveAllProfiles();
        DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
        Context c = this.getContext();
        // Picking a profile closes the screen only when the view is hosted directly by an
        // Activity.
        if (c instanceof Activity)
          ((Activity)c).finish();
      }
    }
  }
  
 /**
  * Leaves the screen without changing the active profile; it only finishes when the context is an
  * Activity.
  */
 protected void closeOnClick()
  {
    playClickSound();
    Context c = this.getContext();
    if (c instanceof Activity)
      ((Activity)c).finish();
  }
  
 /**
  * Deletes the selected profile after confirmation and closes the overlay either way.
  */
 protected void deleteConfirmOnClick()
 {
   playClickSound();
   DCProfile profile = null;
   for(int i = 0 ; i < mListView.getCount() ; i++)
   {
     profile = (DCProfile)mListView.getItemAtPosition(i);
     if (profile.index == mCurrentSelection)
         break;
     profile = null;
   }
   if (profile != null)
   {
     // If the active profile is the one deleted, the manager's current profile is cancelled first.
     if (profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
       DCProfileManager.sharedManager().cancelCurrentProfile();
     DCProfileManager.sharedManager().removeProfile(profile);
     DCProfileManager.sharedManager().saveAllProfiles();
     mAdapter.reload();
     // mCurrentSelection still holds the deleted index, which no longer matches a row, so this
     // disables the three buttons.
     updateTableInterface();
   }
   this.hideDeleteView();
 }

 protected void deleteCancelOnClick()
 {
      playClickSound();
      this.hideDeleteView();
 }

 /**
  * Rows come from the manager sorted by last-updated date, followed by a new DCProfile named with
  * the localized "create profile" label, which the click handler treats as the create action.
  */
 protected class ProfileListAdapter extends ArrayAdapter<DCProfile>
    {
      private TextView mDateLabel;
      
      public ProfileListAdapter(Context context)
      {
        super(context, GameSetting.AutoLayout("profilecell"), GameSetting.getIdentifier("ui_profilecell_name", "id", NSObject.sharedActivity.getPackageName()));


        mDateLabel = (TextView)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profilecell_date", "id", NSObject.sharedActivity.getPackageName()),  ProfileViewController.this);
        
        Vector<DCProfile> v = DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate();
        Iterator<DCProfile> iter = v.iterator();
        while(iter.hasNext())
          add(iter.next());
        DCProfile dummy = new DCProfile();
        
        dummy.name = Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile","string",NSObject.sharedActivity.getPackageName())));
        add(dummy);
      }
      
      /**
       * Recycles convertView when given and highlights the row whose index equals
       * mCurrentSelection with the yellow bar background; other rows get the normal selector.
       */
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View v = null;
        if (convertView != null)
          v = convertView;
        else
        {
          LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = layoutInflater.inflate(GameSetting.getLayoutByName("profilecell"), parent, false);
        }
        
        TextView txtView = (TextView)Localization.findViewByIdANDLocalize(GameSetting.getIdentifier("ui_profilecell_name", "id", NSObject.sharedActivity.getPackageName()), v);
       	// Row text comes from DCProfile.toString, not from the name field directly.
       	txtView.setText(this.getItem(position).toString());
       	if(this.getItem(position).index == mCurrentSelection)
       	{
       	  v.setBackgroundDrawable(this.getContext().getResources().getDrawable(GameSetting.getDrawableByName("changeprofile_bar_yellow")));
          v.setSelected(true);
       	}
       	else
       	{
       	  v.setBackgroundDrawable(this.getContext().getResources().getDrawable(GameSetting.getDrawableByName("profilecellselector")));
       	}
       	return v;
      }
      
      /**
       * Rebuilds the items the same way as the constructor so the placeholder stays last after
       * every change; call it after any change to the stored profiles.
       */
      public void reload()
      {
        clear();
        Vector<DCProfile> v = DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate();
        Iterator<DCProfile> iter = v.iterator();
        while(iter.hasNext())
          add(iter.next());
        DCProfile dummy = new DCProfile();
        dummy.name = Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile","string",NSObject.sharedActivity.getPackageName())));
        add(dummy);
      }
    };
}
