/*
 * Guesses the text encoding of a stream with the jchardet nsDetector and reports ASCII, one
 * charset pushed by the detector callback, or the detector's probable list. The callback writes
 * per-instance fields that detect resets on entry, and detectDefault runs detect once in mode 0
 * before restoring mode 2.
 */
package com.zaldeto.baselib.utils;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharsetSniffer {
    private boolean charsetFound = false;
 
    private String charset;

    private int mode = 2;
 
    public String[] detect(InputStream input) throws IOException {
        charsetFound = false;
        charset = null;
        nsDetector wDetector = new nsDetector(mode);
        wDetector.Init(new nsICharsetDetectionObserver() {
            public void Notify(String charset) {
                // Names starting with windows-12 are ignored here, so they can only come back
                // through the probable-charsets list.
                if (!charset.startsWith("windows-12")) {
                    charsetFound = true;
                    CharsetSniffer.this.charset = charset;
                }
            } 
        });
        BufferedInputStream bInput = new BufferedInputStream(input);
        byte buf[] = new byte[1024];
        int len;
        boolean done = false;
        boolean isAscii = true;
        while ((len = bInput.read(buf, 0, buf.length)) != -1) {
            // Chunks are only tested until one holds non-ASCII bytes; from then on each chunk goes
            // to DoIt, and reading stops early once DoIt returns true.
            if (isAscii)
                isAscii = wDetector.isAscii(buf, len);
            if (!isAscii && wDetector.DoIt(buf, len, done))
                break;
        }
        // The caller's stream is closed here, so it cannot be read again after detection.
        bInput.close();
        input.close();
        wDetector.DataEnd();

        String[] charsets = null;
        // An empty stream never clears isAscii, so it also reports ASCII.
        if (isAscii) {
            charsetFound = true;
            charsets = new String[] {"ASCII"};
        } else {
            if (charsetFound)
                charsets = new String[] {charset};
            else 
                charsets = wDetector.getProbableCharsets();
        }
        return charsets;
    }

    public String[] detectDefault(InputStream input) throws IOException {
        try {
            mode = 0;
            return detect(input);
            
        } catch (IOException e) {

            throw e;
        } finally {
            mode = 2;
        }
    }
    
}
