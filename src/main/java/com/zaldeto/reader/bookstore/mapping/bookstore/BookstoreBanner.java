/*
 * One bookstore banner. The BANNER_TYPE constants give the named values 0, 1 and 2 for the int
 * type field, and typeData is a separate string.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class BookstoreBanner {
    public static final int BANNER_TYPE_WEB_PAGE = 0;
    public static final int BANNER_TYPE_NOVEL = 1;
    public static final int BANNER_TYPE_SUBJECT = 2;
    public int position;
    public String id;
    public String banner;
    public String title;
    public String describe;
    public String clickUrl;
    public String updateTime;
    public String createTime;
    public int status;
    public int type;
    public int gender;
    public String typeData;
}
