package com.velvovan.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide audio holder: pooled sound effects plus one MediaPlayer for background music. A
 * timer posts update() to the Handler's thread every 50 ms to step volume fades.
 */
public class SoundEngine {
	private Timer mUpdateTimer;
	private Handler mUIThreadHandler;
	
	private boolean mSFXEnabled;
	private boolean mBGMEnabled;
	private HashMap<String, Integer> mSoundPoolMap;
	private SoundPool mSoundPool;
	
	private Context mContext;
	private MediaPlayer	mBGMPlayer;
	private float mBGMVolume;
	private float mSFXVolume;
	private String mCurrentBGM;
	private String mLastBGM;
	private float mTargetBGMVolume;	// The target BGM volume when BGM is fading
	private float mDeltaBGMVolume;	// The delta volume per update when BGM is fading
	private boolean mBGMLoop;
	
	private static SoundEngine sharedSoundEngine = null;
	
	private boolean mScreenLocked = false;  
	 
	public String getCurrentBGM() {
		return mCurrentBGM;
	}
	
	public static void init(Context c) {
		sharedSoundEngine = new SoundEngine(c);
	}
	
	public static SoundEngine sharedManager() {
		// Assertions are usually off on Android, so without init() this returns null.
		assert(sharedSoundEngine != null) : "Please run SoundEngine.init(Context) prior to invoking sharedManager() for the first time.";
		return sharedSoundEngine;
	}
	
