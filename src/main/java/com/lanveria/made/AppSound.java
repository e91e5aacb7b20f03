/*
 * Manages sound effects over one SoundPool, tracking each loaded path's sound id, the latest
 * stream id per sound, and plays that wait on an unfinished load. SoundPool loads asynchronously,
 * so playEffect on a new path starts the load and records an autoplay entry, and the load-complete
 * listener later plays it through soundLoadComplete. Most public calls hand their work to
 * RunOnThread, so it happens later on another thread. The fields are created by the initData job
 * the constructor starts, and end rebuilds them the same way.
 */
package com.lanveria.made;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.media.SoundPool;
import android.util.Log;

import com.lanveria.entity.common.SdkVersion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every job passed to RunOnThread runs on its own thread while holding this object's lock. Jobs
 * never overlap, but their order is not fixed. preloadEffect2 and playEffect run on the caller's
 * thread under the lock; getEffectsVolume runs without it.
 */
public class AppSound {
	private Context mContext;
	private static final String TAG = "AppSound";
	private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_QUALITY = 5;
    private static final int SOUND_PRIORITY = 1;
    /** Maximum number of sound streams */
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    private SoundPool mSoundPool;
    private HashMap<String, Integer> mPathSoundIDMap;
    /**
     * key = sound id, value = stream id
     */
    private HashMap<Integer, Integer> mSoundIdStreamIdMap;
    
    /**
     * Sound id to pending play mode, 2 for looping and 1 for once; an entry lives from playEffect
     * until soundLoadComplete plays it.
     */
    private HashMap<Integer, Integer> mAutoplaySoundIDMap;
    
    /**
     * Both channels are always set together, so getEffectsVolume's average equals that shared
     * value; initData resets it to 0.5.
     */
    private float mLeftVolume;
    private float mRightVolume;

    private final int INVALID_SOUND_ID = -1;  
    private final int INVALID_STREAM_ID = -1;
    
    
	public AppSound() {
		RunOnThread(new Runnable() {
            @Override
            public void run() {
            	initData();
            }
        });
    }
	
	/**
	 * Each call starts a new Thread whose job holds the same monitor the synchronized methods use;
	 * notifyAll afterwards wakes any thread waiting on that monitor.
	 */
	void RunOnThread(final Runnable runnable)
	{
		new Thread(new Runnable() {
            @Override
            public void run()

            { 
         	   synchronized(AppSound.this)
         	   {
         		   runnable.run();
         		   AppSound.this.notifyAll();
         	   }
            }
          }).start();
	}
	

    /**
     * Preload a special asset sound name.
     * @param sound name of the asset sound.
     */
    public synchronized int preloadEffect2(String sound){
        // A known path returns its cached id; otherwise the path is loaded and, on a valid id,
        // recorded together with a stream of INVALID_STREAM_ID, meaning nothing has played yet. A
        // failed load records nothing and returns INVALID_SOUND_ID, so the next call loads it
        // again.
        Integer soundID = mPathSoundIDMap.get(sound);
        int ret = INVALID_SOUND_ID;
        if (soundID != null) {
            ret = soundID;
        } else {
            // Not play sound id before, need create the sound id.
            int soundId = createSoundIdFromAsset(sound);
            if (soundId != INVALID_SOUND_ID) {
            	ret = soundId;
            	mSoundIdStreamIdMap.put(soundId, INVALID_STREAM_ID);
            	mPathSoundIDMap.put(sound, soundId);
            }
        }
        return ret;
    }
    public void preloadEffect(final String sound) {
        // The returned id is discarded; this wrapper only moves the load off the caller's thread.
        RunOnThread(new Runnable() {

            @Override
            public void run() {
            	preloadEffect2(sound);
            	
            }
        });

    }
    
    public void unloadEffect(final String sound) {
    }

