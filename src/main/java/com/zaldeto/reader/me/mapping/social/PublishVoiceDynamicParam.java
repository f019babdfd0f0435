package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * A voice diary: voices is a JSON list of uploaded voices, x/y the longitude/latitude, toQids the @ users.
 */
public class PublishVoiceDynamicParam extends HttpBaseParam {
    public int taskId;
    public String content;
    public String voices;
    public double x;
    public double y;
    public String location;
    public String toQids;
}
