/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, carrying the ciphertext as
 * Base64. The one-argument methods take the key from JNIUtils.getCryptDesSecret and pass it to the
 * two-argument methods, which build the key and IV, run the cipher, and return null on any
 * exception.
 */
package com.zaldeto.baselib.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCryptUtils {
    private static final String TAG = "CryptUtils";

    static final int SEED = 31;

    private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String decodeDes(String strEncode) {
        String CRYPT_DES_SECRET_KEY = JNIUtils.getCryptDesSecret();
        // A missing key is only logged; the two-argument call then fails inside its try and
        // returns null.
        if (CRYPT_DES_SECRET_KEY == null) {
            DebugLog.error(TAG, "decodeDes desKey is null");
        }
        return decodeDes(CRYPT_DES_SECRET_KEY, strEncode);
    }

    public static String decodeDes(String desKey, String strEncode) {
        String result = null;
        try {
            byte[] rawKeyData = Base64.decode(strEncode, Base64.DEFAULT);

            // DESKeySpec needs at least eight key bytes and uses the first eight. The same bytes
            // become the IV, which DES in CBC mode accepts only at eight bytes, so the key string
            // must encode to exactly eight bytes.
            DESKeySpec dks = new DESKeySpec(desKey.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

            SecretKey securekey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(desKey.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
            // Bytes become text in the platform default charset, matching the getBytes call in
            // encodeDes.
            result = new String(cipher.doFinal(rawKeyData));
        } catch (Exception e) {
            DebugLog.error(TAG, "decodeDes failed:" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static String encodeDes(String strSource) {
        String CRYPT_DES_SECRET_KEY = JNIUtils.getCryptDesSecret();
        if(CRYPT_DES_SECRET_KEY == null) {
            DebugLog.error(TAG, "encodeDes desKey is null");
        }
        return encodeDes(CRYPT_DES_SECRET_KEY, strSource);
    }

    public static String encodeDes(String desKey, String strSource) {
        String result = null;
        try {
            byte[] src = strSource.getBytes();

            DESKeySpec dks = new DESKeySpec(desKey.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

            SecretKey securekey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(desKey.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            // PKCS5 padding always adds one to eight bytes, so 5 input bytes give 8 cipher bytes
            // and 8 give 16. NO_WRAP keeps the Base64 on one line, which decodeDes still reads
            // with Base64.DEFAULT.
            result = Base64.encodeToString(cipher.doFinal(src), Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLog.error(TAG, "encodeDes failed:" + e.toString());
            e.printStackTrace();
        }
        return result;
    }
}
