package com.zaldeto.reader.me.logic.crypto;

import com.zaldeto.reader.me.codec.RotUrlCodec;

/**
 * Encodes a verification code the way the account endpoints take it: the md5 suffix of
 * RotUrlCodec, as the bind and change phone screens send it.
 */
public class CryptoUtils {

    public static String encrypt(String code) {
        return RotUrlCodec.shortHashSuffix(code);
    }
}
