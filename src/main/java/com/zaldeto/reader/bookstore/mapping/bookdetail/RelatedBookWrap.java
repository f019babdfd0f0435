/*
 * Related books in two lists: sameCat for the same category, sameAuthor for the same author.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RelatedBookWrap {

  public List<RelatedBook> sameCat;
  public List<RelatedBook> sameAuthor;

}
