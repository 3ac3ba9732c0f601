/*
 * Static helpers shared across the game. They cover an HD-versus-standard device check that also
 * picks asset folders, a network check and alert, resource path building, MD5 hashing, number
 * padding and truncation, fitting text into a TextView, memory and build-info logging, and
 * downloading, saving and loading bitmaps. Several helpers go through sharedActivity, which this
 * class gets from NSObject. The only state is the device total memory value passed between its
 * setter and getter. Most failures are caught, logged and turned into null, false or empty
 * results.
 */
package com.velvovan.utilities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSInvocationOperation;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities extends NSObject
{
	/**
	 * Set only through setDeviceTotalMemory and 0 until then. Its unit is whatever the caller
	 * passes.
	 */
	protected static float DEVICE_TOTAL_MEMORY = 0.0f;
	
	public static boolean isiPad()
	{
		// isiPhone is the plain negation of this check, so exactly one of the two is true.
		return GameUnit.isUsingHD(); 
	}
	
	public static boolean isiPhone()
	{
		return !Utilities.isiPad();
	}
	
	public static void setDeviceTotalMemory(float memory)
	{
		Utilities.DEVICE_TOTAL_MEMORY  = memory;
	}
	
	public static float getDeviceTotalMemory()
	{
		return Utilities.DEVICE_TOTAL_MEMORY;
	}
	
	public static boolean haveInternetConnection()
	{
		// Returns false when there is no connectivity service or no active network. A network that
		// is still connecting counts as connected.
		ConnectivityManager cm = (ConnectivityManager) sharedActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null)
			{
				return cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		}
		return false;
	}

	public static void showInternetConnectionAlert()
	{
		Context context = sharedActivity.getBaseContext();
		// uiThreadCheck is handed an invocation of this same method with no arguments. When the
		// check returns false, this call returns at once without building a dialog.
		if (!Utilities.uiThreadCheck(new NSInvocationOperation(Utilities.class, "showInternetConnectionAlert", new Class[]{}, new Object[]{})))
		{
			return;
		}
		
		AlertDialog.Builder d = new AlertDialog.Builder(sharedActivity);
        
        // Title and message come from string resources looked up by name in the app package. The
        // OK button has no listener, so pressing it only dismisses the dialog.
        d.setTitle(context.getString(GameSetting.getIdentifier("connection_error_title", "string", sharedActivity.getPackageName())));
        d.setMessage(context.getString(GameSetting.getIdentifier("connection_error_msg", "string", sharedActivity.getPackageName())));
        d.setPositiveButton("OK", null);
        
        d.show();
		
	}
	
    /**
     * Picks a subfolder from extension substrings: movies, plists, images, sounds, or others with
     * a stderr note. Only plists and images get the -hd suffix when isiPad is true. For example,
     * a.png gives images-hd/a.png on HD and images/a.png otherwise, and b.mp3 gives sounds/b.mp3
     * either way.
     */
    public static String getPathForResource(final String resource)
    {
		boolean getHD = false;
		String result = null;
  		if (resource.contains(".mov") || resource.contains(".mp4"))
  		{
  			result = "movies";
  		}
  		else if (resource.contains(".plist"))
  		{
  			getHD = true;
  			result = "plists";
  		}
  		else if (resource.contains(".png") || resource.contains(".jpg"))
  		{
  			getHD = true;
  			result = "images";
  		}
  		else if (resource.contains(".wav") || resource.contains(".mp3"))
  		{
  			result = "sounds";
  		}
  		else
  		{
  			System.err.println("Unknow file type:"+resource);
  			result = "others";
  		}
  		if (getHD && Utilities.isiPad())
  		{
  			result += "-hd";
  		}
  		return result+"/"+resource;
    }
    
    public static String getPathForSavedData(final String name) {
		return  "documents/"+name;
    }
    
    /**
     * Returns the 16-byte MD5 digest of the whole array, or null if MD5 is unavailable.
     */
    public static byte[] CC_MD5(byte[] bytes)
    {
    	byte[] result = null;
    	try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			result = algorithm.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return result;
    }
    
    /**
     * Left-pads the decimal text with zeros up to zeroPlaceCount characters and returns longer
     * text unchanged. For example, (4, 7) gives 0007 and (2, 123) gives 123.
     */
    public static String formatNumber(int zeroPlaceCount, int value)
    {
    	String result = ""+value;
    	int appendZeroCount = zeroPlaceCount - result.length();
    	if (appendZeroCount > 0)
    	{
    		String appendZero = "";
    		for (int i=0; i<appendZeroCount; i++)
    			appendZero += "0";
    		result = appendZero + result;
    	}
    	return result;
    }
    
    /**
     * Sets the number of digits after the point to floatingDigitCount, padding with zeros or
     * cutting digits off without rounding. For example, (3, 2.5f) gives 2.500, and 2.999f with 1
     * digit gives 2.9.
     */
    public static String formatNumber(int floatingDigitCount, float value)
    {
    	String result = Float.toString(value);
    	
    	int docPos = result.indexOf('.');    	
    	// When the text has no point, it is treated as ending in .0, so the digit count below
    	// starts at one.
    	if (docPos == -1)
    	{
    		// No Floating point
    		docPos = result.length();
    		result = result + ".0";
    	}
    	int currentFloatingDigitCount = result.length() - docPos -1;
    	if (currentFloatingDigitCount < floatingDigitCount)
    	{
    		int appendZeroCount = floatingDigitCount - currentFloatingDigitCount;
    		for (int i=0; i<appendZeroCount; i++)
    			result += "0";
    	}
    	else if (currentFloatingDigitCount > floatingDigitCount)
    	{
    		// Keeps the point plus floatingDigitCount digits. With 0 digits the point itself
    		// remains, so 2.5 becomes the text "2.".
    		int newLength = docPos + floatingDigitCount + 1;
    		result = result.substring(0, newLength);
    	}
    	
    	return result;
    }
    
    /**
     * Makes up to three attempts to download and decode a Drawable, returns the first non-null
     * result, and returns null after three failures. saveFilename is only passed to
     * createFromStream as the source name; nothing is written.
     */
    public static Drawable getDrawableFromURL(Context ctx,String url, String saveFilename)
    {
        for (int i=0; i<3; i++)
        {
        	InputStream is = null;
        	try {
				is = (InputStream)fetch(url);
        		Drawable drawable = Drawable.createFromStream(is,saveFilename);
        		
        		if (drawable!=null)
        			return drawable;
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
        }
        
        return null;
    }

    /**
     * Returns the URL's content object, whose type depends on the content handler. Any exception,
     * including a malformed address, yields null.
     */
    public static Object fetch(String address) {  
    	Object content = null;
    	try {
            URL url = new URL(address);  
            content = url.getContent();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return content;  
    } 
    
    /**
     * Shrinks the text 1 unit at a time until ellipsize leaves it unchanged, then stops. The
     * starting size and every later step are in pixels, as TextView.getTextSize gives them. The
     * loop can end one step below the minimum without applying it.
     */
    static public void shrinkTextToFit(float availableWidth, TextView textView, float startingTextSize, float minimumTextSize)
    {
		final CharSequence text = textView.getText();
		float textSize = startingTextSize;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startingTextSize);

		// The != test compares references: ellipsize returns the same text object when the text
		// already fits, and a new truncated one when it does not. The paint is read on every pass,
		// so it reflects the size set in the previous step.
		while(text != TextUtils.ellipsize(text, textView.getPaint(), availableWidth, TextUtils.TruncateAt.END))
		{
		    textSize -= 1;
		    if (textSize < minimumTextSize)
		        break;
		    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
    	
    }
    
    /**
     * Gathers memory figures from Debug, Runtime and ActivityManager into one multi-line string
     * and logs it at info level.
     */
    static public void memoryLog()
    {
		String text = "";
	
		text += "\nLoadedClassCount=" + Debug.getLoadedClassCount();
		text += "\nGlobalAllocSize=" + Debug.getGlobalAllocSize();
		text += "\nGlobalFreedSize=" + Debug.getGlobalFreedSize();
		
		text += "\nGlobalExternalAllocSize=" + Debug.getGlobalExternalAllocSize();
		text += "\nGlobalExternalFreedSize=" + Debug.getGlobalExternalFreedSize();
		
		text += "\nNativeHeapSize=" + Debug.getNativeHeapSize();
		text += "\nNativeHeapFree=" + Debug.getNativeHeapFreeSize();
		text += "\nNativeHeapAllocSize=" + Debug.getNativeHeapAllocatedSize();
	
		text += "\nThreadAllocSize=" + Debug.getThreadAllocSize();
		 
    	text += "\ntotalMemory()=" + Runtime.getRuntime().totalMemory();
    	text += "\nmaxMemory()=" + Runtime.getRuntime().maxMemory();
    	text += "\nfreeMemory()=" + Runtime.getRuntime().freeMemory();
    	
		ActivityManager.MemoryInfo appMemoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)sharedActivity.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(appMemoryInfo);

		text += "\napp.mi.availMem=" + appMemoryInfo.availMem;
		text += "\napp.mi.threshold=" + appMemoryInfo.threshold;
		text += "\napp.mi.lowMemory=" + appMemoryInfo.lowMemory;
		
		Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(debugMemoryInfo);
		
		text += "\ndbg.mi.dalvikPrivateDirty=" + debugMemoryInfo.dalvikPrivateDirty;
		text += "\ndbg.mi.dalvikPss=" + debugMemoryInfo.dalvikPss;
		text += "\ndbg.mi.dalvikSharedDirty=" + debugMemoryInfo.dalvikSharedDirty;
		
		text += "\ndbg.mi.nativePrivateDirty=" + debugMemoryInfo.nativePrivateDirty;
		text += "\ndbg.mi.nativePss=" + debugMemoryInfo.nativePss;
		text += "\ndbg.mi.nativeSharedDirty=" + debugMemoryInfo.nativeSharedDirty;
		
		text += "\ndbg.mi.otherPrivateDirty=" + debugMemoryInfo.otherPrivateDirty;
		text += "\ndbg.mi.otherPss" + debugMemoryInfo.otherPss;
		text += "\ndbg.mi.otherSharedDirty=" + debugMemoryInfo.otherSharedDirty;
        
        Log.i("Memory Log", "Memory Log" + text);
        final long memInMB = (Debug.getNativeHeapFreeSize() + Runtime.getRuntime().freeMemory())/1024/1024;
    	if(memInMB < 10)
    	{
    	}
    }
    
    /**
     * Returns the Build field named by key, matched exactly and case-sensitively;
     * VERSION_CODES.BASE is returned as number text. An unknown key is logged and yields an empty
     * string, not null.
     */
    static public String getPhoneInfoFromKey(String key)
    {
    	String result = null;
    	
    	if (key.equals("Product"))
    		result = Build.PRODUCT;
    	else if (key.equals("CPU_ABI"))
    		result = Build.CPU_ABI;
    	else if (key.equals("TAGS"))
    		result = Build.TAGS;
    	else if (key.equals("VERSION_CODES.BASE"))
    		result = Integer.toString(Build.VERSION_CODES.BASE);
    	else if (key.equals("MODEL"))
    		result = Build.MODEL;
    	else if (key.equals("SDK"))
    		result = Build.VERSION.SDK;
    	else if (key.equals("VERSION.RELEASE"))
    		result = Build.VERSION.RELEASE;
    	else if (key.equals("DEVICE"))
    		result = android.os.Build.DEVICE;
    	else if (key.equals("DISPLAY"))
    		result = android.os.Build.DISPLAY;
    	else if (key.equals("BRAND"))
    		result = android.os.Build.BRAND;
    	else if (key.equals("BOARD"))
    		result = android.os.Build.BOARD;
    	else if (key.equals("FINGERPRINT"))
    		result = android.os.Build.FINGERPRINT;
    	else if (key.equals("ID"))
    		result = android.os.Build.ID;
    	else if (key.equals("MANUFACTURER"))
    		result = android.os.Build.MANUFACTURER;
    	else if (key.equals("USER"))
    		result = android.os.Build.USER;
    	else
    	{
    		Log.i("Utilities", "Wrong key is input");
    		result = "";
    	}
		
		return result;
    }
    
    /**
     * True only when both the model and the manufacturer strings match exactly.
     */
    static public boolean isKindleFire()
    {
    	if (getPhoneInfoFromKey("MODEL").equals("Kindle Fire") && getPhoneInfoFromKey("MANUFACTURER").equals("Amazon"))
    		return true;
    	else
    		return false;
    }
    
    static public int checkProcessNumber()
    {
    	 ActivityManager activityManager = (ActivityManager) sharedActivity.getSystemService(Context.ACTIVITY_SERVICE);
         return activityManager.getRunningAppProcesses().size();
    }
    
    /**
     * Downloads an image over HTTP with 30-second connect and read timeouts and redirects enabled,
     * then decodes the stream into a Bitmap. Any failure is logged and returns null, and the
     * connection is disconnected in finally once it has been opened.
     */
    static public Bitmap getBitmapFromWeb(String url)
    {
    	Bitmap bitmap = null;
    	HttpURLConnection conn = null;
        try{
        	Log.i("fb", "getBitmapFromWeb start");
    		URL imageUrl = new URL(url);
    		conn = (HttpURLConnection) imageUrl.openConnection();
    		conn.setConnectTimeout(30000);
    		conn.setReadTimeout(30000);
    		conn.setInstanceFollowRedirects(true);
    		InputStream is = conn.getInputStream();
    		Log.i("fb", "getBitmapFromWeb finish");
    		bitmap = BitmapFactory.decodeStream(is);
    		is.close();
    	} 
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	finally {
    		if (conn != null)
    			conn.disconnect();
    	}
    	
    	return bitmap;
    	
    }
    
    /**
     * Compresses the bitmap to JPEG at quality 40 and writes it to a private app file as one
     * serialized byte array, the form getBitmap reads back. A file with the same name is replaced,
     * and errors are only logged.
     */
    static public void saveBitmap(Bitmap bitmap, String fileName)
    {
    	try {  
    		FileOutputStream fos =  ((RootActivity)sharedActivity).openFileOutput(fileName, Context.MODE_PRIVATE);  
    		ObjectOutputStream oos = new ObjectOutputStream(fos);

    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
    		
    		oos.writeObject(bytes.toByteArray());
    		oos.flush();
    		oos.close();  
    	}
    	catch(FileNotFoundException e) {  
    		Log.i("Bitmap", "FileNotFoundException in saveHashMapGameTest");  
    	}
    	catch(IOException e) {  
    		Log.i("Bitmap", "IOException in saveHashMapGameTest");  
    	} 	
    }
    
    /**
     * Reverses saveBitmap by opening the private file, reading one serialized byte array and
     * decoding it. It returns null when the file is missing or unreadable, and the stream is
     * closed in finally.
     */
    static public Bitmap getBitmap(String filename)
    {
    	FileInputStream  fis = null;
    	try {  
    		fis =  ((RootActivity)sharedActivity).openFileInput(filename);  
    		ObjectInputStream ois = new ObjectInputStream(fis);
    		byte[] data = (byte[]) ois.readObject();
    		return BitmapFactory.decodeByteArray(data, 0, data.length);
    	}
    	catch(NotSerializableException e) {  
    		Log.i("Bitmap", "NotSerializableException in getHashMapGameTest");  
    	}
    	catch(FileNotFoundException e) {  
    		Log.i("Bitmap", "FileNotFoundException in getHashMapGameTest");  
    	}
        catch (IOException ee){
             ee.printStackTrace();
        }
        catch(ClassNotFoundException e) {  
    		Log.i("Bitmap", "ClassNotFoundException in getHashMapGameTest");  
    	}
    	finally {
    		if (fis != null)
    			try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
    	}
    	return null;
    }
}
