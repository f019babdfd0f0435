/*
 * Shows a book's chapter catalog inside the reading activity. onCreate gets the adapter from the
 * subclass. onCreateView builds the pull-to-refresh list, the header with the chapter count and
 * sort toggle, and an empty view in its loading state. Catalogs the eventManager already holds are
 * shown at once; otherwise the view waits for showCatalog or showError. Tapping the sort label
 * reverses the order. restoreSelection marks the current chapter and scrolls to it. A scroll tip
 * shows while the drawer is open and the user is scrolling. Subclasses supply the adapter, the
 * chapter lookup, refresh handling and taps.
 */
package com.zaldeto.reader.bookshelf.ui.childview.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.CatalogBaseAdapter;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.ScrollTipToast;

import java.util.List;

/**
 * 目录
 */
@SuppressLint("ValidFragment")
public abstract class BaseCatalogFragment<Catalog> extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Set in onAttach only for a BaseReadActivity host; the scroll listener and loadCatalog use
     * its viewManager and eventManager.
     */
    BaseReadActivity readActivity;
    protected SwipeRefreshLayout refreshLayout;
    private View contentLayout;
    protected ListView listView;
    CatalogEmptyView emptyView;
    /**
     * Made in onCreate, so it exists before onCreateView attaches it to the list.
     */
    private CatalogBaseAdapter adapter;
    protected TextView chapterCountText;
    protected ImageView orderIcon;
    /**
     * 刷新
     */
    protected LinearLayout refreshContainer;
    /**
     * 排序性
     */
    private TextView orderText;
    private ScrollTipToast scrollTip;
    /**
     * Starts ascending and flips on each tap of orderText.
     */
    private boolean ascending = true;
    /**
     * A field rather than a local so the posted Runnable reads it when it runs.
     */
    private int selectedPosition;
    /**
     * True once onCreateView has run, whether or not catalogs were available.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof BaseReadActivity) {
            readActivity = (BaseReadActivity) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(getContext(), R.layout.frag_chapterlist_catalog, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.swiperefreshlayout_progress_color));
        refreshLayout.setOnRefreshListener(this);
        contentLayout = view.findViewById(R.id.ll_content);
        listView = (ListView) view.findViewById(R.id.lv_catalog);
        emptyView = (CatalogEmptyView) view.findViewById(R.id.view_catalogempty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stays true until the first scroll-state change, so onScroll calls made while the
            // list lays itself out show no tip.
            private boolean initial = true;
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                initial = false;
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tip needs the drawer fully open and still, plus a real scroll in progress.
                // It gets the visible range, an x offset, the reverse flag and the row count. The
                // offset is minus half the screen width the list leaves uncovered. For example, a
                // 1080 screen and an 810 list give -(270)/2 = -135.
                if (readActivity.viewManager.isDrawerOpen()
                        && !readActivity.viewManager.isDrawerMoving()
                        && !initial
                        && scrollState != SCROLL_STATE_IDLE) {
                    // 抽屉打开且用户正在滚动时显示章节提示
                    scrollTip.showScrollTip(firstVisibleItem, firstVisibleItem + visibleItemCount - 1,
                            -(DeviceUtils4.getScreenWidth(readActivity) - listView.getWidth()) / 2, !ascending, adapter.getCount());
                }
            }
        });
        // Loading stays on screen until showCatalog or showError replaces it.
        emptyView.showLoading();
        chapterCountText = (TextView) view.findViewById(R.id.tv_chapters);
        orderIcon = (ImageView) view.findViewById(R.id.iv_refresh);
        refreshContainer = (LinearLayout) view.findViewById(R.id.ll_refresh);
        orderText = (TextView) view.findViewById(R.id.tv_order);
        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first so toggleOrder's label and the adapter's order use the new
                // direction.
                ascending = !ascending;
                toggleOrder();
            }
        });

        // Catalogs that arrive later must come in through showCatalog; until then the loading
        // state remains.
        if (readActivity != null && readActivity.eventManager.getCatalogs() != null) {
            loadCatalog();
        }
        loaded = true;
        // Created after the scroll listener is installed; the initial flag keeps onScroll from
        // reaching it first. hideScrollTip needs onCreateView to have run.
        scrollTip = new ScrollTipToast();
        return view;
    }

    /**
     * Needs a non-null readActivity; onCreateView calls it only after checking this.
     */
    protected void loadCatalog() {
        showCatalog(readActivity.eventManager.getCatalogs());
        restoreSelection();
    }

    protected abstract CatalogBaseAdapter createAdapter();

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A null or empty list hides the content and shows the no-chapters message; otherwise the
     * empty view is hidden. The null checks make this a no-op on views that do not exist yet.
     */
    public void showCatalog(List<Catalog> catalog) {
        if (catalog == null || catalog.size() == 0) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.showNoChapters();
            }
        } else {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        updateHeader(catalog);
    }

    /**
     * The sort label uses the same choice as toggleOrder, so the header and the toggle stay
     * consistent.
     */
    protected void updateHeader(final List<Catalog> chapters) {
        if (chapterCountText != null) {
            // A null list counts as 0 chapters.
            chapterCountText.setText(ZaldeToApplication.getAppContext().getString(R.string.tv_book_catalogue_activity_chapters,
                    chapters == null ? 0 : chapters.size()));
        }
        if (orderText != null) {
            orderText.setText(ascending ? R.string.com_action_sort_dec : R.string.com_action_sort_asc);
        }
    }

    private void toggleOrder() {
        orderText.setText(ascending ? R.string.com_action_sort_dec : R.string.com_action_sort_asc);
        adapter.setAscending(ascending);
        adapter.notifyDataSetChanged();
    }

    public void restoreSelection() {
        // Skipped when the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String chapterId = ((BaseReadActivity) getActivity()).eventManager.getCurrentChapterId();
            if (!TextUtils.isEmpty(chapterId)) {
                // A negative index means the chapter was not found: no highlight or scroll, but
                // the adapter is still refreshed.
                selectedPosition = findChapterIndex(chapterId);
                if (selectedPosition >= 0) {
                    adapter.setCurrentChapterId(chapterId);
                    // Posted so setSelection runs after the current message, which is after the
                    // adapter refresh below.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selectedPosition);
                        }
                    });
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the row index of the chapter with this id, or a negative value when it is absent.
     */
    protected abstract int findChapterIndex(String id);

    /**
     * Does nothing before onCreateView, while emptyView is still null.
     */
    public void showError() {
        if (emptyView != null) {
            emptyView.showError();
        }
    }

    public void hideScrollTip() {
        scrollTip.hide();
    }

}
