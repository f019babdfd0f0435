/*
 * Bottom sheet with two pages, month ticket and recommend ticket, in a ViewPager driven by
 * VotePagerAdapter, which receives this dialog and the page titles. A TabIndicator mirrors the
 * pager through the page-change listener. The three-argument constructor picks the starting page
 * from its vote type. The two-argument constructor starts on the month page and allows a later
 * jump to the recommend page when updateVotes reports no month tickets but some recommend tickets.
 * The listener is held here and read back with getListener.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.VotePagerAdapter;
import com.zaldeto.reader.bookshelf.bean.BaseBook;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class VoteDialog extends Dialog {

    private BaseBook book;
    private VotePagerAdapter adapter;
    private VoteListener listener;
    private TabIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * The last counts reported through updateVotes. Both stay 0 until reported.
     */
    private int monthVotes = 0;
    private int recommendVotes = 0;
    /**
     * Set to true only by the constructor that takes no vote type.
     */
    private boolean autoSwitchEnabled = false;
    /**
     * Stays TYPE_MONTH_TICKET when the two-argument constructor is used.
     */
    private int initialVoteType = VoteType.TYPE_MONTH_TICKET;

    /**
     * The starting page follows voteType, and auto-switching stays off.
     */
    public VoteDialog(Context context, BaseBook book, @VoteType int voteType) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_vote_bottom);
        this.initialVoteType = voteType;
        this.book = book;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        initViews();
    }

    public VoteDialog(Context context, BaseBook book) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_vote_bottom);
        this.book = book;
        autoSwitchEnabled = true;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        initViews();
    }

    public BaseBook getBook() {
        return book;
    }

    /**
     * Page order follows the titles list: index 0 is month and index 1 is recommend, which matches
     * the VoteType value minus one.
     */
    private void initViews() {
        tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.bookshelf_tool_month_ticket));
        titles.add(getContext().getString(R.string.bookshelf_tool_recommend_ticket));
        ArrayList<TabIndicator.TabTitle> indicatorTitles = new ArrayList<>();
        if (titles != null && titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                indicatorTitles.add(new TabIndicator.TabTitle(titles.get(i), 0));
            }
        }

        // The adapter is given this dialog and the same titles list, so its pages can reach the
        // dialog's public methods.
        adapter = new VotePagerAdapter(getContext(), this, titles);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(indicatorTitles);
        // Registered before the setCurrentItem call below, so the indicator follows that initial
        // page change as well as later swipes.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // set initial page
        int firstPage = initialVoteType - 1;
        viewPager.setCurrentItem(firstPage >= 0 ? firstPage : 0);
    }

    public void autoSwitchPage() {
        // Moves only when auto-switching is enabled, the month count is 0 and the recommend count
        // is positive. For example, month 0 with recommend 3 moves to page 1, while month 2 with
        // recommend 3 stays.
        if (autoSwitchEnabled && monthVotes == 0 && recommendVotes > 0) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Only a recommend update calls autoSwitchPage, so the month count must be reported first. If
     * recommend 5 arrives before month 2, the check still sees month as 0 and switches to page 1.
     */
    public void updateVotes(int type, int votes) {
        if (type == VoteType.TYPE_MONTH_TICKET) {
            this.monthVotes = votes;
        } else if (type == VoteType.TYPE_RECOMMEND_TICKET) {
            this.recommendVotes = votes;
            autoSwitchPage();
        }
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setListener(VoteListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public VoteListener getListener() {
        return this.listener;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            VoteType.TYPE_MONTH_TICKET,
            VoteType.TYPE_RECOMMEND_TICKET,
            VoteType.TYPE_OTHER
    })
    public @interface VoteType {
        int TYPE_MONTH_TICKET = 1;
        int TYPE_RECOMMEND_TICKET = 2;
        int TYPE_OTHER = 3;
    }

    public interface VoteListener {
        void onVoteCountChanged(int type, int count);

        void onVoteFailed();
    }
}
