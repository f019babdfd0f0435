package com.zaldeto.reader.me.mapping.social;

/**
 * A nearby user on the avatar wall.
 */
public class AvatarListData {
    public String qid;
    public String imageid;
}
