/*
 * Queues texture file names and sprite frame file names, then loads them into the shared cocos2d
 * texture and sprite frame caches on a background thread, reporting progress and completion as
 * notifications. Callers fill the queues with the add methods, then call startPreload.
 * startPreload snapshots the queue sizes, creates the Handler and starts a thread running
 * preloadNext. preloadNext drains the texture queue first, then the frame queue. It calls
 * updatePreloadProgress after each removed item and posts the finished notification at the end
 * through the same Handler. Names that loaded without an exception are kept in the loaded lists,
 * and the remove methods update those lists along with the caches.
 */
package com.velvovan.dcgraphicengine;

import android.os.Handler;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class DCTextureManager
{
	// Variables for preloading images
	public static final String DCTextureManagerPreloadProgressNotification = "DCTextureManagerPreloadProgressNotification";
	/**
	 * Posted once at the end of every preloadNext run, with null userinfo, whether the queues
	 * drained or STOP ended the run early.
	 */
	public static final String DCTextureManagerPreloadDidFinishedNotification = "DCTextureManagerPreloadDidFinishedNotification";
	/**
	 * Key in the progress notification's userinfo; its value is an NSNumber holding the loaded
	 * fraction between 0 and 1.
	 */
	public static final String DCTEXTUREMANAGER_USERINFO_PERCENT = "DCTEXTUREMANAGER_USERINFO_PERCENT";
	/**
	 * Created lazily on the first sharedManager call; releaseManager only drops the reference, so
	 * the next sharedManager call returns a fresh instance with empty queues and lists.
	 */
	private static DCTextureManager sharedmanager = null;
    /**
     * Built in startPreload with no Looper argument, so it is tied to the calling thread's Looper
     * and every notification runs on that thread; preloadNext and updatePreloadProgress need it
     * set before they run.
     */
    protected Handler mThreadHandler;
    /**
     * Checked before each item in both loops; setting it true ends the run early, and the names
     * still queued are then discarded.
     */
    public boolean STOP = false;
    
    // Variables for textures
    protected Vector<String> mPreloadTextureQueue = new Vector<String>();
    protected Vector<String> mPreloadFrameQueue = new Vector<String>();
    protected Vector<String> mLoadedTexture = new Vector<String>();
    protected Vector<String> mLoadedFrame = new Vector<String>();

    /**
     * Private, so the only instance comes from sharedManager.
     */
    private DCTextureManager()
    {

    }

    public static DCTextureManager sharedManager()
    {
    	if (sharedmanager == null) 
    		sharedmanager  = new DCTextureManager();
    	
    	return sharedmanager;
    }
    
    public static void releaseManager()
    {
    	sharedmanager = null;
    }
    
	/**
	 * Set true only once the first item is processed and false after both loops, so the add
	 * methods refuse new names only while a run is working.
	 */
	protected boolean mLoading = false;
	/**
	 * Snapshots taken in startPreload; as items are removed, count minus queue size gives how many
	 * were handled, and updatePreloadProgress divides that by the sum of both counts.
	 */
	protected int mPreloadTextureCount = 0;
	protected int mPreloadFrameCount = 0;
    
    
	/// Start Preloading
	public void startPreload()
	{
		// Must run on a thread that has a Looper, since the no-argument Handler constructor needs
		// one.
		mThreadHandler = new Handler();
		mPreloadTextureCount = mPreloadTextureQueue.size();
        mPreloadFrameCount = mPreloadFrameQueue.size();
        // Preload all textures and frames
        
        Thread loadImage = new Thread(new Runnable() {
			public void run() {
				preloadNext();
			}           	
        });
        loadImage.start();
	}

	/// Add file to texture queue
	public void addFileToPreloadTextureQueue(String filename)
	{
		synchronized(mPreloadTextureQueue)
		{
		    if (mLoading)
		    {
		        Log.w("DCTextureManager","Cannot add "+filename+" to preload queue while loading!");
		    }
		    else
		    {
		        // Duplicate names are ignored, so a file appears at most once in a run.
		        if (!mPreloadTextureQueue.contains(filename))
		        {
		        	mPreloadTextureQueue.add(filename);
		        }
		    }
		}
	}

	/// Add array of filenames to texture queue
	public void addArrayToPreloadTextureQueue(String[] array)
	{
		for(int i = 0; i < array.length; i++)
		{
			addFileToPreloadTextureQueue(array[i]);
		}
	}

	/// Clean preload queue
	public void cleanPreloadTextureQueue()
	{
		mPreloadTextureQueue.clear();
	}

	/// Reload texture
	public CCTexture2D getTexture(String filename)
	{
		CCTexture2D result = null;
		
		if (filename != null)
		{
			result = CCTextureCache.sharedTextureCache().addImage(filename);
		}
		else
		{
			// A null name logs a warning and returns null without touching the cache.
			Log.w("DCTextureManager","Reload texture called with null filename");
		}
		
		return result;
	}

	/// Remove loaded texture
	public void removeLoadedTexture(String filename)
	{
        // Remove texture
        CCTextureCache.sharedTextureCache().removeTexture(filename);
        // Evicts from the shared cache first, then drops the name from the loaded list.
        mLoadedTexture.remove(filename);
	}

	/// Add file to frame queue
	public void addFileToPreloadFrameQueue(String filename)
	{
        synchronized(mPreloadFrameQueue)
        {
	        if (mLoading)
	        {
	            Log.w("DCTextureManager","Cannot add "+filename+" to preload queue while loading!");
	        }
	        else
	        {
	            if (!mPreloadFrameQueue.contains(filename))
	            	mPreloadFrameQueue.add(filename);
	        }
        }
	}

	/// Add array to frame queue
	public void addArrayToPreloadFramesQueue(String[] array)
	{
		for(int i = 0; i < array.length; i++)
		{
			addFileToPreloadFrameQueue(array[i]);
		}
	}

	/// Clean preload queue
	public void cleanPreloadFramesQueue()
	{
		mPreloadFrameQueue.clear();
	}
	
	/**
	 * Only refreshes the frame count used by the progress fraction; it starts no loading.
	 */
	public void startPreloadFrames()
	{
        mPreloadFrameCount = mPreloadFrameQueue.size();
	}

	/// Get frame from sprite frame cache
	public CCSpriteFrame getFrame(String filename)
	{
		CCSpriteFrame result = null;
        // With a null name the lookup is skipped and the warning below is logged, just as for a
        // name the cache does not hold.
        if (filename != null)
        {
        	result = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(filename);
        }
        
        if (result == null)
        {
            Log.w("DCTextureManager","Frame is null on frame reload");
        }
        
		return result;
	}

	/// Remove loaded frame
	public void removeLoadedFrame(String filename)
	{
        // Remove frame
        CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame(filename);
        mLoadedFrame.remove(filename);
	}
	

	/// Internal preload next
	protected void preloadNext()
	{
		// retry_count is shared by both loops and never reset. A head item that keeps throwing
		// NullPointerException is retried in place until the count passes 5, on the sixth failure,
		// and is then dropped. After that, any failing item is dropped on its first failure.
		boolean isFault = false;
        int retry_count = 0;
		while(mPreloadTextureQueue.size() > 0 && STOP == false)
		{
			mLoading = true;
			isFault = false;
			try {
				// If the queue was emptied meanwhile, firstElement throws NoSuchElementException,
				// which is only printed. isFault stays false, and the removal below meets an empty
				// queue, whose ArrayIndexOutOfBoundsException is swallowed.
				CCTextureCache.sharedTextureCache().addImage(mPreloadTextureQueue.firstElement());
		    	// Reached only when addImage returned normally, so failed loads are not recorded
		    	// as loaded.
		    	mLoadedTexture.add(mPreloadTextureQueue.firstElement());
			}
			catch(NoSuchElementException e)
			{
				e.printStackTrace();
			}
			catch(java.lang.NullPointerException e) {
				isFault = true;
				retry_count++;
			}
	    	
			// Advance past the head on success or once retries are exhausted; otherwise the same
			// name is tried again on the next pass.
			if (!isFault || retry_count > 5) {
				synchronized(mPreloadTextureQueue)
				{
			    	try{
			            mPreloadTextureQueue.removeElementAt(0);
			    	} catch (ArrayIndexOutOfBoundsException e) {
			    	}
			    	
			        // Called inside the lock right after the removal, so the queue size it reads
			        // already reflects this item.
			        updatePreloadProgress();
			    }
			}
			
			Thread.yield();
		}
		
		while(mPreloadFrameQueue.size() > 0 && STOP == false)
		{
			mLoading = true;
			isFault = false;
			try {  
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(mPreloadFrameQueue.firstElement());
				mLoadedFrame.add(mPreloadFrameQueue.firstElement());
			}
			catch(NoSuchElementException e)
			{
				e.printStackTrace();
			}
			catch(java.lang.NullPointerException e) {
				isFault = true;
				retry_count++;
			}
			
			if (!isFault || retry_count > 5) {
				synchronized(mPreloadFrameQueue)
				{
			    	// Unlike the texture loop, an empty frame queue here ends the loop with break
			    	// and skips this progress update.
			    	if (mPreloadFrameQueue.size() <= 0)
			    	{
			    		break;
			    	}
			        mPreloadFrameQueue.removeElementAt(0);
	
			        updatePreloadProgress();
				}
			}
			
			Thread.yield();
		}
		
		// Reached whether both queues drained or STOP was set; resetting the counts and queues
		// here makes the next run start empty.
		mLoading = false;
        mPreloadTextureCount = 0;
        mPreloadFrameCount = 0; 
        
		// Clear the arrays
		mPreloadTextureQueue.removeAllElements();
        mPreloadFrameQueue.removeAllElements();
        
        // Post notification in UI thread for finish preloading
        mThreadHandler.post(new Runnable() {
            public void run() {
    			NSNotificationCenter.defaultCenter().postNotification(DCTextureManagerPreloadDidFinishedNotification, this, null);
            }
        });
	}

	/// internal updatePreload
	protected void updatePreloadProgress()
	{        
		// Computed on the calling thread at the moment of posting, then delivered on the handler
		// thread. With 4 textures and 6 frames, after 3 textures are loaded: (4-1 +
		// 6-6)/10 = 0.3.
        // Fraction of queued textures and frames already loaded
        final float fPercent = (float)(
                (mPreloadTextureCount-mPreloadTextureQueue.size())+
                (mPreloadFrameCount-mPreloadFrameQueue.size()))/
                (mPreloadTextureCount+mPreloadFrameCount);
		// fPercent is final and computed before the post, so each queued notification keeps the
		// value from its own removal.
		mThreadHandler.post(new Runnable() {
			public void run() {
		        
		        NSMutableDictionary userinfo = new NSMutableDictionary();
		        userinfo.setObject(new NSNumber(fPercent), DCTEXTUREMANAGER_USERINFO_PERCENT);
		        NSNotificationCenter.defaultCenter().postNotification(DCTextureManagerPreloadProgressNotification, DCTextureManager.this, userinfo);
			}
		});
	}
}
