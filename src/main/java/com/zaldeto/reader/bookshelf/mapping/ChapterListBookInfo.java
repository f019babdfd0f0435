package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;

/**
 * The book facts the chapter list answer carries (status, chargeType ...).
 */
public class ChapterListBookInfo extends BookIntroduction {
}
