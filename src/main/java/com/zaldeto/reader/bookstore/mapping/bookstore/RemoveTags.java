/*
 * Field-less payload type, so a remove-tags response carries no data fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class RemoveTags {
}
