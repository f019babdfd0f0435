package com.zaldeto.reader.me.mapping.social;

import java.util.List;

/**
 * A voice diary of a user.
 */
public class VoiceListData {
    public String nickname;
    public String imageid;
    public long createTime;
    public List<VoiceData> resourceList;

    /**
     * One voice: url and length in seconds.
     */
    public static class VoiceData {
        public String url;
        public int time;
    }
}
