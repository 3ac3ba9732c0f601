package com.velvovan.dcgt;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;

public class Localization {

	//this key will save the current game locale into DCsystemProfile,
	//you could access it by
	//DCProfileManager.sharedManager().getSystemProfile().dict().getData("currentLocaleKey");
	public static final String currentLocaleKey = "currentLocaleKey";
	protected static Localization shareManager;
	public static Localization shareManager()
	{
		//return Singleton object
		if( shareManager != null ) return shareManager;
		// Instantiated by class name through AutoClass, so a subclass registered under this name
		// can replace the locale rules.
		shareManager = (Localization)AutoClass.newInstance("com.velvovan.dcgt.Localization");
		return shareManager;
	}
	public static void releaseManager()
	{
		shareManager = null;
	}
	
	protected String[] availableLocale;
	protected String defaultLocale;
	protected String currentLocale;

	public Localization() {
		String deviceLocale =  NSObject.sharedActivity.getResources().getConfiguration().locale.toString();
		DCSystemProfile SysProfile =
		DCProfileManager.sharedManager().getSystemProfile();
		// Must run before the locale is restored, because setCurrentLocale only accepts entries of
		// availableLocale.
		this.onConfigureLocale();
		
		// With no system profile no locale is chosen here and currentLocale stays null.
		if (SysProfile != null) {
			//use the saved locale if there is one
			if ((String) SysProfile.dict().getData(currentLocaleKey) != null)
				this.setCurrentLocale((String) SysProfile.dict().getData(currentLocaleKey));
						
			//otherwise fall back to the device locale, then to the default locale
			if (currentLocale == null)
				this.setCurrentLocale(deviceLocale);
			if (currentLocale == null)
				this.setCurrentLocale(defaultLocale);
		}
	}

	protected void onConfigureLocale() {
		//subclasses override this to set the available and default locales
		String localeArray[] = { "en" };
		availableLocale = localeArray;
		defaultLocale = "en";
	}

	public String getCurrentLocale() {
		return currentLocale;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Accepts newLocale when it equals an available locale or its part before the first "_" does,
	 * e.g. "zh_TW" matches "zh". The full string, not the matched entry, is stored. Throws on a
	 * null newLocale when availableLocale is non-empty.
	 */
	public boolean setCurrentLocale(String newLocale) {
		if (availableLocale != null) {
			for (String locale : availableLocale) {
				//device may get the locale format is zh if key is zh_TW
				//so we need to compare by subString if locale is contain "_" 
				if (locale.equals(newLocale) || locale.equals(newLocale.split("_")[0])) {
					Log.i("localized", "setCurrentLocale "+newLocale);
					currentLocale = newLocale;
					DCSystemProfile SysProfile = DCProfileManager
							.sharedManager().getSystemProfile();
					if (SysProfile != null) {
						SysProfile.dict().setObject(currentLocale,
								currentLocaleKey);
						DCProfileManager.sharedManager().saveAllProfiles();
					}
					// reload dna
					PrettyManager.sharedManager().DNADict = new NSDictionary();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same matching as setCurrentLocale, but only persists the value. The live locale and the
	 * cached data stay unchanged until the next start.
	 */
	public boolean saveLocale(String newLocale) {
		for (String locale : availableLocale) {
			//device may get the locale format is zh if key is zh_TW
			//so we need to compare by subString if locale is contain "_" 
			if (locale.equals(newLocale) || locale.equals(newLocale.split("_")[0])) {
				Log.i("localized", "saveLocale "+newLocale);
				DCSystemProfile SysProfile = DCProfileManager
						.sharedManager().getSystemProfile();
				if (SysProfile != null) {
					SysProfile.dict().setObject(newLocale,
							currentLocaleKey);
					DCProfileManager.sharedManager().saveAllProfiles();
				}
				return true;
			}
		}
		return false;
	}

	public String[] getAvailableLocale() {
		return availableLocale;
	}

	public NSDictionary specialDictionary;
	
	/**
	 * Replaces every non-empty key of the SpecialKey dictionary with its value, in map order, so
	 * one replacement can feed the next. A null input is returned as is.
	 */
	public String replaceSpecialKey(String originalString)
	{
		String resultString = originalString;
		if(resultString != null)
		{
			// Cached after the first lookup, so later changes to the dictionary or to the locale
			// are not seen here.
			if( specialDictionary == null )
			{
				NSDictionary localizationDict = PrettyManager.sharedManager().getDNADict("ButtonLocalizedDict.plist");				
				specialDictionary = (NSDictionary)localizationDict.getData("SpecialKey");
			}

			if( specialDictionary != null )
			{
				for(Object key : specialDictionary.allKeys() )
				{
					String keyString = (String)key;
					// An empty key would match at every position, so it is skipped.
					if(!keyString.equals("") )
					{
						resultString = resultString.replace(keyString, (String)specialDictionary.getData(keyString));
					}
				}
			}
		}
		return resultString;
	}
	//for example the value \n in plist will be loaded as String "\n" , the loader of plist will not transfer it to real "\n"
	public String replaceValueBackSlash(String originalString)
	{
		String resultString = originalString;
		resultString = resultString.replace("\\n", "\n");
		resultString = resultString.replace("\\b", "\b");
		resultString = resultString.replace("\\t", "\t");
		resultString = resultString.replace("\\f", "\f");
		resultString = resultString.replace("\\r", "\r");
		return resultString;
	}
	public static String localizingLabel(String StringIDinPlist)
	{
		return Localization.localizingLabel(StringIDinPlist, StringIDinPlist);
	}
	public static String localizingLabel(String StringIDinPlist, String defaultString)
	{
		NSDictionary localizationDict = PrettyManager.sharedManager().getDNADict("ButtonLocalizedDict.plist");				
		localizationDict = (NSDictionary) localizationDict.getData("LocalizationDict");
		// Falls back to defaultString when the ID is missing. The one-argument form uses the ID
		// itself.
		String value = (String) localizationDict.objectForKey(StringIDinPlist, defaultString);
		//String.format used %s instend of %@ for IOS to format string. Need to make it suitable.
		value = value.replace("%@", "%s");
		return value;
	}
	public static View findViewByIdANDLocalize(int viewId, View whichView)
	{
		View view;
		view = whichView.findViewById(viewId);
		if(view instanceof TextView)
		{
			TextView tview;
			tview = (TextView)view;
			// The text set in the layout acts as the lookup ID.
			tview.setText(Localization.localizingLabel(""+tview.getText()));
			view = tview;
		}
		return view;
	}
}
