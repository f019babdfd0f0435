/*
 * Builds a two-page pager with a tab indicator: a catalog fragment at index 0 and a bookmark
 * fragment at index 1, both made by factories from the given tab type. A page-change listener
 * forwards the pager's scroll, selection and state callbacks to the indicator so the two stay in
 * step. Clicks on the view itself go to the activity's onCatalogClick. refreshCatalog and
 * getCatalogFrag expose the catalog fragment to callers.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.LockableViewPager;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.CatalogPagerAdapter;
import com.zaldeto.reader.bookshelf.presenter.catalog.CatalogPresenter;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BookmarkFragment;
import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BookmarkFragmentFactory;
import com.zaldeto.reader.bookshelf.ui.childview.catalog.CatalogFragment;
import com.zaldeto.reader.bookshelf.ui.childview.catalog.CatalogFragmentFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CatalogView<Presenter extends CatalogPresenter> extends LinearLayout {
    private List<CatalogPagerAdapter.PageItem> pages = new ArrayList<>();
    private CatalogFragment catalogFragment;
    private BookmarkFragment bookmarkFragment;
    private TabIndicator tabIndicator;
    private int tabType;
    protected BaseReadActivity activity;

    /**
     * initViews runs here and reads activity and tabType, so both must be assigned first;
     * pageChangeListener is already set because field initializers run before the constructor
     * body.
     */
    public CatalogView(BaseReadActivity activity, int tabType) {
        super(activity);
        this.activity = activity;
        this.tabType = tabType;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_catalog, this);
        ArrayList<TabIndicator.TabItem> titles = new ArrayList<>();
        CatalogPagerAdapter adapter = new CatalogPagerAdapter(activity.getSupportFragmentManager(), pages);
        catalogFragment = CatalogFragmentFactory.newInstance(tabType);
        // Pages and titles are added in the same order, so each tab title matches the page at the
        // same index.
        pages.add(new CatalogPagerAdapter.PageItem(activity.getString(R.string.tab_catalog), catalogFragment));
        titles.add(new TabIndicator.TabItem(R.string.tab_catalog, 0));
        bookmarkFragment = BookmarkFragmentFactory.newInstance(tabType);
        pages.add(new CatalogPagerAdapter.PageItem(activity.getString(R.string.tab_catalog_bookmark), bookmarkFragment));
        titles.add(new TabIndicator.TabItem(R.string.tab_catalog_bookmark, 0));
        // The adapter was built with this same list object, so this call hands it the now-filled
        // list again.
        adapter.setPages(pages);

        // The layout's view_pager must be a LockableViewPager, or this cast throws
        // ClassCastException.
        LockableViewPager pager = (LockableViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(adapter);

        tabIndicator = (TabIndicator) findViewById(R.id.view_indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setTitle(titles);
        // The indicator learns of page changes only through this listener.
        pager.addOnPageChangeListener(pageChangeListener);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onCatalogClick();
            }
        });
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

    public void refreshCatalog() {
        if (catalogFragment != null) {
            catalogFragment.refresh();
        }
    }

    public CatalogFragment getCatalogFrag() {
        return catalogFragment;
    }

    /**
     * Source retention keeps this annotation at compile time only; its constants name two int tab
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabType {
        int TAB_CATALOG  = 0; // 目录
        int TAB_BOOKMARK = 1; // 书签
    }
}
