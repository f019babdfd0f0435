/*
 * One entry of a discover page module, with a title, picture path, event type and event address,
 * plus a type value and an activity id. toString prints only the id, the title, the picture path
 * and the two event fields.
 */
package com.zaldeto.reader.discover.mapping.discover;

public class DiscoverModuleData {

    //         1:书城频道
    //         2:发现频道
    //         3:我的频道
    //         4:功能（充值，排行榜，热销榜等）--> eventAddress定义：0充值；1排行榜、2热销榜、3新书榜、4分类

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_MIDDLE = 2;
    public static final int TYPE_LAST = 3;
    public static final int TYPE_FIRST_AND_LAST = 4;

    public String  desc;

    public int id;
    public String title;
    public String priturePath;
    public int eventType;
    public String eventAddress;
    public int sex;

    public int type;

    /**
     * Starts as an empty string, so it stays non-null unless a parser or caller sets it to null.
     */
    public String cActivityId="";

    @Override
    public String toString() {
        return "DiscoverModuleData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", priturePath='" + priturePath + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventAddress='" + eventAddress + '\'' +
                '}';
    }


}
