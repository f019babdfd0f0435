/*
 * Holds a single score value, used as BookScoreResult's dataJson.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

public class BookScore {
    public double score;
}
