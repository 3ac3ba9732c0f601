package com.velvovan.dcgt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrettySplashScreen extends Activity 
{
	/**
	 * Counted only while the activity is focused, so time spent in the background does not count.
	 */
	protected final static int SPLASH_DELAY = 5000; // 5 seconds
	protected boolean isLoaded = false;		
	protected boolean isActive = true;
	protected boolean isOnFoucs = true;

	//default will set it as -1
	//need to inherit it , and define your ContentView of each platform
	public int getContentView()
	{
		// -1 is not a valid layout id, so setContentView fails unless a subclass overrides this.
		return -1;
	}

	public Class getRootActiviClass()
	{
		return RootActivity.class;
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before super.onCreate, so the files are unpacked before anything else in the app
		// starts.
		SmartDataRestoreForYou();
		super.onCreate(savedInstanceState);
		duringSplashScreen();

	}
	// unpacks the bundled zip asset into the app's data directory, skipping entries that already exist
	private void SmartDataRestoreForYou()
	{
		InputStream inputStream;
		int BUFFER = 2048;  
		String seperator = "/";
		String data = "data";
		String packageName = this.getPackageName();
		String baseProjectName = "foteev8217";

		AssetManager assetManager = this.getAssets();   
		// Hard-coded path of the form /data/data/<package>/.
		String basePath = seperator + data+ seperator + data + seperator + packageName+ seperator;
		try {
			inputStream = assetManager.open(baseProjectName);
			ZipInputStream zis = new ZipInputStream(inputStream);  
			ZipEntry ze;  
			while( (ze = zis.getNextEntry() )!= null )
			{  
				// Entry names are joined to the base path unchanged, and parent folders must
				// already exist from earlier directory entries.
				File f = new File(basePath+ze.getName());
				if(f.exists())
					continue;
				if(ze.isDirectory())
				{
					if(!f.exists())
						f.mkdirs();
				}
				else
				{
					byte[] buffer = new byte[BUFFER];  
					int count;
					FileOutputStream output = new FileOutputStream(f);
					BufferedOutputStream bufferOut = new BufferedOutputStream(output, BUFFER);
					while ((count = zis.read(buffer, 0, BUFFER)) != -1) {  
						bufferOut.write(buffer, 0, count);  
					}  

					bufferOut.flush();  
					bufferOut.close();  
				}
			}   
			zis.close();

		} catch (Exception e) {            
			e.printStackTrace();    
		}   		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		isOnFoucs = hasFocus;
		if(isOnFoucs)
			Log.d("Splash","Activity came active");
		else
			Log.d("Splash","Activity came inactive");
	}
	
	/**
	 * Sets up the full screen splash window, then starts a thread that
	 * launches the root activity once the splash delay has passed.
	 */
	public void duringSplashScreen()
	{
		/** Request No Title Bar */
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		/** Request Full Screen */
		getWindow().setFlags
		(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN 
		);
		getWindow().setFlags
		(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
		);

		/** Set to content of the View */
		setContentView( getContentView() );

		/**
		 * Before you using DCGT, need to set Context of the application
		 */
		GameSetting.setContext(this);

		/**
		 * Waits until SPLASH_DELAY ms have passed while the activity is active and focused.
		 */
		Thread splashThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					int waited = 0;
					// The loop ends early when isActive is cleared. The finally block then still
					// finishes the splash and starts the root activity.
					while  ( isActive && ( waited < SPLASH_DELAY) )
					{
						sleep ( 100 );

						// Polls every 100 ms; unfocused ticks do not add to the count.
						if ( isActive && isOnFoucs)
						{
							waited += 100;

						}
					}					
				}
				catch (InterruptedException e)
				{
					// do nothing
				}
				finally
				{
					// Runs on interrupt as well, so the root activity is always launched once the
					// thread exits.
					PrettySplashScreen.this.finish ();
					Intent i = new Intent ();
					i.setClass(getApplicationContext(), getRootActiviClass());
					startActivity ( i );
				}
			}
		};

		splashThread.start ();
	}
}
