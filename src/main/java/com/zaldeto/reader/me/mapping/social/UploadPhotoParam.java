package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One photo, Base64, with its pixel size.
 */
public class UploadPhotoParam extends HttpBaseParam {
    public String photo;
    public int width;
    public int height;
}
