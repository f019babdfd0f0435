/*
 * Supplies the two pages of the vote dialog's pager, one page per entry in pages. Each page is
 * inflated fresh from the same layout and bound by a VotePage built from the dialog's book and
 * listener. The inflated view is itself the key object for its page, so the identity check in
 * isViewFromObject and the removal in destroyItem both work on that view.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.tool.vote.VotePage;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;

import java.util.ArrayList;

/**
 * desc   : 书籍投票适配器
 */
public class VotePagerAdapter extends PagerAdapter {
    private ArrayList<String> pages;
    private Context context;
    private VoteDialog voteDialog;

    public VotePagerAdapter(Context context, VoteDialog voteDialog, ArrayList<String> pages) {
        this.pages = pages;
        this.context = context;
        this.voteDialog = voteDialog;
    }

    @Override
    public int getCount() {
        // Only the size of pages is read here; the strings themselves are never used in this
        // adapter.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 通过inflate 方法可以多次实例化 同一个View
        View view = View.inflate(context, R.layout.dialog_vote_bottom_item, null);

        if (voteDialog != null && context != null) {
            // Page 0 binds the month vote and page 1 the recommend vote. Any other position is
            // added without binding.
            if (position == 0) {
                new VotePage(context, voteDialog.getBook(), voteDialog, voteDialog.getListener()).bindView(view, VotePage.TYPE_MONTH);
            } else if (position == 1) {
                new VotePage(context, voteDialog.getBook(), voteDialog, voteDialog.getListener()).bindView(view, VotePage.TYPE_RECOMMEND);
            }
            // The view is added at every position, so a position past 1 shows an unbound page.
            container.addView(view);
        } else {
            // Without a dialog or context, nothing is inflated into the container and the base
            // class handles the page.
            return super.instantiateItem(container, position);
        }
        return view;
    }
}
