/*
 * Keeps one lazily created player that wraps an Android SoundPool and a map from sound names to
 * loaded sample ids. init must run before addSound. It builds the pool, using the builder API on
 * Lollipop and later and the legacy constructor before that, and creates the map. addSound stores
 * the sample id returned by load under the given name, and play looks that name up and starts the
 * sample.
 */
package com.jaltano.basecompose.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.jaltano.basecompose.R;

import java.util.HashMap;

public class SoundPlayer{
    private static SoundPlayer soundPlayer;
    private HashMap<String , Integer> soundDatas = null;

    //MAX_STREAMS：同时播放的音频流的最大值。stream type用于同时播放音乐和游戏音效时的音量控制
    private SoundPool mSoundPool = null;
    public static SoundPlayer getInstance(){
        if(soundPlayer == null){
            synchronized (SoundPlayer.class){
                if(soundPlayer == null){
                    soundPlayer = new SoundPlayer();
                }
            }
        }
        return soundPlayer;
    }

    public void init(int MAX_STREAMS){
        init(MAX_STREAMS,AudioManager.STREAM_MUSIC);
    }
    public void init(int MAX_STREAMS, int streamType){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType)
                    .build();
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            // Pre-Lollipop constructor; its third argument is the sample-rate converter quality,
            // passed as 0.
            mSoundPool = new SoundPool(MAX_STREAMS, streamType,0);
        }

        // Running init again replaces the map, so names registered earlier are dropped.
        soundDatas = new HashMap<>();

    }


    /**
     * Synchronized on the instance; a repeated name replaces the earlier sample id.
     */
    public synchronized void addSound(Context context, String sound , String filePath){
        int id = mSoundPool.load(context, R.raw.test,1);
        soundDatas.put(sound,id);
    }

    /**
     * Before init, or for a name never added, nothing plays; exceptions are printed, not thrown.
     */
    public void play(String name){
        try {
            if(soundDatas == null){
                //没有初始化
            } else {
                if(!soundDatas.containsKey(name)){

                } else {
                    int soundId = soundDatas.get(name);
                    // Full volume on both channels, priority 1; loop 0 plays once and rate 1 is
                    // normal speed.
                    mSoundPool.play(soundId,1,1,1,0,1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
