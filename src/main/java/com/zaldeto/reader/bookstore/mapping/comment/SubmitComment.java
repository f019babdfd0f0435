/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

public class SubmitComment {

}
