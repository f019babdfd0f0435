/*
 * User record in two groups: account fields (type, email, point balance, location, timestamps,
 * status) and profile fields (nick, avatar, sex, birthday and others). Every profile field is
 * marked serialize=false, so fastjson leaves it out when writing this object as JSON but still
 * fills it when parsing.
 */
package com.zaldeto.reader.me.mapping;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfor {

    /**
     * Values for type. USER_TYPE_INVALID is 0, which is also the int default, so a response that
     * omits type reads as invalid.
     */
    public static final int USER_TYPE_INVALID = 0;
    public static final int USER_TYPE_GENERAL = 1;

    public static final int STATUS_SUCCESS = 1; // 用户状态：正常

    public String u;
    public String s;
    public String userKey;
    public int type;        // -类型（1:通用用户）
    public String email;
    public int point;       // -积分/书币
    public String country;  // -国
    public String province; // -省
    public String city;     // -市
    public String district;
    public long createTime; // -创建时间
    public long updateTime; // -更新时间
    public long lastLoginTime;//-最近登录时间
    public int status;      // -状态（1:正常）
    private String id;

    // 自定义用户基本信息 --------------------------------
    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final int BIRTHDAY_PRIVATE = 0;   // 生日 - 隐藏
    public static final int BIRTHDAY_PUBLIC = 1;    // 生日 - 公开

    /**
     * serialize=false acts on output only: fastjson skips this field, and the other marked fields
     * below, when turning the object into JSON, while parsing still sets it.
     */
    @JSONField(serialize=false)
    public String userId;   // 用户id (内容中的uid字段与之对应)
    @JSONField(serialize=false)
    public String mobile;   // 手机
    @JSONField(serialize=false)
    public String nick;     // - 昵称
    @JSONField(serialize=false)
    public String avatar;   // - 头像
    @JSONField(serialize=false)
    public int sex;         // - 性别（1:男;2:女）
    @JSONField(serialize=false)
    public long modifyTime; // - 修改时间
    @JSONField(serialize=false)
    public int supportType; // - 绑定支持的账号（1:微信;2:微博;3:qq)
    @JSONField(serialize=false)
    public String birthday;  // - 生日时间戳
    @JSONField(serialize=false)
    public int isPublic;    // - 0私密/1公开

    /**
     * Lists the account fields first, then the profile fields; string values are wrapped in single
     * quotes, except userId and birthday.
     */
    @Override
    public String toString() {
        return "UserInfor{" +
                "userId=" + userId +
                ", u='" + u + '\'' +
                ", s='" + s + '\'' +
                ", userKey='" + userKey + '\'' +
                ", type=" + type +
                ", email='" + email + '\'' +
                ", point=" + point +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", lastLoginTime=" + lastLoginTime +
                ", status=" + status +
                ", userId=" + userId +
                ", mobile='" + mobile + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", modifyTime=" + modifyTime +
                ", supportType=" + supportType +
                ", birthday=" + birthday +
                ", isPublic=" + isPublic +
                '}';
    }
}
