/*
 * One rank list entry with an id, title, picture path and showScore value. The two SHOW_SCORE
 * constants name the values 0 and 1 for showScore, and toString prints all four fields.
 */
package com.zaldeto.reader.discover.mapping.discover;

public class RankListData {

    public static final int SHOW_SCORE_NO = 0;//不显示得分

    public static final int SHOW_SCORE_YES = 1;//显示得分

    public int id;

    public String title;// 榜单标题

    public String priturePath;// 榜单图片展示路径

    public int showScore;

    @Override
    public String toString() {
        return "RankListData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", priturePath='" + priturePath + '\'' +
                ", showScore=" + showScore +
                '}';
    }
}