	public SoundEngine(Context c) {
		mContext = c;
        mSoundPoolMap = new HashMap<String, Integer>();
        mBGMVolume = 1.0f;
        mTargetBGMVolume = 1.0f;
        mSFXVolume = 1.0f;
        mBGMEnabled = true;
        mSFXEnabled = true;
        
        mUpdateTimer = new Timer();
        // Bound to the looper of the constructing thread, which is where update() then runs.
        mUIThreadHandler = new Handler();
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() { 
            	mUIThreadHandler.post( new Runnable() {
		        	public void run() {
			            update();
		        	}
        		});
            }
        }, 50, 50);	// Update sound engine periodically every 50ms
        
        mBGMPlayer = new MediaPlayer();
	}
	
	public void setScreenLocked(boolean f) {
		mScreenLocked = f;
	}
	
	/**
	 * Preload the sound effect
	 * @param sFilename The filename of the sound effect file to be preloaded
	 */
	public void preloadSoundEffect(String sFilename) {
		// Effects are requested by .wav name but loaded as .ogg; the .ogg name is the cache key.
		String s = sFilename.replace(".wav", ".ogg");
		if(mSoundPool == null) {
			// The first creator decides the stream limit: 4 when preloading comes first, 16 when
			// playing does.
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		}
		if(!mSoundPoolMap.containsKey(s)) {
			String path = ("shared/sfx/");
			try {
				AssetManager am = mContext.getAssets();
				AssetFileDescriptor afd = am.openFd(path + s);
				int sid = mSoundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
	        	mSoundPoolMap.put(s, new Integer(sid));
	        } catch (IOException e) {
	        	Log.e("SoundEngine", "File " + path + s + " not found.");
	        	e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Play the sound effect.
	 * @param sFilename The filename of the sound effect file to be played
	 * @return nStreamId The stream Id of this sound effect playing. It can be used for stopping the sound effect directly.
	 */
	public int playSoundEffect(String sFilename) {
		int nStreamId = -1;
		String s = sFilename.replace(".wav", ".ogg");
		if(mSFXEnabled) {
			if(mSoundPool == null) {
				mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			}
			if(mSoundPoolMap.containsKey(s)) {
				// Cached effects play at full volume 1, not mSFXVolume; only a first-time load
				// uses mSFXVolume.
				nStreamId = mSoundPool.play(mSoundPoolMap.get(s),1,1,0,0,1);
			} else {
				String path = ("shared/sfx/" + s);
	    	    try {
	    	    	AssetManager am = mContext.getAssets();
	    	    	AssetFileDescriptor afd = am.openFd(path);
					int sid = mSoundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
		        	mSoundPoolMap.put(s, new Integer(sid));
		        	
		            // Plays right after load, which may not have finished decoding; the first play
		            // can be silent.
		            nStreamId = mSoundPool.play(sid, mSFXVolume, mSFXVolume, 0, 0, 1);
		        } catch (IOException e) {
		        	Log.e("SoundEngine", "File " + path + " not found.");
		        	e.printStackTrace();
		        }
			}
		}
		return nStreamId;
	}
	
	/**
	 * Stop the sound effect with the stream Id.
	 * @param StreamId The stream Id of the sound effect to be stopped.
	 */
	public void stopSoundEffect(int StreamId) {
		// Does nothing if the pool was never created or has been released.
		if (mSoundPool != null) {
			mSoundPool.stop(StreamId);
		}
	}
	
	public void releaseSoundEffectPool() {
		mSoundPoolMap.clear();
		
		if(mSoundPool != null) {
			mSoundPool.release();
		}
		// Cleared together with the map, so the next effect request rebuilds the pool and reloads
		// files.
		mSoundPool = null;
	}
	
	/**
	 * Enable the BGM
	 * @param enabled
	 */
	public void enableMusicTrack(boolean enabled) {
		if (enabled) {
	        if (mCurrentBGM != null) {
	        	mBGMPlayer.start();
	        }
		} else {
			pauseMusicTrack();
		}
		mBGMEnabled = enabled;
	}
	
	/**
	 * Enable the sound effects
	 * @param enabled
	 */
	public void enableSound(boolean enabled) {
		Iterator<String> keyIterator = mSoundPoolMap.keySet().iterator();
		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			if(!enabled) {
				// The map holds sound ids, not stream ids, while setVolume takes a stream id.
				mSoundPool.setVolume(mSoundPoolMap.get(key).intValue(), 0, 0);
			} else {
				mSoundPool.setVolume(mSoundPoolMap.get(key).intValue(), mSFXVolume, mSFXVolume);
			}
		}
		mSFXEnabled = enabled;
	}
	
	/**
	 * Check if the BGM is enabled
	 * @return <code>true</code> if the BGM is enabled, <code>false</code> if not.
	 */
	public boolean isMusicTrackEnable() {
		return mBGMEnabled;
	}
	
	/**
	 * Preload the BGM depending on its filename. The BGM is left paused.
	 * @param sFilename The filename of the BGM file to be preloaded.
	 */
	public void preloadMusicTrack(String sFilename) {
		// Compares references, not contents; an equal string from elsewhere reloads the track.
		if (sFilename == mCurrentBGM) {
			if(!mBGMPlayer.isPlaying()) {
				mBGMPlayer.start();
			}
		} else {
			mBGMPlayer.reset();
			String path = ("shared/bgm/" + sFilename);
    	    try {
    	    	AssetManager am = mContext.getAssets();
    	    	AssetFileDescriptor afd = am.openFd(path);
    	    	mBGMPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    	    	afd.close();
		        mBGMPlayer.setVolume(mBGMVolume, mBGMVolume);
		        mBGMPlayer.setLooping(mBGMLoop);
		        mBGMPlayer.prepare();
		        // Started then paused at once, so the track sits ready at the start position.
		        mBGMPlayer.start();
		        mLastBGM = mCurrentBGM;
		        mCurrentBGM = sFilename;
		        mBGMPlayer.pause();
		    } catch (IOException e) {
		    	Log.e("SoundEngine", "BGM " + path + " not found.");
		    	e.printStackTrace();
		    } catch (IllegalStateException e1) {
		    	Log.e("SoundEngine", "BGM " + path + " IllegalStateException");
		    	e1.printStackTrace();
		    }
		}
	}
	
	/**
	 * Play the BGM depending on its filename. Falls back to the .ogg file if the .mp3 file is missing.
	 * @param sFilename The filename of the BGM file to be played.
	 */
	public void playMusicTrack(String sFilename) {
		if (sFilename == mCurrentBGM) {
			if(!mBGMPlayer.isPlaying()) {
				if (mBGMEnabled) {
					mBGMPlayer.start();
				}
			}
		} else {
			mBGMPlayer.reset();
			String path = ("shared/bgm/" + sFilename);
			try {
    	    	AssetManager am = mContext.getAssets();
    	    	// Probe only; when the file cannot be opened, the .mp3 name is swapped for .ogg.
    	    	am.open(path);
    	    } catch (IOException e) {
    	    	path = path.replace(".mp3", ".ogg");
    	    }
    	    try {
    	    	AssetManager am = mContext.getAssets();
    	    	AssetFileDescriptor afd = am.openFd(path);
    	    	mBGMPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    	    	afd.close();
		        mBGMPlayer.setVolume(mBGMVolume, mBGMVolume);
		        mBGMPlayer.setLooping(mBGMLoop);
		        mBGMPlayer.prepare();
		        mBGMPlayer.start();
		        mLastBGM = mCurrentBGM;
		        // The requested name is stored, not the .ogg fallback path.
		        mCurrentBGM = sFilename;
		        // Starts even when music is disabled, then pauses right away, so the track stays
		        // current and can be resumed.
		        if (!mBGMEnabled) {
		        	mBGMPlayer.pause();
		        }
		    } catch (IOException e) {
		    	Log.e("SoundEngine", "BGM " + path + " not found.");
		    	e.printStackTrace();
		    } catch (IllegalStateException e1) {
		    	Log.e("SoundEngine", "BGM " + path + " IllegalStateException");
		    	e1.printStackTrace();
		    }
		}
	}
	
	/**
	 * Pause the BGM in the playing. The BGM can be resumed with resumeMusicTrack(). 
	 * Using this function instead of stopMusicTrack() can reduce the time latency
	 * to load the BGM music.
	 */
	public void pauseMusicTrack() {
		if (mBGMPlayer.isPlaying()){
			mBGMPlayer.pause();
		}
	}
	
	/**
	 * Resume the music track which just paused or suspened
	 */
	public void resumeMusicTrack() {
		if (!mScreenLocked) {
			if (mCurrentBGM != null) {
				// Passes the stored reference, so a paused current track resumes without
				// reloading.
				playMusicTrack(mCurrentBGM);
			} else if (mLastBGM != null) {
				playMusicTrack(mLastBGM);
			}
		}
	}
	
	/**
	 * Suspend the music track which is playing.
	 */
	public void suspendMusicTrack() {
		if (mBGMPlayer.isPlaying()){
			mBGMPlayer.stop();
			mBGMPlayer.reset();
			// Unlike stopMusicTrack, keeps the track as last so resumeMusicTrack can restart it
			// after a screen lock.
			mLastBGM = mCurrentBGM;
			mCurrentBGM = null;
		}
	}
	
	/**
	 * Stop playing current BGM and play last BGM. It does nothing if there is no last BGM.
	 */
	public void playLastMusicTrack() {
		if (mLastBGM != null) {
			playMusicTrack(mLastBGM);
		}
	}
	
	/**
	 * Stop the BGM in the playing. For reducing the time latency to load the BGM music,
	 * use pauseMusicTrack() rather than stopMusicTrack().
	 */
	public void stopMusicTrack() {
		if (mBGMPlayer.isPlaying()){
			mBGMPlayer.stop();
			mBGMPlayer.reset();
			mCurrentBGM = null;
		}
	}
	
	/**
	 * Check if the music track is playing
	 * @return <code>true</code> if the BGM is playing, otherwise <code>false</code>.
	 */
	public boolean isPlayingMusicTrack() {
		return (mCurrentBGM != null) && (mBGMPlayer.isPlaying());
	}
	
	/**
	 * Set the BGM loop
	 * @param loop If the BGM loop.
	 */
	public void setMusicTrackLoop(boolean loop) {
		mBGMLoop = loop;
		mBGMPlayer.setLooping(loop);
	}
	
	/**
	 * Fade the volume of BGM to target volume at duration time
	 * @param targetVolume The target volume to fade to.
	 * @param duration The fading duration.
	 */
	public void fadeToVolumeMusicTrack(float targetVolume, float duration) {
		mTargetBGMVolume = targetVolume;
		// Step applied every 50 ms tick: from 1.0 to 0.0 over 2 s, 0.05 * -1.0 / 2 = -0.025 per
		// tick, 40 ticks. A zero duration divides by zero.
		mDeltaBGMVolume = 0.05f * (mTargetBGMVolume-mBGMVolume) / duration;
	}
	
	/**
	 * Set the BGM volume
	 * @param volume
	 */
	public void setVolumeMusicTrack(float volume) {
		mBGMVolume = volume;
		mBGMPlayer.setVolume(mBGMVolume, mBGMVolume);
	}

	/**
	 * Get the BGM volume
	 * @return mBGMVolume
	 */
	public float getVolumeMusicTrack() {
		return mBGMVolume;
	}
	
	/**
	 * Fades run only while a track is current. The final step snaps to the target so floating
	 * error cannot overshoot.
	 */
	private void update() {
		if (mCurrentBGM != null) {
			if (mBGMVolume != mTargetBGMVolume) {
				if (Math.abs(mBGMVolume - mTargetBGMVolume) <= Math.abs(mDeltaBGMVolume) && mBGMVolume != mTargetBGMVolume) {	// Set to the target volume immediatly if the delta between current volume and target volume is too small
					mBGMVolume = mTargetBGMVolume;
					mBGMPlayer.setVolume(mBGMVolume, mBGMVolume);
				} else if (mBGMVolume != mTargetBGMVolume && mDeltaBGMVolume != 0) {
					mBGMVolume += mDeltaBGMVolume;
					mBGMPlayer.setVolume(mBGMVolume, mBGMVolume);
				}
			}
		}
	}
}
