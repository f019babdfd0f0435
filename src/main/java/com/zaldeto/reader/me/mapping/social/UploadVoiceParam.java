package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One voice file, Base64, with its length in seconds.
 */
public class UploadVoiceParam extends HttpBaseParam {
    public int time;
    public String voice;
}
