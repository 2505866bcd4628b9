/*
 * Records microphone audio to an AMR file and plays voice clips one at a time, restoring a left or
 * right voice icon when playback ends. Callers set the output path with setAudioPath before
 * recordAudio, may poll getVolumn while recording, and finish with stopRecord. Playback starts
 * through startPlay and ends on completion or through stopPlay, notifying the PlayListener if one
 * is set. A new recorder or player is created for each use and released afterward.
 */
package com.garbedor.widget.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbedor.hr365.R;
import com.garbedor.hr365.util.StorageDirs;
import com.garbedor.hr365.util.Logger;

public class VoiceManager {

	public boolean isPlaying;
	/**
	 * Static, so every constructor call overwrites it for all instances.
	 */
	public static String audioDir;
	private MediaRecorder recorder;
	private boolean isRecording;
	private MediaPlayer player;
	private String audioPath;
	private ImageView playIcon;
	private int playSide;
	private Context context;
	private PlayListener listener;

	public VoiceManager(Context context) {
		this.context = context;
		audioDir = StorageDirs.getStoragePath("/dianmi/hr365/audio/");
	}

	/**
	 * MediaRecorder needs source, format and encoder set in this order before the output file, so
	 * audioPath must already be set. isRecording is raised here and cleared by recordAudio if
	 * prepare or start fails.
	 */
	private void prepareRecorder() {
		recorder = new MediaRecorder();
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(audioPath);
		isRecording = true;
	}
	
	/**
	 * MediaRecorder reports the peak amplitude since the previous call, so this returns 0 when no
	 * recording is active.
	 */
	public int getVolumn(){
		int volumn = 0;
		if (recorder != null && isRecording) {
			volumn = recorder.getMaxAmplitude();
			Logger.log("test---->"+volumn);
		}
		return volumn;
	}

	public void recordAudio() {
		prepareRecorder();
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("record..recordAudio="+e.toString());
			recorder.release();
			recorder = null;
			isRecording = false;
		}
	}

	public void setAudioPath(String path) {
		audioPath = path;
	}

	public void startPlay(String filePath, final AnimationDrawable animation,final ImageView icon, final int side) {
		// While a clip plays, further calls are ignored; call stopPlay first to switch clips.
		if (!isPlaying) {
			if (!TextUtils.isEmpty(filePath)) {
				player = new MediaPlayer();
				try {
					player.setDataSource(filePath);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.prepare();
					player.setVolume(1000f, 1000f);
					player.start();
					if (listener!=null) {
						listener.starPlay();
					}
					playIcon = icon;
					playSide = side;
					isPlaying = true;
					player.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							//语音播放结束时
							if (listener!=null) {
								listener.stopPlay();
							}
							player.release();
							VoiceManager.this.player = null;
							isPlaying = false;

							animation.stop();
							// Side 2 gets the left resting drawable; any other value gets the
							// right one.
							if (side == 2) {
								icon.setImageResource(R.drawable.voice_left3);
							} else {
								icon.setImageResource(R.drawable.voice_right3);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(context, "语音文件未找到", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void stopPlay(){
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
			isPlaying = false;
		}
		// The icon is reset even when no player exists, using the icon and side of the last clip
		// that started.
		if (playIcon!= null) {
			if (playSide == 2) {
				playIcon.setImageResource(R.drawable.voice_left3);
			} else {
				playIcon.setImageResource(R.drawable.voice_right3);
			}
		}
	}

	public interface PlayListener{
		void starPlay();
		void stopPlay();
	}

	public void stopRecord() {

		try {
			Logger.log("call stop record!");
			if (recorder != null) {
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				isRecording = false;
			}
		}catch (Exception e){
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			isRecording = false;
		}
	}

}
