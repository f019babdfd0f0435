/*
 * One hot-selling book card: title, three labels, author, content text, grade, and head and cover
 * image URLs, all held as strings.
 */
package com.zaldeto.reader.discover.mapping.discover;

public class HotSellData {
    public String title;
    public String label1;
    public String label2;
    public String label3;
    public String author;
    public String content;
    public String grade;
    public String head_pic_url;
    public String cover_pic_url;
}
