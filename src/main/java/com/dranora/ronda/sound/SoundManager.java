/*
 * Loads a fixed set of eleven raw sound resources into one SoundPool and plays or stops them by
 * the public int constants. The constructor fills a map from each constant to the pool's sample
 * ID. playSound looks that sample up and records the returned stream ID for that constant, so
 * stopSound can halt the latest stream of that sound. Both calls do nothing while
 * Prefs.SOUND_ENABLED is false.
 */
package com.dranora.ronda.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.dranora.ronda.R;
import com.dranora.ronda.utils.Prefs;

import java.util.HashMap;

public class SoundManager {

    public static final int SOUND_SHUFFLE = 1;
    public static final int SOUND_DIST = 2;
    public static final int SOUND_RONDA = 3;
    public static final int SOUND_TRINGA = 4;
    public static final int SOUND_MISSA = 5;
    public static final int SOUND_NOUD = 6;
    public static final int SOUND_TBARKELLAH = 7;
    public static final int SOUND_WAHED = 8;
    public static final int SOUND_EAT = 9;
    public static final int SOUND_KHAMSSA = 10;
    public static final int SOUND_AACHRA = 11;

    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private final Context mContext;
    private HashMap<Integer, Integer> mSoundPoolMap;
    // The stream ID that play last returned for each constant, which is what stop needs.
    private final SparseIntArray mStreamIds = new SparseIntArray();

    public SoundManager(Context theContext) {
        mContext = theContext;
        // Must run before the puts below, since it creates both the pool and the map they write
        // into.
        initSounds();
        mSoundPoolMap.put(SOUND_SHUFFLE , mSoundPool.load(mContext, R.raw.shuffle, 1));
        mSoundPoolMap.put(SOUND_DIST    , mSoundPool.load(mContext, R.raw.dist      , 1));
        mSoundPoolMap.put(SOUND_RONDA   , mSoundPool.load(mContext, R.raw.ronda     , 1));
        mSoundPoolMap.put(SOUND_TRINGA  , mSoundPool.load(mContext, R.raw.tringa    , 1));
        mSoundPoolMap.put(SOUND_MISSA   , mSoundPool.load(mContext, R.raw.missa     , 1));
        mSoundPoolMap.put(SOUND_NOUD    , mSoundPool.load(mContext, R.raw.noud       , 1));
        mSoundPoolMap.put(SOUND_TBARKELLAH, mSoundPool.load(mContext, R.raw.tbarkellah   , 1));
        mSoundPoolMap.put(SOUND_WAHED   , mSoundPool.load(mContext, R.raw.wahed    , 1));
        mSoundPoolMap.put(SOUND_EAT     , mSoundPool.load(mContext, R.raw.eat       , 1));
        mSoundPoolMap.put(SOUND_KHAMSSA     , mSoundPool.load(mContext, R.raw.khamssa       , 1));
        mSoundPoolMap.put(SOUND_AACHRA     , mSoundPool.load(mContext, R.raw.aachra       , 1));
    }

    private void initSounds() {
        // At most four streams play at once.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playSound(int soundID) {
        if (Prefs.SOUND_ENABLED){
       		// The current music-stream volume is used as both the left and the right volume.
       		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Priority 1, no loop, normal rate. A soundID that is not in the map gives null from
            // get, and unboxing it throws NullPointerException.
            mStreamIds.put(soundID, mSoundPool.play(mSoundPoolMap.get(soundID), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f));
        }
    }

    public void stopSound(int soundID) {
        if (Prefs.SOUND_ENABLED){
            // With no earlier play of this constant, the lookup yields 0.
            mSoundPool.stop(mStreamIds.get(soundID));
        }
    }
}
