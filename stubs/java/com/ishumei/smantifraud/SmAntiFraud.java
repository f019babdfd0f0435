// Stand-in for the Shumei anti-fraud SDK (com.ishumei, no public coordinates). A device-fingerprint
// service is not rebuilt: there is none here, so the device id is empty.
package com.ishumei.smantifraud;

public class SmAntiFraud {
    public static String getDeviceId() {
        return "";
    }
}
