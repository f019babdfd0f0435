/*
 * Holds the subjects list that RelatedSubjectResult returns in dataJson.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RelatedSubjectWrap {

  public List<RelatedSubjectBookWrap> subjects;

}
