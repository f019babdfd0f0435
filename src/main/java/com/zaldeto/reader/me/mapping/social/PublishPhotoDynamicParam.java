package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * A photo diary: photos is a JSON list of uploaded urls, x/y the longitude/latitude, toQids the @ users.
 */
public class PublishPhotoDynamicParam extends HttpBaseParam {
    public int taskId;
    public String content;
    public String photos;
    public double x;
    public double y;
    public String location;
    public String toQids;
}
