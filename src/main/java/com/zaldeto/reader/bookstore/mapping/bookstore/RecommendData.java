/*
 * One recommendation section of the bookstore page. The int fields displayType, contentType and
 * dataType choose how the section is shown. Its content sits in bookList as books or in catList as
 * categories. The constants name the values those fields take, in separate groups per field.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.alibaba.fastjson.annotation.JSONField;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;

import java.util.List;

public class RecommendData {
    public static final int DATA_TYPE_TOP = 0;
    public static final int DATA_TYPE_BOTTOM = 1;

    /**
     * Display values from 1000 up stay clear of the 1 to 7 range below, so the two ranges cannot
     * collide within displayType.
     */
    public static final int DISPLAY_TYPE_NOVEL_ONE = 1000;
    public static final int DISPLAY_TYPE_CATE_ENTRY = 1001;  //标签入口
    public static final int DISPLAY_TYPE_BROWSE_MARK = 10000;//浏览标记
    public static final int DISPLAY_TYPE_CIRCLE_LIST_ONE = 10001;//圈子书单数据
    public static final int DISPLAY_TYPE_CIRCLE_LIST_TWO = 10002;//圈子书单数据
    public static final int DISPLAY_TYPE_CIRCLE_TASK_ONE = 10003;//圈子任务数据
    public static final int DISPLAY_TYPE_CIRCLE_TASK_TWO = 10004;//圈子任务数据

    public static final int DISPLAY_TYPE_NOVEL_RECOMMEND = 1;//推荐
    public static final int DISPLAY_TYPE_NOVEL_CATEGORY = 2;//标签入口
    public static final int DISPLAY_TYPE_NOVEL_RANK = 3;    //排行榜
    public static final int DISPLAY_TYPE_NOVEL_COMMON_GROUP = 4;//常规书单
    public static final int DISPLAY_TYPE_SUBJECT = 5; //专题
    public static final int DISPLAY_TYPE_NOVEL_GUESS_ONE = 6; //猜你喜欢
    public static final int DISPLAY_TYPE_NOVEL_GUESS_TWO = 7; //猜你喜欢

    /**
     * Content values share numbers with display values; for example, 10000 is both
     * CONTENT_TYPE_RANK and DISPLAY_TYPE_BROWSE_MARK. Each value must therefore be compared only
     * against its own field.
     */
    public static final int CONTENT_TYPE_NOVEL = 1;
    public static final int CONTENT_TYPE_SOFT_TEXT = 2; // 软文
    public static final int CONTENT_TYPE_SUBJECT = 3;//专题类型
    public static final int CONTENT_TYPE_ADVERTISEMENT = 4;//广告类型
    public static final int CONTENT_TYPE_RANK = 10000;//排行
    public static final int CONTENT_TYPE_BROWSE_MARK = 10001;//浏览标记
    public static final int CONTENT_TYPE_CIRCLE_LIST = 10002;//圈子书单
    public static final int CONTENT_TYPE_CIRCLE_TASK = 10003;//圈子任务

    public static final int CHARGE_TYPE_INVALID = -1;
    public static final int CHARGE_TYPE_FREE = 0;
    public static final int CHARGE_TYPE_CHAPTER = 1;
    public static final int CHARGE_TYPE_WHOLE_BOOK = 2;
    public static final int CHARGE_TYPE_MONTHLY_PAYMENT = 3;

    public long currentTime;
    /**
     * A section built without setting dataType counts as top (0) because of this initializer.
     */
    public int dataType = DATA_TYPE_TOP;    // 0=Top, 1=Bottom
    public String title;
    public int displayType;
    public int clazz;
    public String url;
    public String imgUrl;
    public String describe;
    public int contentType;
    public String contentId;
    public List<RecommendCateItemData> catList; // 标签页
    public List<RecommendBookData> bookList;
    //动态信息
    @JSONField(serialize = false) //标记是外部添加的数据，无需序列化存储
    public DynamicListResult dynamicListResult; // 动态列表
}
