/*
 * Ties the press gesture to a recording session. ACTION_DOWN checks the microphone permission and
 * starts VoiceManager on a new timestamped .amr file; ACTION_MOVE sets the cancel flag from the
 * finger position; ACTION_UP or ACTION_CANCEL end the session through finishRecording. The
 * recording flag is the shared guard: it keeps the level poll alive and lets finishRecording stop
 * and report only once per started recording. initDialog has to be called before a press for the
 * dialog, level bar and hint to appear; recording works without them.
 */
package com.garbedor.widget.voice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * A button that records a voice message while it is held, through VoiceManager's MediaRecorder
 * into VoiceManager.audioDir (the app's audio storage dir). While recording, the dialog made by
 * initDialog shows the input level and a hint. Lifting the finger ends the recording; lifting it
 * after sliding up, or before one second, throws the recording away.
 */
public class RecordButton extends Button {

    public interface RecordFinishListener {
        /**
         * failed is true when nothing was recorded (microphone permission refused or the
         * recorder failed); audioPath is then not a usable file.
         */
        void onFinishedRecord(String audioPath, int recordTime, boolean failed);

        void onCancleRecord();
    }

    private static final long MIN_RECORD_MS = 1000;
    private static final long LEVEL_POLL_MS = 200;
    /**
     * Maximum of the level bar, so a getVolumn value equal to MAX_LEVEL fills it.
     */
    private static final int MAX_LEVEL = 32767;

    private RecordFinishListener listener;
    private VoiceManager voiceManager;
    private Dialog recordDialog;
    private TextView hintView;
    private ProgressBar levelView;
    /**
     * Bound to the main looper, so the poll updates the ProgressBar on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String audioPath;
    private long startTime;
    private boolean recording;
    private boolean cancelling;

    private final Runnable levelPoll = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 200 ms while recording; once finishRecording clears the flag,
            // a pending run does nothing and the chain ends.
            if (recording) {
                if (levelView != null) {
                    levelView.setProgress(voiceManager.getVolumn());
                }
                handler.postDelayed(this, LEVEL_POLL_MS);
            }
        }
    };

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFinishedRecordListener(RecordFinishListener listener) {
        this.listener = listener;
    }

    /** Builds the dialog shown while recording: an input level bar above a hint. */
    public void initDialog(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        levelView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelView.setMax(MAX_LEVEL);
        content.addView(levelView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        content.addView(hintView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        recordDialog = new Dialog(context);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.setContentView(content);
        // Not cancelable, so Back cannot dismiss it while the finger still holds the button.
        recordDialog.setCancelable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding up by more than the button's height marks the recording for cancel.
                setCancelling(event.getY() < -getHeight());
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // The cancel flag from the last move decides whether the file is kept.
                finishRecording(cancelling);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // A gesture taken away from the button, for example by a parent, always discards
                // the recording.
                finishRecording(true);
                return true;
            default:
                return true;
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permissions can only be requested from an Activity. The result is not awaited either
            // way: this press reports a failed recording at once, and the user has to press again
            // after granting.
            if (getContext() instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
            if (listener != null) {
                listener.onFinishedRecord("", 0, true);
            }
            return;
        }
        if (voiceManager == null) {
            voiceManager = new VoiceManager(getContext());
        }
        File dir = new File(VoiceManager.audioDir);
        // An existing directory is fine here; mkdirs simply returns false then.
        dir.mkdirs();
        // The millisecond timestamp gives each press its own file name.
        audioPath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        voiceManager.setAudioPath(audioPath);
        voiceManager.recordAudio();
        // uptimeMillis does not jump with wall-clock changes, so the duration measured later stays
        // consistent.
        startTime = SystemClock.uptimeMillis();
        recording = true;
        // Resets the flag and the hint left over from a previous press.
        setCancelling(false);
        if (recordDialog != null) {
            recordDialog.show();
        }
        handler.postDelayed(levelPoll, LEVEL_POLL_MS);
    }

    private void setCancelling(boolean cancel) {
        cancelling = cancel;
        if (hintView != null) {
            hintView.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        }
    }

    private void finishRecording(boolean cancel) {
        // A press refused for permission also ends here, since recording was never set, so no
        // second callback follows the failure report.
        if (!recording) {
            return;
        }
        recording = false;
        // The level poll is stopped before the recorder is stopped.
        handler.removeCallbacks(levelPoll);
        voiceManager.stopRecord();
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
        long duration = SystemClock.uptimeMillis() - startTime;
        File file = new File(audioPath);
        // A recording of 800 ms fails the 1000 ms minimum and is deleted like a cancel; the toast
        // is shown only in the too-short case.
        if (cancel || duration < MIN_RECORD_MS) {
            file.delete();
            if (!cancel) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            if (listener != null) {
                listener.onCancleRecord();
            }
            return;
        }
        if (listener != null) {
            // Reports whole seconds, truncated, so 2750 ms becomes 2. failed is true when the
            // recorder left no file or an empty one.
            listener.onFinishedRecord(audioPath, (int) (duration / 1000),
                    !file.exists() || file.length() == 0);
        }
    }
}
