/*
 * Keeps one process-wide list of open book detail activities so that a chain of detail pages
 * cannot grow without limit. push adds each non-null activity, but when 20 are already held it
 * first finishes all of them and empties the list, so the 21st push leaves only the new one.
 * remove drops a single activity.
 */
package com.zaldeto.reader.bookstore.stack;

import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;

import java.util.ArrayList;

/**
 * BookDetailActivity分栈管理。
 *
 */
public class BookDetailActivityStack {
    private static BookDetailActivityStack instance = null;
    private ArrayList<BookDetailActivity> activities = null;
    private static final int MAX_SIZE = 20;

    private BookDetailActivityStack() {
        activities = new ArrayList<BookDetailActivity>();
    }

    public static BookDetailActivityStack getInstance() {
        if (instance == null) {
            synchronized (BookDetailActivityStack.class) {
                if (instance == null) {
                    instance = new BookDetailActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈。
     * @param activity 详情页
     */
    public void push(BookDetailActivity activity) {
        synchronized (instance) {
            if (null != activity) {
                if (activities == null) {
                    activities = new ArrayList<BookDetailActivity>();
                }
                if (activities.size() >= MAX_SIZE) {
                    // 关闭已有的Activity，清空后再次把新的activity放进来
                    for (int i = 0; i < activities.size(); i++) {
                        activities.get(i).finish();
                    }
                    activities.clear();
                }
                activities.add(activity);
            }
        }
    }

    /**
     * 出栈。
     * @param activity 详情页
     */
    public void remove(BookDetailActivity activity) {
        synchronized (instance) {
            if (activity != null && activities != null && activities.size() != 0) {
                activities.remove(activity);
            }
        }
    }

    /**
     * 清空。
     */
    public static void clearInstance() {
        // Only drops the singleton reference, so the next getInstance builds an empty list; held
        // activities are not finished here.
        BookDetailActivityStack.instance = null;
    }
}
