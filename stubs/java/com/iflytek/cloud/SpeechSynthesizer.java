// Stand-in for iFlytek MSC speech synthesis (com.iflytek.cloud; a vendor jar with native libraries, not
// served by Maven Central). It hands the speaking on to the platform's own
// android.speech.tts.TextToSpeech and reports back on the main thread through SynthesizerListener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;

    private final TextToSpeech tts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private boolean speaking;
    private int utteranceCount;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status);
                }
            }
        });
        // Progress comes only from the platform's utterance callbacks, so onBufferProgress is
        // never called here, while the iFlytek engine reports buffering as it synthesises.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                report(utteranceId, -1, 0, null);
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                report(utteranceId, start, end, null);
            }

            @Override
            public void onDone(String utteranceId) {
                report(utteranceId, -2, 0, null);
            }

            @Override
            public void onError(String utteranceId) {
                report(utteranceId, -2, 0, new SpeechError("speech failed"));
            }
        });
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (instance == null) {
            instance = new SpeechSynthesizer(context.getApplicationContext(), initListener);
        }
        return instance;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return instance;
    }

    /** "speed" (0..100, 50 is normal) sets the speech rate; other keys are taken as they are. */
    public boolean setParameter(String key, String value) {
        // Only speed has an effect; pitch, volume, voice name and the other keys that the iFlytek
        // engine applies are accepted with true and ignored here.
        if ("speed".equals(key) && value != null) {
            try {
                tts.setSpeechRate(Integer.parseInt(value) / 50f);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        String utteranceId = String.valueOf(++utteranceCount);
        speaking = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) == TextToSpeech.SUCCESS;
        if (!speaking && listener != null) {
            listener.onCompleted(new SpeechError("speech engine not available"));
        }
        return speaking ? 0 : TextToSpeech.ERROR;
    }

    public void stopSpeaking() {
        speaking = false;
        ++utteranceCount;
        tts.stop();
    }

    /** The platform engine cannot pause: speaking stops, and resuming speaks the text again. */
    public void pauseSpeaking() {
        stopSpeaking();
        if (listener != null) {
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (text != null && listener != null) {
            SynthesizerListener current = listener;
            current.onSpeakResumed();
            startSpeaking(text, current);
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
        return true;
    }

    /** begin -1: started, -2: finished (error or null); else the range being spoken. Stale utterances are dropped. */
    private void report(final String utteranceId, final int begin, final int end, final SpeechError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SynthesizerListener current = listener;
                if (current == null || !String.valueOf(utteranceCount).equals(utteranceId)) {
                    return;
                }
                if (begin == -1) {
                    current.onSpeakBegin();
                } else if (begin == -2) {
                    speaking = false;
                    current.onCompleted(error);
                } else {
                    current.onSpeakProgress(text == null || text.isEmpty() ? 0 : begin * 100 / text.length(), begin, end);
                }
            }
        });
    }
}
