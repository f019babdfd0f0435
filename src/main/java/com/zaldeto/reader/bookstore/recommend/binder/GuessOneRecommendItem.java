/*
 * Supplies the "guess one" section layout and its per-book cell layout to BaseRecommendItem, which
 * performs all inflation and binding.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import com.zaldeto.reader.R;

public class GuessOneRecommendItem extends BaseRecommendItem {

    public GuessOneRecommendItem(int type) {
        super(type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rcd_guess_one;
    }

    @Override
    protected int getBookLayoutId() {
        return R.layout.item_rcd_guess_one_book;
    }
}
