/*
 * Pauses and resumes background music as the screen turns off and the user unlocks it, through the
 * shared SoundEngine. Both actions are skipped while the static active flag is false.
 */
package com.velvovan.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundEngineScreenStateReceiver extends BroadcastReceiver {

	public static boolean active;
	
	public SoundEngineScreenStateReceiver() {
		super();
		// The flag is static, so constructing any receiver turns handling back on for all of them.
		active = true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		 
	    if (SoundEngine.sharedManager() == null)
	    {
	        SoundEngine.init(context);
	    }
	    
	    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
	    	if (active) {
		    	// Screen Off 
	    		SoundEngine.sharedManager().setScreenLocked(true);
	    		SoundEngine.sharedManager().suspendMusicTrack();
	    	}
	    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
	    	if (active) {
		        // Screen unlocked by the user
	    		SoundEngine.sharedManager().setScreenLocked(false);
	    		SoundEngine.sharedManager().resumeMusicTrack();
	    	}
	    }
	}
}
