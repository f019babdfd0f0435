/*
 * One recommendation reason. Its type is TYPE_RANK (1) or TYPE_H5 (2), with id and url carried
 * beside the reason text.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class RecommendReason {
    public static final int TYPE_RANK = 1;
    public static final int TYPE_H5 = 2;

    public String id;
    public String title;
    public String reason;
    public int type;
    public String url;
}
