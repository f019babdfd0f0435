/*
 * Holds the mobile number from the user info payload; toString shows only that field.
 */
package com.zaldeto.reader.me.mapping;

public class GetQiHooUserInfo {
    public String mobile;

    @Override
    public String toString() {
        return "GetQiHooUserInfo{" +
                "mobile='" + mobile + '\'' +
                '}';
    }
}
