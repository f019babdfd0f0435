/*
 * Decodes strings that were URL-encoded, optionally base64-encoded, and then rot13-shifted, and
 * derives a short id from an MD5 hex digest. Both decode methods undo rot13 first, so null or
 * empty input returns null, and any exception while decoding is printed and also yields null.
 */
package com.zaldeto.reader.me.codec;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.Md5Utils;

import java.net.URLDecoder;

public class RotUrlCodec {

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * rot13 还原后使用base64解码，再做URL解码
     */
    public static String decodeBase64Url(String encodedUrl) {
        String decodeUrl = null;
        try {
            String urlStr = rot13(encodedUrl);
            if (urlStr != null) {
                // The base64 bytes are read as UTF-8 text before percent escapes are undone, so
                // the steps run in the reverse order of encoding.
                String base64Decoded = new String(Base64FileUtil.decodeBase64(urlStr), CHARSET_UTF8);
                decodeUrl = URLDecoder.decode(base64Decoded, CHARSET_UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUrl;
    }
    /**
     * Same as decodeBase64Url but without the base64 step: undo rot13, then URL-decode.
     */
    public static String decodeUrl(String encodedUrl) {
        String decodeUrl = null;
        try {
            String urlStr = rot13(encodedUrl);
            if (urlStr != null) {
                decodeUrl = URLDecoder.decode(urlStr, CHARSET_UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUrl;
    }

    /**
     * rot13 变换：英文字母循环移动13位，其他字符原样保留；空串返回 null
     */
    private static String rot13(String s){
        if(TextUtils.isEmpty(s)){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i <s.length(); i++){
            int ch = s.charAt(i);
            // Letters a-m and A-M move forward 13 while n-z and N-Z move back 13, so 'a' (97)
            // becomes 'n' (110), and applying rot13 twice restores the input.
            if(ch >= 97 && ch <= 109){
                ch += 13;
            }else if(ch >= 65 && ch <= 77){
                ch += 13;
            }else if(ch >= 110 && ch <= 122){
                ch -= 13;
            }else if(ch >= 78 && ch <= 90){
                ch -= 13;
            }
            // Digits, '%' and '+' pass through unchanged, so URL escapes survive the shift.
            sb.append((char)ch);
        }
        return sb.toString();
    }

    /**
     * 取 md5Hex 结果的最后6个字符（小写），不足6位时原样返回
     */
    public static String shortHashSuffix(String object) {
        String id = null;
        if (TextUtils.isEmpty(object)) {
            return id;
        }
        String hash = Md5Utils.md5Hex(object);
        if (!TextUtils.isEmpty(hash)) {
            id = hash;
            if (id.length() >= 6) {
                id = id.substring(id.length()-6,id.length()).toLowerCase();
            }
        }
        return id;
    }
}
