package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import java.util.List;

/**
 * An example diary shown on the publish screens (type 1 photo, 2 voice).
 */
public class DynamicExmapleData {
    public int type;
    public String nickname;
    public String imageid;
    public String locationCity;
    public String content;
    public int flowerCount;
    public int bookCount;
    public int photoCount;
    public int voiceCount;
    public List<PhotoOrVoiceData> resourceList;
}