    /**
     * @brief Play audio
     * @param sound The path of an effect audio
     * @param loop Whether effect audio plays loop
     * @return return effect id if success, -1 if error
     */
    public synchronized int playEffect(String sound, boolean loop) {
        Integer soundID = mPathSoundIDMap.get(sound);
        int ret = INVALID_SOUND_ID;
        Log.v("sound", "sound: " + sound);
        if (soundID != null) {
        	// The previous stream of this sound is stopped first; right after a preload that
        	// stream is INVALID_STREAM_ID. Looping passes -1 to play, which repeats forever, and 0
        	// plays once.
        	mSoundPool.stop(mSoundIdStreamIdMap.get(soundID));
        	// Already play sound id before, need restart the sound id.
        	int stream = mSoundPool.play(soundID, mLeftVolume, mRightVolume,
        			SOUND_PRIORITY, loop ? -1 : 0, SOUND_RATE);
        	// The new stream replaces the old one, so stopEffect2, pauseEffect and resumeEffect
        	// act on the latest play.
        	mSoundIdStreamIdMap.put(soundID, stream);
        	ret = soundID;
        } else {
            // Not play sound id before, need create the sound id.
        	soundID = preloadEffect2(sound);
        	if (soundID == INVALID_SOUND_ID) {
        		return ret;
        	}
        	// Played once loading completes: 2 = loop, 1 = once
        	mAutoplaySoundIDMap.put(soundID, loop ? 2 : 1);
        	ret = soundID;
        }
        return ret;
    }
    /**
     * Acts only when a real stream is recorded for the sound. The stream-map entry itself is kept,
     * so stopAllEffects and setEffectsVolume still visit it.
     */
    public void stopEffect2(final int soundID) {
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(soundID);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                	Log.i("sound", String.format("stop [%d]%d", soundID, streamId));
                	mSoundPool.stop(streamId);
                	mPathSoundIDMap.remove(soundID);
                	mAutoplaySoundIDMap.remove(soundID);
                }
            }
        });
    }
    public void stopEffect(final int soundID) {
        // The job only starts another stopEffect2 job, so the stop happens two thread hops after
        // this call.
        RunOnThread(new Runnable() {

            @Override
            public void run() {
            	stopEffect2(soundID);
            	
            }
        });

    }
    
    public void pauseEffect(final int soundID) {
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(soundID);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                	mSoundPool.pause(streamId);
                	mPathSoundIDMap.remove(soundID);
                }
            }
        });
    }
    
    public void resumeEffect(final int soundID) {
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(soundID);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                	mSoundPool.resume(streamId);
                	mPathSoundIDMap.remove(soundID);
                }
            }
        });
    }
    
    public void pauseAllEffects(){
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                pauseOrResumeAllEffects(true);
            }
        });

    }

    public void resumeAllEffects(){
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                pauseOrResumeAllEffects(false);
            }
        });
    }
    
    public void stopAllEffects() {
        RunOnThread(new Runnable() {

            @Override
            public void run() {
                // Each stopEffect2 call here only starts a job that needs the lock this job holds,
                // so none of them can touch the map while this loop iterates.
                Iterator<Map.Entry<Integer, Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<Integer, Integer> entry = iter.next();
                    int soundID = entry.getKey();
                    stopEffect2(soundID);
                }
            }
        });
    }

    public float getEffectsVolume(){
        return (mLeftVolume + mRightVolume) / 2;
    }

    public void setEffectsVolume(float volume){
        // clamp the volume range
        if (volume < 0) {
        	volume = 0;
        } else if (volume > 1) {
        	volume = 1;
        }
        mLeftVolume = mRightVolume = volume;

        RunOnThread(new Runnable() {

            @Override
            public void run() {
                Iterator<Map.Entry<Integer, Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<Integer, Integer> entry = iter.next();
                    int streamID = entry.getValue();
                    mSoundPool.setVolume(streamID, mLeftVolume, mRightVolume);
                }
            }
        });
    }

    /**
     * Releases the pool and clears all maps, then initData builds a fresh pool and maps and resets
     * the volume to 0.5.
     */
    public void end(){
        RunOnThread(new Runnable() {

            @Override
            public void run() {
            	mSoundPool.release();
            	mPathSoundIDMap.clear();
            	mSoundIdStreamIdMap.clear();
            	mAutoplaySoundIDMap.clear();
                initData();
            }
        });
    }
    
    /**
     * Same teardown as end but without initData, so no new pool or maps are created.
     */
    public void Release(){
        RunOnThread(new Runnable() {

            @Override
            public void run() {
            	mSoundPool.release();
            	mPathSoundIDMap.clear();
            	mSoundIdStreamIdMap.clear();
            	mAutoplaySoundIDMap.clear();
            }
        });
    }

    /**
     * The id comes back before the sample has finished loading; here it is called only from
     * preloadEffect2, which holds the lock.
     */
    public int createSoundIdFromAsset(String sound ) {
        int id = INVALID_SOUND_ID;
        try {
            // The string is passed to SoundPool.load as a path, with priority 0. Any exception
            // gives INVALID_SOUND_ID.
            id = mSoundPool.load(sound, 0);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return id;
    }
    
    /**
     * Only sounds that playEffect marked are played, looping when the mode is 2. A play result of
     * 0 means SoundPool started no stream, and it is stored anyway; removing the entry makes a
     * later call for the same id do nothing.
     */
    public void soundLoadComplete(int sampleId) {
    	if (!mAutoplaySoundIDMap.containsKey(sampleId)) {
    		Log.i("sound", "no auto play");
    	} else {
    		int autoplay = mAutoplaySoundIDMap.get(sampleId).intValue();
    		if (autoplay > 0) {
    			int stream = mSoundPool.play(sampleId, mLeftVolume, mRightVolume, SOUND_PRIORITY, (autoplay == 2) ? -1 : 0, SOUND_RATE);
    			if (stream == 0) {
                    Log.i("sound", String.format("can not play[%d]", sampleId));
    			} else {
        			Log.i("sound", String.format("play[%d]%d", sampleId, stream));
    			}
    			mSoundIdStreamIdMap.put(sampleId, stream);
    			mAutoplaySoundIDMap.remove(sampleId);
    		}
    	}
	}

    /**
     * The listener is registered only on FROYO or later; without it nothing here calls
     * soundLoadComplete. Each callback moves soundLoadComplete into RunOnThread, so it runs under
     * the lock instead of on the callback's thread.
     */
    private void initData(){    	
    	mSoundIdStreamIdMap = new HashMap<Integer, Integer>();
    	mAutoplaySoundIDMap = new HashMap<Integer, Integer>();
    	
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
	        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	        	@Override
	        	public void onLoadComplete(SoundPool soundPool, final int sampleId, int status) {
	        		Log.i("sound", String.format("%d", sampleId));
			        RunOnThread(new Runnable() {
			
			            @Override
			            public void run() {
			            	soundLoadComplete(sampleId);
			            }
			        });	        		
	        	}
	        	
	        });
        }
        mPathSoundIDMap = new HashMap<String, Integer>();
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

    /**
     * Runs inside a job; every pauseEffect or resumeEffect call starts its own job, which waits
     * for this one to release the lock, so the loop finishes before any of them runs.
     */
    private void pauseOrResumeAllEffects(boolean isPaused){
        Iterator<Map.Entry<Integer, Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Integer> entry = iter.next();  
            int soundId = entry.getKey();
            if (isPaused) {
            	pauseEffect(soundId);
            } else {
            	resumeEffect(soundId);
            }
        }
    }

}
