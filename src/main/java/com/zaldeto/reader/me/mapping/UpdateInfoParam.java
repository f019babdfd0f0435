/*
 * Request body for updating a user's profile. It carries a base64-encoded new avatar, nickname,
 * gender, country, province and city, birthday, a visibility flag and an intro, on top of the
 * shared request fields inherited from HttpBaseParam.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class UpdateInfoParam extends HttpBaseParam {

    public String picbase64;                            // - 新头像的base64
    public String nickname;
    public int gender;
    public String country, province, city;              // - 省-市
    public String birthday;
    public int isPublic;
    public String intro;                                // 个人简介

    @Override
    public String toString() {
        return "UpdateInfoParam{" +
                "picbase64='" + picbase64 + '\'' +
                ", nickName='" + nickname + '\'' +
                ", gender=" + gender +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
