// Stand-in for iFlytek MSC speech synthesis (com.iflytek.cloud; a vendor jar with native libraries, not
// served by Maven Central). Why speaking failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
