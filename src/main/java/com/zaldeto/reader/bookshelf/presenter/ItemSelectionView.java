/*
 * Selection-list view callbacks: items are addressed by string id to be checked or enabled, and
 * onCancel ends the selection.
 */
package com.zaldeto.reader.bookshelf.presenter;

public interface ItemSelectionView {

    void setItemChecked(final String id, final boolean checked);

    void setItemEnabled(final String id, final boolean enable);

    void onCancel();
}
