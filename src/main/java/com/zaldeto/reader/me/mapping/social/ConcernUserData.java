package com.zaldeto.reader.me.mapping.social;

/**
 * A user I follow, with the counts of his diaries.
 */
public class ConcernUserData {
    public String qid;
    public String imageid;
    public String nickname;
    public int sex;
    public String locationCity;
    public int diaryCount;
    public int photoCount;
    public int voiceCount;
}
