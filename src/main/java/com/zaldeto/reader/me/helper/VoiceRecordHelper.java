/*
 * Runs one voice recording at a time for an activity. startRecording records to a new UUID-named
 * .aac file through a fresh AudioRecorder, and schedules a one-second tick that reports elapsed
 * seconds to a RecordListener on the UI thread. stopRecording stops both and keeps takes of at
 * least one whole second by appending them to the list in AppConfigStore. reset cancels everything
 * so the next take starts clean.
 */
package com.zaldeto.reader.me.helper;

import android.app.Activity;
import android.app.Dialog;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.bean.RecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 录音辅助类
 */
public class VoiceRecordHelper {

    private final Activity activity;

    /** 录音文件路径 */
    private String audioFilePath;
    /** 录音开始时间 */
    private long startTime = 0;
    /** 录音结束时间 */
    private long stopTime = 0;
    /**
     * Whole seconds, truncated from the millisecond difference in stopRecording.
     */
    private long durationSeconds = 0;

    /** 计时器 */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    /** 是否正在录制 */
    private boolean recording = false;

    /** 录音器 */
    private AudioRecorder recorder;

    private RecordListener listener;

    public VoiceRecordHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录音
     */
    public boolean startRecording() {
        boolean result = true;
        startTime = System.currentTimeMillis();
        audioFilePath = SdCardFileUtils.getAppDirPath(ZaldeToApplication.getInstance()) + File.separator + AppConstants.dynamicRecordDir + UUID.randomUUID().toString() + ".aac";
        // 创建音频文件录音管理器辅助类
        this.recorder = new AudioRecorder(audioFilePath);
        // If recorder.startRecording throws, no tick is scheduled, recording stays false, the
        // listener is not told and false is returned.
        try {
            // 开始准备录音
            recorder.startRecording();
            // 启动计时器
            startTimer();
            recording = true;
            if (listener != null)
                listener.onRecordStart();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 启动计时器
     */
    private void startTimer() {
        timerTask = new TimerTask() {

            // Each new task restarts this counter, so the listener sees 0, 1, 2 and so on, with 0
            // delivered at once.
            int elapsedSeconds = 0;

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onProgress(elapsedSeconds++);
                    }
                });
            }
        };
        // Zero delay and a 1000 ms period; the task runs on the Timer's background thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // TimerTask.cancel returns true when it stops further runs. The inner block, which also
        // cancels the Timer, therefore runs only when cancel returns false, as for a task already
        // cancelled.
        if (!timerTask.cancel()) {
            timerTask.cancel();
            timer.cancel();
        }
    }

    /**
     * 结束录音
     */
    public boolean stopRecording() {
        boolean result = true;
        stopTime = System.currentTimeMillis();

        // Example: start at 10 000 ms and stop at 10 900 ms gives 900 / 1000 = 0, a too-short
        // take. Stopping at 12 500 ms gives 2 seconds, which is saved.
        durationSeconds = (stopTime - startTime) / 1000;
        try {
            recorder.stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // result stays true here as well, so the return value does not show whether stopping
            // failed.
            result = true;
        } finally {
            // Runs even when the recorder throws, so the tick is stopped, recording is cleared and
            // onRecordStop still fires.
            stopTimer();
            // 如果录制时间不足，就提示
            if (durationSeconds < 1) {
                ToastUtils.showToast(activity, R.string.msg_record_too_short);
            } else {
                saveRecord();
            }
            recording = false;
            if (listener != null)
                listener.onRecordStop();
        }
        return result;
    }

    /**
     * 保存录音
     */
    private void saveRecord() {
        if (!ActivityUtils.isActivityDestroyed(activity)) {

            Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(activity, "正在保存...", false);
            loadingDialog.show();

            RecordInfo recordInfo = new RecordInfo();
            recordInfo.path = audioFilePath;
            recordInfo.time = durationSeconds;
            List<RecordInfo> recordVoices;
            // A null stored list is replaced by a new one. Either way the whole list, with this
            // take appended, is written back.
            if (AppConfigStore.getInstance().getRecordVoices() == null) {
                recordVoices = new ArrayList<>();
            } else {
                recordVoices = AppConfigStore.getInstance().getRecordVoices();
            }
            recordVoices.add(recordInfo);
            AppConfigStore.getInstance().setRecordVoices(recordVoices);

            LoadingDialogUtils.dismissDialog(loadingDialog);
        }
    }

    public double getVolume() {
        return recorder == null ? 0 : recorder.getDecibel();
    }

    /**
     * 重置
     */
    public void reset() {
        // A cancelled Timer rejects new tasks, so a fresh one is needed before the next
        // startRecording can schedule its tick.
        timer.cancel();
        timer = new Timer();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        audioFilePath = "";
        startTime = 0;
        stopTime = 0;
        durationSeconds = 0;
        // A recorder that is still running is stopped before it is dropped.
        if (recorder != null && recording) {
            try {
                recorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recorder = null;
        recording = false;
    }

    /**
     * onRecordStart follows a successful start, and onProgress arrives on the UI thread each
     * second. onRecordStop follows every stopRecording, too-short takes included.
     */
    public interface RecordListener {
        void onRecordStart();

        void onProgress(int second);

        void onRecordStop();
    }
}
