/*
 * Plays short sound effects stored as ogg assets. Construction loads all six assets into a
 * SoundPool and records each returned sample id in soundIds under keys 1 to 6. playSound turns a
 * file name into one of those keys through VoiceFileEnum and plays that sample at a volume that
 * follows the music stream. getInstance shares one player, built from the first Context it
 * receives.
 */
package com.dorravex.OAConnect.manager.bll.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorravex.OAConnect.util.MyLogUtil;

import java.io.IOException;
import java.util.HashMap;

public class SoundPlayer {
	Context context;
	SoundPool soundPool;
	/**
	 * Maps the VoiceFileEnum value (1-6) to the sample id returned by SoundPool.load.
	 */
	HashMap soundIds;
	
	static SoundPlayer instance;
	
	/**
	 * Later calls ignore their Context; the one from the first call is kept.
	 */
	public static synchronized SoundPlayer getInstance(Context mContext) {
		if (instance == null) {
			instance = new SoundPlayer(mContext);
		} 
		return instance;
	}
	
	public SoundPlayer(Context mContext) {
		this.context=mContext;
		loadSounds();
	}
 
	public void loadSounds() {
		// Allows at most 5 streams at once, played on the music stream.
		soundPool=new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds=new HashMap();
 
		AssetManager am=context.getAssets();
		try {
			soundIds.put(1, loadAsset(am, "sound/zjsvoice1.ogg"));
			soundIds.put(2, loadAsset(am, "sound/zjsvoice11.ogg"));
			soundIds.put(3, loadAsset(am, "sound/zjsvoice82.ogg"));
			soundIds.put(4, loadAsset(am, "sound/zjsvoice101.ogg"));
			soundIds.put(5, loadAsset(am, "sound/zjsvoice112.ogg"));
			soundIds.put(6, loadAsset(am, "sound/zjsvoice117.ogg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int loadAsset(AssetManager am, String path) throws IOException {
		AssetFileDescriptor afd=am.openFd(path);
		try {
			return soundPool.load(afd, 1);
		} finally {
			afd.close();
		}
	}
	
	public void playSound(String audioFileName,
			int number) throws IOException{
		Integer sound=-1;
		// An unknown name resolves to empty, whose -1 skips the play branch below.
		sound=VoiceFileEnum.getVoceFileEnum(audioFileName).getValue();
		
		MyLogUtil.i("playSound=================sound:"+sound);
		
		if(sound>0){
			MyLogUtil.i("playSound=================play");
			
			AudioManager am=(AudioManager)context
					.getSystemService(Context.AUDIO_SERVICE);
			
			float audioMaxVolumn=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Example: current volume 6 of a maximum 15 gives 0.4 for both channels.
			float volumnRatio=audioCurrentVolumn/audioMaxVolumn;
			
			// number is the loop count: 0 plays once, 2 plays three times, -1 repeats without end;
			// priority 1, rate 1 is normal speed.
			soundPool.play((Integer)soundIds.get(sound),volumnRatio,volumnRatio,1,number,1);
		
			MyLogUtil.i("playSound=================end");
		}
	}
}
