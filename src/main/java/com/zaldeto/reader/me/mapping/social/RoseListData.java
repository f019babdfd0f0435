package com.zaldeto.reader.me.mapping.social;

/**
 * A rose I received (qid "1" is the system).
 */
public class RoseListData {
    public String qid;
    public String imageid;
    public String nickname;
    public int num;
    public String send_time;
}
