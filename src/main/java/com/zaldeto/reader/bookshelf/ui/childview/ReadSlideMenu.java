/*
 * Hosts the content of the reader's side drawer: a ViewPager with a catalogue tab and a bookmark
 * tab, and a TabIndicator kept in step with the pager. Each tab's fragment is created by its
 * factory for the given show type. Opening, closing and the open state all go through the
 * activity's viewManager, and a tap on the menu's own background closes the drawer. Catalogue
 * data, load errors and refreshes are forwarded to the catalogue fragment. Most of these calls
 * skip it when it is null, and the list-specific calls reach it only when it is a
 * CatalogListFragment.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.LockableViewPager;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.TabPagerAdapter;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BaseBookmarkFragment;
import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BookmarkFragmentFactory;
import com.zaldeto.reader.bookshelf.ui.childview.catalog.BaseCatalogFragment;
import com.zaldeto.reader.bookshelf.ui.childview.catalog.CatalogFragmentFactory;
import com.zaldeto.reader.bookshelf.ui.childview.catalog.CatalogListFragment;
import com.zaldeto.reader.common.helper.StatReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ReadSlideMenu extends LinearLayout {
    protected BaseReadActivity activity;
    private List<TabPagerAdapter.Tab> fragmentList = new ArrayList<>();
    private BaseCatalogFragment catalogFragment;
    private BaseBookmarkFragment bookmarkFragment;
    private TabIndicator tabIndicator;
    /**
     * 显示类型
     *
     * @see ShowType
     */
    private int showType;

    public void hideScrollTip() {
        catalogFragment.hideScrollTip();
    }

    /**
     * The show type picks which catalogue and bookmark fragments the factories create. Field
     * initializers, including pageChangeListener, have already run when initViews is called here,
     * so that listener is not null when it is registered.
     */
    public ReadSlideMenu(BaseReadActivity activity, @ShowType int showType) {
        super(activity);
        this.activity = activity;
        this.showType = showType;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_catalog, this);
        ArrayList<TabIndicator.TabTitle> titles = new ArrayList<>();
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), fragmentList);
        catalogFragment = CatalogFragmentFactory.createFragment(showType);
        // Tab order matters: the catalogue is position 0 and bookmarks position 1, which the
        // listener below relies on when it reports reader18.
        fragmentList.add(new TabPagerAdapter.Tab(activity.getString(R.string.tab_catalog), catalogFragment));
        titles.add(new TabIndicator.TabTitle(R.string.tab_catalog, 0));

        bookmarkFragment = BookmarkFragmentFactory.createFragment(showType);
        fragmentList.add(new TabPagerAdapter.Tab(activity.getString(R.string.tab_catalog_bookmark), bookmarkFragment));
        titles.add(new TabIndicator.TabTitle(R.string.tab_catalog_bookmark, 0));

        adapter.setTabs(fragmentList);
        LockableViewPager viewPager = (LockableViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    StatReporter.reportEventPair(ReadSlideMenu.this.activity, "Click", "name", "reader18");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator = (TabIndicator) findViewById(R.id.view_indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(titles);
        // A second listener forwards every pager event to the indicator.
        viewPager.addOnPageChangeListener(pageChangeListener);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.viewManager.closeDrawer();
            }
        });
    }

    /**
     * Skipped once the activity is finishing. Otherwise the selection restore is posted to the
     * main looper, so it runs on the UI thread whichever thread calls this.
     */
    public void notifyCatalogChanged() {
        if (activity.isFinishing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (catalogFragment != null) {
                    catalogFragment.restoreSelection();
                }
            }
        });
    }

    public boolean isOpened() {
        return activity.viewManager.isDrawerOpen();
    }

    public void close() {
        activity.viewManager.closeDrawer();
    }

    /** The catalogue could not be loaded. */
    public void showLoadFailed() {
        if (catalogFragment != null) {
            catalogFragment.showError();
        }
    }

    public boolean isCatalogLoaded() {
        return catalogFragment.isLoaded();
    }

    /**
     * Hands the chapter list to the catalogue fragment; nothing happens if that fragment is null.
     */
    public <Catalog extends ChapterInfo> void setCatalogs(List<Catalog> catalogs) {
        if (catalogFragment != null) {
            catalogFragment.showCatalog(catalogs);
        }
    }

    public void refreshCatalogItems() {
        if (catalogFragment != null && catalogFragment instanceof CatalogListFragment) {
            ((CatalogListFragment) catalogFragment).refreshItems();
        }
    }

    public void onCatalogShown() {
        if (catalogFragment != null && catalogFragment instanceof CatalogListFragment) {
            ((CatalogListFragment) catalogFragment).onCatalogShown();
        }
    }

    public void onCatalogHidden() {
        if (catalogFragment != null && catalogFragment instanceof CatalogListFragment) {
            ((CatalogListFragment) catalogFragment).onCatalogHidden();
        }
    }

    /**
     * @IntDef注解的合法值列表， 该填充数据有一个重点：枚举类型的注解标记实际值是整形。
     * flag=true表示标注的常量可按照位域的方式来使用，默认是false，这样则无法将标注的常量作为位域来使用。
     */
    @IntDef({ShowType.TYPE_FULL, ShowType.TYPE_TOP_ONLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
        // The values match ReadActionView.ShowType and are passed on to both fragment factories.
        int TYPE_FULL = 0;
        int TYPE_TOP_ONLY = 1;
    }

    /**
     * Relays pager scrolls, selections and scroll-state changes to tabIndicator so the tab
     * highlight follows the pages.
     */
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
}
