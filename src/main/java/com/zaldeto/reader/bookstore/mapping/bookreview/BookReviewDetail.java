/*
 * Review detail type that adds nothing to BookComment, so it carries only the inherited fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.reader.bookstore.mapping.comment.BookComment;

public class BookReviewDetail extends BookComment {
}
