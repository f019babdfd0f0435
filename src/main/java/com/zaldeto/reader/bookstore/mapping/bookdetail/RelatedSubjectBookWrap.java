/*
 * One subject with its title, description, banner, link, creation time and the books it lists.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RelatedSubjectBookWrap {

  public String id;
  public String title;
  public String describe;
  public String banner;
  public String url;
  public long createTime;
  public List<RelatedSubjectBook> books;
}
