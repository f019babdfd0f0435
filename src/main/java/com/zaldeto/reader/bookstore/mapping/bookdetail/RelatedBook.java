/*
 * One book shown alongside another; bookType is compared against the two constants, 0 for a book
 * by the same author and 1 for one in the same category, and tagList carries its tags.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.List;

/**
 * 关联书籍
 */

public class RelatedBook {
  public final static int BOOK_TYPE_AUTHOR_OTHER_BOOK=0;//同作者的其他书
  public final static int BOOK_TYPE_SAME_CATEGORY_BOOK=1;//所有同分类下其他好书

  public String id;
  public String name;
  public String authorName;
  public String profilePhoto;
  public String descr;
  public String coverUrl;
  public double score;
  public int bookType;//0同作者书籍，1同分类书籍

  public List<BookTagBean> tagList;



}
