package com.zaldeto.reader.me.mapping.social;

/**
 * Roses from qid that I have not opened yet.
 */
public class ValidRoseListData {
    public String qid;
    public int num;
}
