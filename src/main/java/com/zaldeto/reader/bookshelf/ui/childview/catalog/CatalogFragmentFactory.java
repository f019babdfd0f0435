/*
 * Maps a type code to a catalog fragment: 0 gives DefaultCatalogFragment, 1 CatalogListFragment,
 * and any other value returns null.
 */
package com.zaldeto.reader.bookshelf.ui.childview.catalog;

public class CatalogFragmentFactory {

    public static BaseCatalogFragment createFragment(int type) {
        BaseCatalogFragment item = null;
        switch (type) {
            case 0:
                item = new DefaultCatalogFragment();
                break;
            case 1:
                item = new CatalogListFragment();
                break;
        }
        return item;
    }
}
