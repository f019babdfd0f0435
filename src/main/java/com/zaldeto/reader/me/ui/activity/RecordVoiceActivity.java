/*
 * Records a voice clip to an .aac file, lets the user play it back or delete it, and on finish
 * appends its path and length to a stored list before closing with RESULT_OK. One record button
 * moves through three states: idle starts recording, recording stops it, and playback opens the
 * play view. A Timer updates the on-screen time once a second while recording. deleteRecording
 * removes the file and returns to idle. onDestroy stops an active recording and cancels the timer.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.ui.commonview.TopView;
import com.zaldeto.reader.me.bean.RecordInfo;
import com.zaldeto.reader.me.helper.AudioRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import qiu.niorgai.StatusBarCompat;

/**
 * Screen that records, previews and saves one voice clip at a time.
 */
public class RecordVoiceActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * The record button's meaning depends on this state; see onClick.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYBACK = 2;

    private static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

    private TextView timeText;
    private ImageView deleteButton;
    private ImageView recordButton;
    private ImageView finishButton;
    /**
     * Set by startRecording, stopRecording and deleteRecording.
     */
    private int state = STATE_IDLE;
    private AudioRecorder voiceRecorder;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Path of the current clip; set to "" after deletion.
     */
    private String filePath;
    /**
     * Whole seconds between start and stop, rounded down.
     */
    private long durationSeconds = 0;
    private long startTime = 0;
    private long stopTime = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record_voice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent, so initViews moves the top bar down by the status bar
        // height.
        StatusBarCompat.translucentStatusBar(this, true);
        setTitle("");
    }

    public void requestRecordPermission() {
        // Runtime permission prompts exist only from Android M; older versions grant permissions
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, RECORD_AUDIO_PERMISSION);
        }
    }

    @Override
    public void initViews() {
        TopView topView = getTopView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
        // Top margin equals the status bar height, so the top bar sits below the translucent
        // status bar.
        params.setMargins(0, DeviceUtils4.getStatusBarHeight(this), 0, 0);
        topView.setLayoutParams(params);

        requestRecordPermission();

        timeText = (TextView) findViewById(R.id.tv_record_time);
        deleteButton = (ImageView) findViewById(R.id.iv_record_voice_delete);
        recordButton = (ImageView) findViewById(R.id.iv_record_voice_record);
        finishButton = (ImageView) findViewById(R.id.iv_record_voice_finish);

        deleteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // One Timer serves the whole screen; startTimer schedules each new counting task on it.
        timer = new Timer();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record_voice_delete:
                deleteRecording();
                break;
            case R.id.iv_record_voice_record:
                if (state == STATE_IDLE) {
                    //开始录音
                    startRecording();
                } else if (state == STATE_RECORDING) {
                    //停止录音
                    stopRecording();
                    // After stopping, the delete and finish buttons appear.
                    showFinishControls();
                } else if (state == STATE_PLAYBACK) {
                    // In playback state the record button opens the play view, loaded with the
                    // saved file and duration.
                    final RecordVoicePlayView voicePlayView = (RecordVoicePlayView) findViewById(R.id.view_play);
                    voicePlayView.prepare(filePath, durationSeconds);
                    voicePlayView.setDeleteClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting from the play view also hides it, returning the screen to
                            // idle.
                            deleteRecording();
                            voicePlayView.setVisibility(View.GONE);
                        }
                    });
                    // The play view's finish control uses this activity's onClick, which acts on
                    // the clicked view's id.
                    voicePlayView.setFinishClick(this);
                    voicePlayView.setVisibility(View.VISIBLE);
                    voicePlayView.play();
                }
                break;
            case R.id.iv_record_voice_finish:
                // Saves the clip's path and length to the stored list, then closes with RESULT_OK
                // and an Intent with no extras.
                saveRecording();
                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }


    //开始录音
    private void startRecording() {
        recordButton.setImageResource(R.mipmap.release_vioce_stop);
        // State and start time are set before the recorder starts; if start throws, the state
        // returns to IDLE and no timer runs.
        startTime = System.currentTimeMillis();
        state = STATE_RECORDING;
        // Each recording gets a new random file name under the app's record directory.
        filePath = SdCardFileUtils.getAppDirPath(this)
                + File.separator
                + AppConstants.dynamicRecordDir
                + UUID.randomUUID().toString()
                + ".aac";
        voiceRecorder = new AudioRecorder(filePath);
        try {
            voiceRecorder.startRecording();
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_IDLE;
            recordButton.setImageResource(R.mipmap.release_vioce_start);
            ToastUtils.showToast(ZaldeToApplication.getInstance(), "录音启动失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a recording still running so the recorder is released before the screen goes away.
        if (state == STATE_RECORDING && voiceRecorder != null) {
            try {
                voiceRecorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (timer != null) {
            // Cancels the timer so no more ticks post to the destroyed screen.
            timer.cancel();
        }
        super.onDestroy();
    }

    //启动计时器
    public void startTimer() {
        timerTask = new TimerTask() {
            // Tick counter owned by this task, so each recording's time display starts again from
            // 0.
            int i = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // View updates must run on the UI thread; timer ticks run on the Timer's
                        // own thread.
                        timeText.setText(formatTime(i++));
                    }
                });
            }
        };
        // The first tick runs at once and shows 00:00:00, then one tick follows every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private String formatTime(int timeInSeconds) {
        // Splits seconds into hours, minutes and seconds; 3725 gives 01:02:05.
        int hours = timeInSeconds / 3600;
        int minutes = timeInSeconds % 3600 / 60;
        int seconds = timeInSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    //结束录音
    private void stopRecording() {
        recordButton.setImageResource(R.mipmap.release_vioce_play);
        stopTime = System.currentTimeMillis();
        // Integer division rounds down; for example, 2999 ms gives 2 seconds.
        durationSeconds = (stopTime - startTime) / 1000L;
        // Switches to playback state before stopping, so the record button now opens playback.
        state = STATE_PLAYBACK;
        try {
            voiceRecorder.stopRecording();
            cancelTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelTimer() {
        // TimerTask.cancel returns false if the task had already been cancelled or could not be
        // stopped; only then is the whole Timer cancelled as well.
        if (!timerTask.cancel()) {
            timerTask.cancel();
            timer.cancel();
        }
    }

    //删除录音
    private void deleteRecording() {
        // A loading dialog that cannot be cancelled covers the file deletion.
        Dialog dialog = LoadingDialogUtils.buildLoadingDialog(this, "正在删除...", false);
        dialog.show();
        SdCardFileUtils.deleteRecursively(filePath);
        filePath = "";
        startTime = 0;
        stopTime = 0;
        durationSeconds = 0;
        hideFinishControls();
        // Resets the time display and button icon so the screen looks idle again.
        timeText.setText(formatTime(0));
        recordButton.setImageResource(R.mipmap.release_vioce_start);
        state = STATE_IDLE;
        LoadingDialogUtils.dismissDialog(dialog);
    }

    //保存录音
    public void saveRecording() {
        Dialog dialog = LoadingDialogUtils.buildLoadingDialog(this, "正在保存...", false);
        dialog.show();

        RecordInfo recordVoice = new RecordInfo();
        recordVoice.path = filePath;
        recordVoice.time = durationSeconds;

        //取出缓存数据
        List<RecordInfo> voices = AppConfigStore.getInstance().getRecordVoices();
        if (voices == null) {
            voices = new ArrayList<>();
        }
        // Adds the new clip to the end of the list, after any clips saved earlier.
        voices.add(recordVoice);
        //保存缓存数据
        AppConfigStore.getInstance().setRecordVoices(voices);
        LoadingDialogUtils.dismissDialog(dialog);
    }

    //显示删除和完成按钮
    public void showFinishControls() {
        deleteButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
    }

    //隐藏删除和完成按钮
    public void hideFinishControls() {
        deleteButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Warns only when the default permission request comes back empty or with its first
        // permission denied.
        if (PermissionUtils.REQUEST_CODE_DEFAULT == requestCode &&
                (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtils.showToast(ZaldeToApplication.getInstance(), "拒绝权限请求，录音功能可能无法正常使用");
        }
    }

}
