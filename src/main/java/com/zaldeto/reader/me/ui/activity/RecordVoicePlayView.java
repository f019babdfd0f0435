/*
 * Compound view that plays one recorded voice file and shows its elapsed and total time, a
 * play/pause button and a volume slider bound to the music stream. The caller first calls prepare
 * with the file path and length. Taps then go through onClick to play, pause and resume, which
 * move the shared state field between idle, playing and paused. The player reports readiness and
 * completion through a listener, but progress is never read from the player: a one-second Timer
 * counts it and posts each tick back through the view's Handler. The owner wires the delete and
 * finish buttons through setDeleteClick and setFinishClick.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.TopView;
import com.zaldeto.reader.me.helper.VoicePlayer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音播放和删除一起的控制控件
 *
 */

public class RecordVoicePlayView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "RecordVoicePlayView";


    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    public int state;
    private TextView tvCurrentProgress;
    private TextView tvTotalTime;
    private ImageView ivPlay;
    private SeekBar recordProgress;
    private String filePath;
    private long duration;
    private VoicePlayer player;
    //用于暂停和播放完成后的预处理
    private int pausePosition = 0;
    /**
     * Bound to the thread that builds the view, so runnables posted from the timer thread run
     * there and can update the TextView and SeekBar.
     */
    private Handler handler = new Handler();
    //音量调节栏
    private SeekBar soundProgress;
    private AudioManager audioManager;
    private Timer timer;
    private TimerTask progressTask;
    /**
     * Seconds counted by the timer. It keeps its value across pause and resume and is zeroed only
     * on completion, so a resume continues the count where it stopped.
     */
    private int elapsedSeconds = 0;

    public RecordVoicePlayView(Context context) {
        super(context);
        initView();
    }

    public RecordVoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordVoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        View.inflate(getContext(), R.layout.layout_record_voice_play, this);
        TopView topView = (TopView) findViewById(R.id.topView);
        // The cast requires topView's parent in layout_record_voice_play to be a FrameLayout; the
        // top margin equal to the status bar height keeps it below the status bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
        params.setMargins(0, DeviceUtils4.getStatusBarHeight(getContext()), 0, 0);
        topView.setLayoutParams(params);
        tvCurrentProgress = (TextView) findViewById(R.id.tv_current_progress);
        tvTotalTime = (TextView) findViewById(R.id.tv_record_total_time);
        ivPlay = (ImageView) findViewById(R.id.iv_record_play);
        recordProgress = (SeekBar) findViewById(R.id.sb_record_progress);
        ivPlay.setOnClickListener(this);
        // The record seek bar only displays progress; the timer is the only thing that moves it,
        // and the user cannot drag it.
        recordProgress.setEnabled(false);
        soundProgress = (SeekBar) findViewById(R.id.sb_sound_progress);
        // Max and progress are set before the listener is attached, so loading the current volume
        // does not call setStreamVolume.
        soundProgress.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        soundProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        soundProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Flags 0 changes the music stream volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setDeleteClick(OnClickListener listener) {
        findViewById(R.id.iv_record_voice_delete).setOnClickListener(listener);
    }

    public void setFinishClick(OnClickListener listener) {
        findViewById(R.id.iv_record_voice_finish).setOnClickListener(listener);
    }

    /**
     * Must run before play. Both formatTime and the seek bar read duration as seconds: for
     * example, 75 shows 01:15 and gives the bar 75 steps, one per timer tick.
     */
    public void prepare(String filePath, long duration) {
        timer = new Timer();
        this.filePath = filePath;
        this.duration = duration;
        tvTotalTime.setText(formatTime((int) this.duration));
        recordProgress.setProgress(0);
        recordProgress.setMax((int) this.duration);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record_play:
                // A tap cycles idle to play, playing to pause, paused to resume. state stays IDLE
                // until onPrepared, so a tap before then calls play() again.
                if (state == STATE_IDLE) {
                    play();
                } else if (state == STATE_PLAYING) {
                    pause();
                } else if (state == STATE_PAUSED) {
                    resume();
                }
                break;
        }
    }

    public void play() {
        player = VoicePlayer.getInstance();
        // VoicePlayer is shared through getInstance. This listener is the only place state becomes
        // PLAYING, or returns to IDLE after playback ends.
        player.play(filePath, new VoicePlayer.Listener() {
            @Override
            public void onPrepared(String s) {
                state = STATE_PLAYING;
                ivPlay.setImageResource(R.mipmap.release_vioce_pause);
                startTimer();
            }

            @Override
            public void onError(String s, String s1) {

            }

            @Override
            public void onCompleted(String s) {
                // Resetting both counters makes the next play count from zero, with no start
                // delay.
                stopTimer();
                state = STATE_IDLE;
                ivPlay.setImageResource(R.mipmap.release_vioce_play);
                elapsedSeconds = 0;
                pausePosition = 0;
            }
        });
    }

    //进行时间回调
    public void startTimer() {
        timer = new Timer();

        progressTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvCurrentProgress.setText(formatTime(elapsedSeconds));
                        recordProgress.setProgress(elapsedSeconds);
                    }
                });

            }
        };
        //如果是暂停状态，应该从前面的位置开始进行计时
        int startDelay = 0;
        // pausePosition comes from player.pause() and is read as milliseconds, so the delay waits
        // out the rest of the interrupted second; for example, 3400 gives 3400 % 1000 = 400 and a
        // 600 ms first tick.
        if (pausePosition > 0) {
            startDelay = 1000 - pausePosition % 1000;
        }
        // After startDelay it ticks every 1000 ms; each tick adds one to elapsedSeconds on the
        // timer thread and posts the UI update.
        timer.schedule(progressTask, startDelay, 1000);
    }

    private String formatTime(int time) {
        // time is in seconds and hours are dropped: 3725 gives 3725 % 3600 = 125, which is 2
        // minutes and 5 seconds, shown as 02:05.
        int minutes = time % (60 * 60) / 60;
        int seconds = time % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    public void pause() {
        if (player != null) {
            if (player.isPlaying()) {
                // A new pause position is recorded only while the player is playing; otherwise the
                // previous one is kept for the next startTimer.
                pausePosition = player.pause();
            }
            ivPlay.setImageResource(R.mipmap.release_vioce_play);
        }
        // The state and timer change even when no player exists yet.
        state = STATE_PAUSED;
        stopTimer();
    }

    public void resume() {
        if (player != null) {
            player.resume();
            ivPlay.setImageResource(R.mipmap.release_vioce_pause);
        }
        state = STATE_PLAYING;
        startTimer();
    }

    public void stopTimer() {
        // Cancelling the Timer ends its thread; startTimer makes a new one for the next start.
        progressTask.cancel();
        timer.cancel();

    }
}
