package com.zaldeto.reader.me.mapping;

/**
 * M and m are separate fields, so JSON keys here must match case exactly.
 */
public class UserInforUBean {

    public String M;        // 手机
    public String n;        // - 昵称
    public String i;        // - 头像
    public String b;        // 生日
    public int s;           // - 性别（1:男;2:女）
    public String q;        // 用户id (内容中的uid字段与之对应)
    public int t;           // 账户状态

    public long m;          // - 修改时间
}
