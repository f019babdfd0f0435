/*
 * Sizes voice bubbles by clip length and plays voice clips with an icon animation in an ImageView.
 * Remote clips are fetched with VoiceLoader and played by the shared VoicePlayer. A local path
 * plays at once on the calling thread. Otherwise a spinning loading icon is shown, the clip is
 * downloaded, and playback starts on the UI thread through runOnUiThread. During playback the icon
 * becomes a frame animation that starts when the player is prepared and returns to the static icon
 * on completion or error, and the optional listener receives each of these events.
 */
package com.zaldeto.reader.me.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.cache.VoiceLoader;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;

/**
 * <pre>
 *     desc   : 语音播放工具类
 * </pre>
 */
public class VoicePlayUtils {

    /**
     * 根据语音时长设置气泡宽度
     *
     * @param llBubble 气泡View
     * @param time     语音时长(秒)
     */
    public static void setVoiceBubbleWidth(View llBubble, int time) {
        // Width is 100dp plus 3dp per second, capped at 200dp; e.g. 10 s gives 130dp, and any
        // length from 34 s up hits the cap.
        int bubbleWidth = DeviceUtils4.dipToPx(BaseApplication.getContext(), 100)
                + DeviceUtils4.dipToPx(BaseApplication.getContext(), 3) * time;
        if (bubbleWidth > DeviceUtils4.dipToPx(BaseApplication.getContext(), 200)) {
            bubbleWidth = DeviceUtils4.dipToPx(BaseApplication.getContext(), 200);
        }
        // Relies on the view already having layout params; only the width is changed.
        ViewGroup.LayoutParams layoutParams = llBubble.getLayoutParams();
        layoutParams.width = bubbleWidth;
        llBubble.setLayoutParams(layoutParams);
    }

