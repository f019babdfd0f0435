package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Where the uploaded voice is served.
 */
public class UploadVoiceResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public String url;
    }
}
