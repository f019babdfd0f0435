/*
 * Singleton that reads a ReadPage aloud with the iFlytek cloud SpeechSynthesizer, one chunk of
 * paragraphs at a time. play builds the next chunk through SpeechChunker, starts speaking it and
 * highlights its paragraphs. When the synthesizer reports completion, onCompleted calls play again
 * with the same page, until the chunker runs out and the listener gets onPlaybackEnded. While
 * speaking, the controller holds a screen-dim wake lock and its own audio focus, and stop gives
 * both back. playWithTimer and resumeWithTimer schedule a TimerStopTask that stops playback at a
 * chosen Calendar time.
 */
package com.zaldeto.reader.bookshelf.cache;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ListenController {
    public static final String VOICE_XIAOYU = "xiaoyu";
    public static final String VOICE_XIAOYAN = "xiaoyan";
    public static final int TIMER_ITEM0_ID = R.string.listen_timer_item0;
    public static final int TIMER_ITEM1_ID = R.string.listen_timer_item1;
    public static final int TIMER_ITEM2_ID = R.string.listen_timer_item2;
    public static final int TIMER_ITEM3_ID = R.string.listen_timer_item3;
    public static final int TIMER_ITEM4_ID = R.string.listen_timer_item4;
    private static final String TAG = "ListenController";
    /**
     * Created lazily without locking; release sets it back to null, so the next getInstance builds
     * a new controller.
     */
    private static ListenController instance;
    private boolean paused = false;
    private boolean playing = false;
    private String voiceName = VOICE_XIAOYU;
    /**
     * Kept as a string because setParameter takes string values. play parses it back when it first
     * creates the synthesizer.
     */
    private String speed = "50";
    private Timer timer = new Timer();
    /**
     * Holds one of the TimerOption values; stop sets it back to TIMER_UNLIMITED.
     */
    public int timerOption;
    /**音频焦点变化监听*/
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are ignored unless playing is true and pause() has not set paused. Any
            // kind of loss pauses speech, the duck case included, and a gain resumes it.
            if (paused || !playing) return;
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                synthesizer.resumeSpeaking();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                synthesizer.pauseSpeaking();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                synthesizer.pauseSpeaking();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                synthesizer.pauseSpeaking();
            }
        }
    };
    private Calendar timerEnd;
    private TimerStopTask stopTask;
    private ListenCallback listener;
    private ReadPage content;
    private SpeechChunker chunker;
    private SpeechSynthesizer synthesizer;
    /**
     * Last beginPosition reported by onSpeakProgress; resumeWithTimer uses it as an index into
     * chunker.text.
     */
    private int playPosition;
    private SynthesizerListener synthListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() { }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) { }

        @Override
        public void onSpeakPaused() { }

        @Override
        public void onSpeakResumed() { }

        @Override
        public void onSpeakProgress(int i, int beginPosition, int endPosition) {
            playPosition = beginPosition;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // On a synthesis error, shows its description as a toast and stops. A clean finish
            // moves on to the next chunk by calling play with the same page.
            if (error != null) {
                ToastUtils.showToast(ZaldeToApplication.getInstance(), error.getErrorDescription());
                stop();
            } else {
                play(content);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) { }
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface ListenMarker {}

    /**定时关闭选项*/
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimerOption {
        int TIMER_UNLIMITED = 0;
        int TIMER_15_MIN = 1;
        int TIMER_30_MIN = 2;
        int TIMER_60_MIN = 3;
        int TIMER_90_MIN = 4;
    }

    private final Context appContext;
    /**唤醒锁*/
    private PowerManager.WakeLock wakeLock;
    /**音频管理器*/
    private AudioManager audioManager;

    private ListenController() {
        appContext = ZaldeToApplication.getInstance();
        // SCREEN_DIM_WAKE_LOCK keeps the screen on and dimmed during playback. ON_AFTER_RELEASE
        // keeps it on a little longer once the lock is released.
        wakeLock = ((PowerManager)ZaldeToApplication.getInstance().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static ListenController getInstance() {
        if (null == instance) {
            instance = new ListenController();
        }

        return instance;
    }

    /**
     * Applies at once to an existing synthesizer; otherwise play applies it when it creates one.
     */
    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
        if (null != synthesizer) {
            synthesizer.setParameter("voice_name", this.voiceName);
        }
    }

    /**
     * Stored as text and pushed to the synthesizer if one exists; the annotation limits it to 0 to
     * 100.
     */
    public void setSpeed(@IntRange(from = 0, to = 100) int speed) {
        this.speed = String.valueOf(speed);
        if (null != synthesizer) {
            synthesizer.setParameter("speed", this.speed);
        }
    }

    public void play(ReadPage content) {
        if (null == synthesizer) {
            // Created on first use with the cloud engine. request_audio_focus is false because the
            // controller requests and abandons focus itself through focusListener.
            synthesizer = SpeechSynthesizer.createSynthesizer(appContext, null);
            synthesizer.setParameter("engine_type", "cloud");
            synthesizer.setParameter("request_audio_focus", "false");
            setVoiceName(voiceName);
            setSpeed(Integer.parseInt(speed));
        }

        // Null or empty pages return after the synthesizer exists, but before the page, chunk,
        // wake lock or focus change.
        if (null == content || null == content.paragraphs || content.paragraphs.isEmpty()) return;

        this.content = content;

        if (null == chunker) {
            chunker = new SpeechChunker();
        }

        // chunker keeps its indices between calls, so each play on the same page speaks the chunk
        // after the previous one.
        if (chunker.nextChunk()) { //如果还能读
            if (null != synthesizer) {
                synthesizer.startSpeaking(chunker.text, synthListener);
            }
            paused = false;
            if (null != listener) {
                // Highlighting and onChunkChanged happen only when a listener is set. Only
                // paragraphs in [startIndex, endIndex) stay highlighted: with chunks [0,3) and
                // [3,5), the second call highlights 3 and 4 and clears 0 to 2.
                for (int i = 0; i < this.content.paragraphs.size(); i++) { //标记正在朗读的文字段落
                    ReadPage.ContentParagraph p = this.content.paragraphs.get(i);
                    if (i >= chunker.startIndex && i < chunker.endIndex) {
                        p.highlighted = true;
                    } else {
                        p.highlighted = false;
                    }
                }

                listener.onChunkChanged();
            }
        } else {
            if (null != listener) { //如果不能读，表示读完了
                // Runs only when a listener is set; it puts the chunker back at paragraph 0 before
                // onPlaybackEnded.
                chunker.reset();
                listener.onPlaybackEnded();
            }
        }

        // The wake lock and the focus request run even when nothing new was spoken, so stop is
        // what releases them.
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void playWithTimer(ReadPage content, Calendar timerEnd, int timerOption) {
        // cancelTimer runs first and also calls stop, so any earlier timer and playback end before
        // the new ones start.
        cancelTimer();
        play(content);
        timer = new Timer();
        stopTask = new TimerStopTask(this);
        // timerEnd must not be in the past, because Timer.schedule throws IllegalArgumentException
        // for a negative delay. With computeTimerEnd(TIMER_15_MIN), the delay is about 900000 ms.
        timer.schedule(stopTask, timerEnd.getTimeInMillis() - System.currentTimeMillis());
        paused = false;
        this.timerEnd = timerEnd;
        this.timerOption = timerOption;
        // Only this method sets playing to true, and stop resets playback state only while it is
        // true.
        playing = true;
    }

    public void cancelTimer() {
        if (null != stopTask) {
            stopTask.cancel();
        }

        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Always ends with stop, so cancelling the timer also ends playback.
        stop();
    }

    /**
     * The state reset and onStopped run only while playing; the wake lock and audio focus are
     * released in every case. TimerStopTask posts this from the Timer thread to the main thread.
     */
    public void stop() {
        if (isPlaying()) {
            if (null != synthesizer) {
                synthesizer.stopSpeaking();
            }
            paused = false;
            playing = false;
            // Dropping the chunker makes the next play start from the page's first paragraph.
            chunker = null;
            playPosition = 0;

            if (null != content && null != content.paragraphs) {
                for (int i = 0; i < content.paragraphs.size(); i++) {
                    content.paragraphs.get(i).highlighted = false;
                }
            }
            if (null != listener) {
                listener.onStopped();
            }
            timerOption = TimerOption.TIMER_UNLIMITED;
            timerEnd = null;
        }

        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }

        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * Calls stopSpeaking rather than pauseSpeaking, so speech is picked up again by re-speaking
     * the rest of the chunk in resumeWithTimer.
     */
    public void pause() {
        if (null != synthesizer && synthesizer.isSpeaking()) {
            synthesizer.stopSpeaking();
            paused = true;
        }
    }

    public void resume() {
        // Acts only when paused is false; after pause(), resumeWithTimer is the call that restarts
        // speech.
        if (null != synthesizer && !paused) {
            synthesizer.resumeSpeaking();
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Acts only after pause() set paused, and needs chunker to be non-null. The rest of the chunk
     * is spoken again from playPosition: with a 200-character chunk and playPosition 120,
     * characters 120 to 199 are spoken.
     */
    public void resumeWithTimer(Calendar timerEnd, int timerOption) {
        if (paused) {
            // A position at or past the end leaves an empty string to speak.
            if (playPosition >= chunker.text.length()) {
                chunker.text = "";
            } else {
                chunker.text = chunker.text.substring(playPosition);
            }
            if (null != synthesizer) {
                synthesizer.startSpeaking(chunker.text, synthListener);
            }
            paused = false;

            if (null != timer) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            // Same rule as playWithTimer: a timerEnd in the past gives a negative delay, and
            // schedule throws.
            timer.schedule(new TimerStopTask(this), timerEnd.getTimeInMillis() - System.currentTimeMillis());
            this.timerEnd = timerEnd;
            this.timerOption = timerOption;

            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void release() {
        paused = false;
        // cancelTimer stops playback and releases focus. The global synthesizer is then destroyed,
        // and instance is cleared, so the next controller gets a new synthesizer and wake lock.
        cancelTimer();
        synthesizer = null;
        if(SpeechSynthesizer.getSynthesizer() != null)
            SpeechSynthesizer.getSynthesizer().destroy();
        instance = null;
        playing = false;

        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setListener(ListenCallback listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return playing;
    }

    public @Nullable Calendar getTimerEnd() {
        // Returns the current time when no end is set, so callers always get a Calendar.
        return null == timerEnd ? Calendar.getInstance() : timerEnd;
    }

    public int getTimerOption() {
        return timerOption;
    }

    /**
     * Adds the option's length to now: 15 × 60 × 1000 = 900000 ms for 15 minutes, 5400000 ms for
     * 90. TIMER_UNLIMITED adds Integer.MAX_VALUE ms, about 24.8 days. An unknown option adds
     * nothing, so the end is the current time.
     */
    public static Calendar computeTimerEnd(@TimerOption int timerOption) {
        long endTimeMs = System.currentTimeMillis();

        if (timerOption == TimerOption.TIMER_UNLIMITED) {
            endTimeMs += Integer.MAX_VALUE;
        } else if (timerOption == TimerOption.TIMER_15_MIN) {
            endTimeMs += 15 * 60 * 1000;
        } else if (timerOption == TimerOption.TIMER_30_MIN) {
            endTimeMs += 30 * 60 * 1000;
        } else if (timerOption == TimerOption.TIMER_60_MIN) {
            endTimeMs += 60 * 60 * 1000;
        } else if (timerOption == TimerOption.TIMER_90_MIN) {
            endTimeMs += 90 * 60 * 1000;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTimeMs);

        return calendar;
    }

    /**
     * onChunkChanged follows a highlight update, onPlaybackEnded follows a play that finds no
     * chunk left, and onStopped comes from stop while playing.
     */
    public interface ListenCallback {
        void onPlaybackEnded();
        void onChunkChanged();
        void onStopped();
    }

    /**
     * Groups content.paragraphs into chunks. A chunk runs from endIndex up to the next entry with
     * paragraphStart. Example: flags [T,F,F,T,F] give chunks [0,3) and [3,5).
     */
    class SpeechChunker {
        private int startIndex, endIndex;
        private String text;

        SpeechChunker() {
            reset();
        }

        private void reset() {
            startIndex = endIndex = 0;
        }

        /**取出下一段要朗读的文字*/
        protected boolean nextChunk() {
            // An empty page, or indices at or past the paragraph count, means no chunk is left.
            // With 5 paragraphs, the call after [3,5) sees endIndex 5 and returns false.
            if (null == content || null == content.paragraphs || 0 == content.paragraphs.size()) return false;

            int paragraphCount = content.paragraphs.size();

            if (startIndex >= paragraphCount || endIndex >= paragraphCount) return false;

            if (endIndex < 0) { //这个条件不应该成立
                reset();
            }

            // The new chunk begins where the previous one ended. endIndex moves at least one step
            // before the scan, so the starting paragraph is included whatever its paragraphStart
            // flag.
            startIndex = endIndex;

            endIndex++;
            while (endIndex < paragraphCount && !content.paragraphs.get(endIndex).paragraphStart) {
                endIndex++;
            }
            if (startIndex == endIndex) endIndex++; //防死循环

            //构造这一段里所有的文字
            StringBuilder chunk = new StringBuilder();
            for (int i = startIndex; i < endIndex && i < paragraphCount; i++) {
                chunk.append(content.paragraphs.get(i).text);
            }
            text = chunk.toString();

            return true;
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread, so it posts stop() to the main thread,
     * where play, pause and resume use the same fields and the listener touches the reader's views.
     */
    class TimerStopTask extends TimerTask {
        private final ListenController controller;

        TimerStopTask(ListenController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    controller.stop();
                }
            });
        }
    }
}
