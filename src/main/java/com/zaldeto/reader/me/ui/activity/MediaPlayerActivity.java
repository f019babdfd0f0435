/*
 * Plays back one recorded audio file and shows elapsed time, total time and a progress bar. launch
 * puts the file path, length and a source code in the intent; initData reads them, shows the
 * length as mm:ss and uses it as the bar's maximum. The play button toggles between startPlayback
 * and stopPlayback. startPlayback builds a new MediaPlayer, prepares it asynchronously and starts
 * a one-second TimerTask once prepared; stopPlayback stops playback, resets the display and stops
 * the task. playState, elapsedSeconds, timer, progressTask and mediaPlayer are shared by these
 * methods and onDestroy, which cancels the timer and releases the player.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * These keys are written by launch and read back in initData, so the two must use the same
     * names.
     */
    public static final String EXTRA_RECORD_PATH = "recordPath";
    public static final String EXTRA_RECORD_TIME = "recordTime";
    public static final String EXTRA_RECORD_SOURCE = "recordSource";
    public static final int SOURCE_DEFAULT = 1;
    public static final int SOURCE_OTHER = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_STOPPED = 2;

    private String recordPath; //录音路径
    private long recordTime; //录音时间
    public int playState; //当前播放的状态，0--未播放 1--播放 2--停止

    private TextView currentTimeText;//当前播放时间
    private TextView totalTimeText; //总的语音时间
    private ImageView playButton;//播放按钮
    private SeekBar progressBar;//播放进度条

    private MediaPlayer mediaPlayer;

    private Timer timer; //计时器
    private TimerTask progressTask; //计时器任务
    /**
     * Written on the Timer's thread and read inside runOnUiThread to update the label and bar.
     */
    private int elapsedSeconds = 0;
    /**
     * 录音来源 1-默认  2-其它
     */
    private int recordSource;

    /**
     * Returns quietly on a null context. recordTime becomes both the total shown and the bar's
     * maximum, and the bar advances one step per second, so the value is taken in seconds.
     */
    public static void launch(Context context, String recordPath, long recordTime, int recordSource) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_RECORD_PATH, recordPath);
        bundle.putLong(EXTRA_RECORD_TIME, recordTime);
        bundle.putInt(EXTRA_RECORD_SOURCE, recordSource);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        currentTimeText = (TextView) findViewById(R.id.tv_current_progress);
        totalTimeText = (TextView) findViewById(R.id.tv_record_total_time);
        playButton = (ImageView) findViewById(R.id.iv_record_play);
        progressBar = (SeekBar) findViewById(R.id.sb_record_progress);
        playButton.setOnClickListener(this);
        // All three callbacks are empty, so dragging the bar does not seek; the next timer tick
        // overwrites the position.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        initListeners();
        // One Timer is created per activity, and each startProgressTimer schedules its task on it.
        timer = new Timer();
        Intent intent = getIntent();
        if (intent != null) {
            recordPath = intent.getStringExtra(EXTRA_RECORD_PATH);
            // Missing extras fall back to a length of 0 and SOURCE_DEFAULT; with a length of 0 the
            // total reads 00:00 and the bar's maximum is 0.
            recordTime = intent.getLongExtra(EXTRA_RECORD_TIME, 0);
            recordSource = intent.getIntExtra(EXTRA_RECORD_SOURCE, SOURCE_DEFAULT);
        }
        //设置录音时间
        totalTimeText.setText(formatTime((int) recordTime));
        //设置进度条进度
        progressBar.setProgress(0);
        //设置录音时间为进度条最大值
        progressBar.setMax((int) recordTime);
    }

    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record_play:
                // Idle or stopped both start a new playback from the beginning; only STATE_PLAYING
                // leads to a stop.
                if (playState != STATE_PLAYING) {
                    startPlayback();
                } else {
                    stopPlayback();
                }
                break;
        }
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        // Any previous player is released and replaced, so each start plays from the beginning.
        // Playback, playState and the timer change only in onPrepared, after prepareAsync
        // finishes. Exceptions from setDataSource or prepareAsync are logged and nothing else
        // changes.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepareAsync();
            //加载完成播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    playState = STATE_PLAYING;
                    playButton.setImageResource(R.mipmap.release_vioce_play);
                    //开始计时器
                    startProgressTimer();
                }
            });
            //播放结束监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // elapsedSeconds, the bar and the label keep their last values here, unlike
                    // stopPlayback, which resets them to zero.
                    ToastUtils.showToast(ZaldeToApplication.getContext(), "播放结束");
                    mediaPlayer.release();
                    //停止计时器
                    stopProgressTimer();
                    playState = STATE_STOPPED;
                    //重置播放按钮
                    playButton.setImageResource(R.mipmap.release_vioce_start);
                }
            });
        } catch (Exception e) {
            DebugLog.error(TAG, e.toString());
            DebugLog.error(TAG, "media prepare() failed");
        }
    }

    /**
     * 开始记时
     */
    public void startProgressTimer() {
        // count starts at 0 in each new task, and the task runs at once and then every 1000 ms. So
        // the first tick shows 00:01, and after 65 ticks the label reads 01:05 and the bar is at
        // 65. Views are updated through runOnUiThread because the task runs on the Timer's thread.
        progressTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                //记录已播放的秒数
                count++;
                elapsedSeconds = count;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTimeText.setText(formatTime(elapsedSeconds));
                        progressBar.setProgress(elapsedSeconds);
                    }
                });
            }
        };
        timer.schedule(progressTask, 0, 1000);
    }

    /**
     * 格式化时间
     *
     * @param totalTime 秒数
     * @return mm:ss 格式的时间
     */
    private String formatTime(int totalTime) {
        // Whole hours are dropped: 3725 s gives minute = (3725 % 3600) / 60 = 2 and seconds = 3725
        // % 60 = 5, so the result is 02:05. The fixed locale keeps the digit format independent of
        // the device setting.
        int minute = (totalTime % 3600) / 60;
        int seconds = totalTime % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minute, seconds);
    }

    /**
     * 停止回放录音
     */
    public void stopPlayback() {
        // Both branches reset the icon, elapsedSeconds, bar and label; only a player that is
        // playing is stopped. playState becomes STATE_STOPPED and the timer is stopped even when
        // no player exists.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playButton.setImageResource(R.mipmap.release_vioce_stop);
                elapsedSeconds = 0;
                progressBar.setProgress(elapsedSeconds);
                currentTimeText.setText(formatTime(0));
            } else {
                playButton.setImageResource(R.mipmap.release_vioce_stop);
                elapsedSeconds = 0;
                progressBar.setProgress(elapsedSeconds);
                currentTimeText.setText(formatTime(0));
            }
        }
        playState = STATE_STOPPED;
        //停止计时器
        stopProgressTimer();
    }

    /**
     * 停止计时器
     */
    public void stopProgressTimer() {
        if (progressTask != null && !progressTask.cancel()) {
            progressTask.cancel();
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The task and timer are cancelled before the player is released so no further ticks are
        // scheduled. mediaPlayer is then set to null after release.
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
