/*
 * Book fields from a page call, copied into a bookshelf entry.
 */
package com.zaldeto.reader.common.web;

public class JSBookInfo {
    public String id;
    public String name;
    public String authorName;
    public String coverUrl;
}
