package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Avatars of people near a point: x is the longitude, y the latitude.
 */
public class AvatarListParam extends HttpBaseParam {
    public double x;
    public double y;
}
