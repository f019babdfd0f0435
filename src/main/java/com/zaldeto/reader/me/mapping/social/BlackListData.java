package com.zaldeto.reader.me.mapping.social;

/**
 * A user on my blacklist.
 */
public class BlackListData {
    public String qid;
    public String imageid;
    public String nickname;
}
