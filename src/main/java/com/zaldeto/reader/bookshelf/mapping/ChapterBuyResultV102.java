package com.zaldeto.reader.bookshelf.mapping;

/**
 * Answer of a chapter purchase: the balances left and the chapters bought with their keys.
 */
public class ChapterBuyResultV102 extends ChapterReadResultV102 {
}
