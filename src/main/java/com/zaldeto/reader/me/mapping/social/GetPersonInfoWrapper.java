/*
 * Plain holder filled from the reply: text fields are strings, while sex, yearPublic and the
 * follow, diary, photo, voice, like and book counts are ints.
 */
package com.zaldeto.reader.me.mapping.social;

/**
 * My profile as the server keeps it.
 */
public class GetPersonInfoWrapper {
    public String imageid;
    public String nickname;
    public int sex;
    public String locationCity;
    public String intro;
    public String personalIntro;
    public String birthday;
    public String tag;
    public int yearPublic;
    public int followCount;
    public int diaryCount;
    public int photoCount;
    public int voiceCount;
    public int likeCount;
    public int bookCount;
}
