/*
 * Defines integer codes for the two tab types (0, 1) and four tab ids (100 to 400), so types and
 * ids never coincide.
 */
package com.zaldeto.reader.common.tabconst;

/**
 * constants about tab
 */
public class TabConstants {
    // tab type
    public static final int TAB_TYPE_FRAGMENT = 0;
    public static final int TAB_TYPE_VIEW = 1;
    // tab id
    public static final int TAB_ID_BOOKSHELF = 100;
    public static final int TAB_ID_BOOKSTORE = 200;
    public static final int TAB_ID_DISCOVER = 300;
    public static final int TAB_ID_ME = 400;

}
