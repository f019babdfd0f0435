/*
 * Maps a type code to a bookmark fragment: 0 gives DefaultBookmarkFragment, 1
 * GenuineBookmarkFragment, and any other value returns null.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

public class BookmarkFragmentFactory {

    public static BaseBookmarkFragment createFragment(int type) {
        BaseBookmarkFragment item = null;
        switch (type) {
            case 0:
                item = new DefaultBookmarkFragment();
                break;
            case 1:
                item = new GenuineBookmarkFragment();
                break;
        }
        return item;
    }
}
