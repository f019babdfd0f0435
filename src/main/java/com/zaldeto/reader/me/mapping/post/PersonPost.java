package com.zaldeto.reader.me.mapping.post;

import java.util.List;

/**
 * A community post of a user (type 1 photo grid, 2 one photo, 3 words only).
 */
public class PersonPost {
    public String id;
    public int type;
    public String title;
    public String url;
    public String nickname;
    public String imageid;
    public String zoneName;
    public long createTime;
    public int likeCount;
    public int commentCount;
    public List<PhotoData> resourceList;
}
