package com.zaldeto.reader.bookshelf.mapping;

/**
 * The monthly and recommend tickets a book holds.
 */
public class BookTicket {
    public int monthTicket;
    public int recomTicket;
}
