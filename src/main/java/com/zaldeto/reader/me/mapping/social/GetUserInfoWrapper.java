/*
 * Holder for another user's profile: the same fields as GetPersonInfoWrapper without likeCount,
 * plus the boolean isFollow and the int communityPostCount.
 */
package com.zaldeto.reader.me.mapping.social;

/**
 * Another user's profile, with whether I follow him.
 */
public class GetUserInfoWrapper {
    public String imageid;
    public String nickname;
    public int sex;
    public String locationCity;
    public String intro;
    public String personalIntro;
    public String birthday;
    public String tag;
    public boolean isFollow;
    public int yearPublic;
    public int followCount;
    public int diaryCount;
    public int photoCount;
    public int voiceCount;
    public int bookCount;
    public int communityPostCount;
}
