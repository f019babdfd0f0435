/*
 * Data holder for one entry of UserGiftResult, with every field, including activity_id and
 * expire_time, kept as a String.
 */
package com.zaldeto.reader.common.mapping;

public class UserGiftItemInfo {

    public String activity_id;
    public String expire_time;
    public String info;
    public String reward;
    public String cover;
    public String type;
    public String source;

}