    /**
     * 加载语音并播放，支持加载动画
     *
     * @param context       上下文
     * @param imageView     播放动画ImageView
     * @param voiceUrl      语音文件远程URL
     * @param localFilePath 语音文件本地路径(用于判断是否需要下载)
     * @param playRes       播放中的动画资源
     * @param defaultRes    播放结束后的静态图标资源
     * @param mediaCallback 播放回调
     */
    public static void loadAndPlayVoice(final Context context, final ImageView imageView,
                                        String voiceUrl, String localFilePath,
                                        final int playRes, final int defaultRes,
                                        final VoicePlayer.Listener mediaCallback) {
        // A local file skips downloading and plays directly, with isChange false so there is no
        // thread switch.
        if (!TextUtils.isEmpty(localFilePath)) {
            playVoiceInternal(context, imageView, localFilePath, playRes, defaultRes, mediaCallback, false);
            return;
        }
        // 显示加载动画
        final Animation voiceLoadingAnim = AnimationUtils.loadAnimation(context, R.anim.voice_loading_rotate);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread, whose cast of context requires an Activity on this
                // download path; the rotation runs until playVoiceInternal or setVoiceLoadFailed
                // clears it.
                imageView.setImageResource(R.mipmap.voice_loading);
                imageView.setAnimation(voiceLoadingAnim);
                imageView.startAnimation(voiceLoadingAnim);
            }
        });
        // Both loader outcomes reach methods that post their view changes with runOnUiThread.
        VoiceLoader.getInstance().loadVoice(voiceUrl, new VoiceLoader.VoiceLoadListener() {
            @Override
            public void onVoiceLoaded(String url, String localPath) {
                DebugLog.error("setPlayVoice", "loadVoice onSuccess filePath:" + localPath);
                // isChange true makes playVoiceInternal switch to the UI thread before it touches
                // the view.
                playVoiceInternal(context, imageView, localPath, playRes, defaultRes, mediaCallback, true);
            }

            @Override
            public void onVoiceLoadFailed(String url, String errorMsg) {
                // The icon goes back to defaultRes and a toast shows, then the caller's onError
                // gets the remote url.
                setVoiceLoadFailed(context, imageView, defaultRes, errorMsg);
                if (mediaCallback != null) {
                    mediaCallback.onError(url, errorMsg);
                }
            }
        });
    }

    /**
     * 播放语音动画
     */
    public static void playVoice(final Context context, final ImageView imageView,
                                 String voiceUrl, String localFilePath) {
        // Uses the default frame animation and the static voice icon, with no listener.
        loadAndPlayVoice(context, imageView, voiceUrl, localFilePath,
                R.drawable.voice_play_animation, R.mipmap.global_voice, null);
    }

    /**
     * 按远程地址加载并播放语音，加载时显示加载动画
     */
    public static void playVoiceByUrl(final Context context, final ImageView imageView, String url) {
        // A null local path forces the download branch.
        playVoice(context, imageView, url, null);
    }

    /**
     * 内部播放方法
     */
    private static void playVoiceInternal(final Context context, final ImageView imageView,
                                          final String filePath, final int src, final int defaultRes,
                                          final VoicePlayer.Listener mediaCallback, boolean isChange) {
        DebugLog.error("playVoice", "playVoice:" + filePath + " needPost:" + isChange);
        // With isChange true, playback starts only when context is an Activity, because the whole
        // start is posted through runOnUiThread.
        if (isChange) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.clearAnimation();
                        imageView.setImageResource(src);
                        // The cast requires src to be an animation-list drawable; its frames start
                        // only in onPrepared, so the first frame shows while the player prepares.
                        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        // VoicePlayer.play treats a repeat of the current path as a stop, so
                        // tapping the same clip twice ends playback; the earlier listener's
                        // onCompleted then restores its own icon.
                        VoicePlayer.getInstance().play(filePath, new VoicePlayer.Listener() {
                            @Override
                            public void onPrepared(String path) {
                                DebugLog.error("playVoice", "onPlayPrepared mediaCallback:"
                                        + mediaCallback + ",path:" + path);
                                animationDrawable.start();
                                if (null != mediaCallback) {
                                    mediaCallback.onPrepared(path);
                                }
                            }

                            @Override
                            public void onCompleted(String path) {
                                DebugLog.error("playVoice", "onPlayCompleted mediaCallback:"
                                        + mediaCallback + ",path:" + path);
                                // Also runs when VoicePlayer.stop ends a clip early, because stop
                                // reports onCompleted.
                                animationDrawable.stop();
                                imageView.setImageResource(defaultRes);
                                if (null != mediaCallback) {
                                    mediaCallback.onCompleted(path);
                                }
                            }

                            @Override
                            public void onError(String path, String msg) {
                                DebugLog.error("playVoice", "onFailed");
                                animationDrawable.stop();
                                imageView.setImageResource(defaultRes);
                                if (null != mediaCallback) {
                                    mediaCallback.onError(path, msg);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Same steps as the posted branch, run directly on the caller's thread.
            imageView.clearAnimation();
            imageView.setImageResource(src);
            final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            VoicePlayer.getInstance().play(filePath, new VoicePlayer.Listener() {
                @Override
                public void onPrepared(String path) {
                    DebugLog.error("playVoice", "onPlayPrepared");
                    animationDrawable.start();
                    if (null != mediaCallback) {
                        mediaCallback.onPrepared(path);
                    }
                }

                @Override
                public void onCompleted(String path) {
                    DebugLog.error("playVoice", "onPlayCompleted");
                    animationDrawable.stop();
                    imageView.setImageResource(defaultRes);
                    if (null != mediaCallback) {
                        mediaCallback.onCompleted(path);
                    }
                }

                @Override
                public void onError(String path, String msg) {
                    DebugLog.error("playVoice", "onFailed");
                    animationDrawable.stop();
                    imageView.setImageResource(defaultRes);
                    if (null != mediaCallback) {
                        mediaCallback.onError(path, msg);
                    }
                }
            });
        }
    }

    /**
     * 设置语音加载失败状态
     */
    private static void setVoiceLoadFailed(final Context context, final ImageView imageView,
                                           final int defaultRes, final String errorMsg) {
        // Non-Activity contexts get no icon reset or toast; only the caller's onError runs.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.clearAnimation();
                    imageView.setImageResource(defaultRes);
                    ToastUtils.showToast(context, errorMsg);
                }
            });
        }
    }

    /**
     * 停止播放
     */
    public static void stopVoice() {
        // stop reports onCompleted to the current listener, which returns the icon to its static
        // image.
        VoicePlayer.getInstance().stop();
    }
}
