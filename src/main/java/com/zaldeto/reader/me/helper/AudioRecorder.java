/*
 * Records microphone audio into one AAC file through a single MediaRecorder made in the
 * constructor. startRecording checks that external storage is mounted, creates the parent folder,
 * then configures and starts the recorder. stopRecording stops and releases it, so each instance
 * records only once. While it runs, getDecibel turns the peak amplitude into a decibel figure.
 */
package com.zaldeto.reader.me.helper;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 */
public class AudioRecorder {
    /** 录音文件的存储路径 */
    private String filePath;
    private MediaRecorder recorder;
    /**
     * With a divisor of 1, the decibel figure is measured against a raw amplitude of 1.
     */
    private int amplitudeDivisor = 1;
    private static final int SAMPLE_RATE = 8000;

    public AudioRecorder(String filePath) {
        this.recorder = new MediaRecorder();
        this.filePath = filePath;
    }

    public void startRecording() throws IOException {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted," + "It is  " + state + ".");
        }
        File directory = new File(filePath).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }
        // 设置音频源来自麦
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs this order: source before output format, encoder after format, and
        // prepare before start.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(SAMPLE_RATE);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
    }

    public void stopRecording() throws IOException {
        // release sits in finally, so the native recorder is freed even when stop throws, which
        // MediaRecorder does if no valid audio was captured.
        try {
            recorder.stop();
        } finally {
            recorder.release();
        }
    }

    /**
     * getMaxAmplitude reports the peak since its previous call, so each read covers the time since
     * the last poll.
     */
    private double getRawAmplitude() {
        return (recorder != null) ? (recorder.getMaxAmplitude()) : 0;
    }

    /**
     * Example: a peak of 1000 gives 20 × log10(1000) = 60 dB. A ratio of 1 or less, or any
     * exception while reading, gives 0.
     */
    public double getDecibel() {
        double ratio = 0;
        try {
            if (recorder != null) {
                ratio = getRawAmplitude() / amplitudeDivisor;
                if (ratio > 1) {
                    return 20 * Math.log10(ratio);
                }
            }
        } catch (Exception e) {}
        return 0;
    }
}
