/*
 * One binding of an outside account, holding its type code and nickname. Types are WEIXIN 1, QQ 2
 * and WEIBO 3.
 */
package com.zaldeto.reader.me.mapping;

public class ThirdBindInfo {
    public static final int TYPE_THIRD_BIND_WEIXIN = 1;
    public static final int TYPE_THIRD_BIND_QQ = 2;
    public static final int TYPE_THIRD_BIND_WEIBO = 3;

    public int type;
    public String nickname;

    @Override
    public String toString() {
        return "ThirdBindInfo{" +
                "nickname='" + nickname + '\'' +
                ", type=" + type +
                '}';
    }
}
