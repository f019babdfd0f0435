/*
 * One book in a rank list, with snake_case field names. score is a double and the counts are ints,
 * while words and cat_id are held as strings.
 */
package com.zaldeto.reader.discover.mapping.discover;

public class RankBook {
    public String name;
    public String author_name;
    public int total_click;
    public String id;
    public String words;
    public String descr;
    public String cat_id;
    public String cover_url;
    public String s_cover_url;
    public String nid;
    public int fate_collection;
    public int com_user;
    public int score_count;
    public double score;
    public String link;
    public int collect_count;
    public String type;
    public String author_head;
    public String type_name;
}
