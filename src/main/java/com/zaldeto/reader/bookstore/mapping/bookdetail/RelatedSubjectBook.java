/*
 * Summary of one book inside a subject: id, name, author, cover and description.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

public class RelatedSubjectBook {

  public String id;
  public String name;
  public String authorName;
  public String coverUrl;
  public String descr;
}
