/*
 * Wraps one shared MediaPlayer that plays a single audio file at a time. currentPath marks the
 * clip that is playing. play stops any current clip first and treats a second play of the same
 * path as a stop. The Listener from the latest play gets onPrepared when async preparation has
 * finished and playback starts, and onCompleted when the clip ends or stop is called. release
 * frees the player, and the next play creates a new one.
 */
package com.zaldeto.reader.me.helper;

import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;

/**
 * <pre>
 *     desc   : 媒体播放器，基于系统MediaPlayer封装
 * </pre>
 */
public class VoicePlayer {

    private static final String TAG = "JYMediaPlayer";

    private static VoicePlayer instance;

    /**
     * Listener of the latest play, used by stop to report onCompleted; it stays set after a clip
     * ends, so a later stop calls it again with currentPath null.
     */
    private Listener listener;
    private MediaPlayer mediaPlayer;
    /**
     * Non-null while a clip is preparing or playing; set back to null on completion, stop, release
     * or a failed start.
     */
    private String currentPath;

    private VoicePlayer() {
        currentPath = null;
        mediaPlayer = new MediaPlayer();
    }

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    /**
     * 播放回调
     */
    public interface Listener {
        void onPrepared(String path);

        void onCompleted(String path);

        void onError(String path, String msg);
    }

    /**
     * 播放指定单个文件
     *
     * @param path 音频文件路径，不能为空
     * @param l    播放回调
     */
    public void play(final String path, @Nullable final Listener l) {
        DebugLog.error(TAG, "play playPath:" + path);
        // An empty path reports onError at once and leaves any current clip playing.
        if (TextUtils.isEmpty(path)) {
            if (l != null) {
                l.onError(path, "path empty");
            }
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            //如果当前正在播放，需要先停止播放
            if (null != currentPath) {
                DebugLog.error(TAG, "mCurrentMediaPath != null:" + currentPath);
                String tmpPath = currentPath;
                // stop resets the player and tells the old listener onCompleted before the new
                // source is set, because setDataSource works only on a player in the idle state.
                stop();
                // E.g. with a.amr playing, play(a.amr) stops it and returns, while play(b.amr)
                // stops a.amr and goes on to start b.amr.
                if (tmpPath.equals(path)) {
                    //如果点击正在播放的，则视为停止播放
                    return;
                }
            }

            currentPath = path;
            listener = l;
            mediaPlayer.setDataSource(currentPath);
            // prepareAsync returns at once; playback starts later, in the onPrepared callback
            // below.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DebugLog.error(TAG, "onPrepared");
                    mediaPlayer.start();
                    if (l != null) {
                        // Reports currentPath at callback time rather than the path captured by
                        // this call.
                        l.onPrepared(currentPath);
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DebugLog.error(TAG, "onCompletion");
                    // reset returns the player to idle so the next play can call setDataSource.
                    mediaPlayer.reset();
                    if (l != null) {
                        l.onCompleted(currentPath);
                    }
                    currentPath = null;
                }
            });
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
            e.printStackTrace();
            // If setDataSource or prepareAsync throws, currentPath is cleared so the next play
            // does not try to stop this clip, and the listener gets onError with the exception
            // message.
            currentPath = null;
            if (l != null) {
                l.onError(path, e.getMessage());
            }
        }
    }

    /**
     * 暂停播放，返回当前播放进度
     */
    public int pause() {
        int result = 0;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Position in milliseconds; the method returns 0 when nothing was playing.
            result = mediaPlayer.getCurrentPosition(); // 已经播放的进度
        }
        return result;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying(); // 是否在播放音乐
    }

    /**
     * 恢复播放
     */
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // Starts whenever the player is not playing, which includes after pause.
            mediaPlayer.start();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            // stop followed by reset leaves the player idle, ready for the next setDataSource.
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (listener != null)
                listener.onCompleted(currentPath);
            currentPath = null;
        }
    }

    /**
     * 释放mediaplayer
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            currentPath = null;
            // Clearing the field makes the next play build a new MediaPlayer.
            mediaPlayer = null;
        }
    }

}
