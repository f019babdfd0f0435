// Stand-in for iFlytek MSC speech synthesis (com.iflytek.cloud; a vendor jar with native libraries, not
// served by Maven Central). Told when the engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
