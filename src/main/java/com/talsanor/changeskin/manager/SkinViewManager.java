/*
 * Collects SkinView wrappers and drives them. wrapView and addView append entries after pruning
 * those whose activity is finishing, and applySkin reapplies every entry whose view is still set,
 * each attribute reading current values through SkinManager.
 */
package com.talsanor.changeskin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;

import com.talsanor.changeskin.attr.SkinView;
import com.talsanor.changeskin.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide registry of SkinView entries; entries whose views belong to a finishing activity
 * are dropped whenever a new view is registered.
 */
public class SkinViewManager {


    private static SkinViewManager instance = null;

    /**
     * Holds strong references to the views, so an activity's views stay reachable until a later
     * registration finds the activity finishing.
     */
    private List<SkinView> views;
    private final String logTag = getClass().getSimpleName();

    private SkinViewManager() {
        views = new ArrayList<>();
    }

    public static SkinViewManager getInstance() {
        if (instance == null) {
            synchronized (SkinViewManager.class) {
                if (instance == null) {
                    instance = new SkinViewManager();
                }
            }
        }
        return instance;
    }

    // 添加view
    public void addView(SkinView skinView) {
        if (views != null) {
            removeFinishedViews();
            views.add(skinView);
            Log.d(logTag, "静态添加View成功：" + views.size());
        }
    }

    // 添加view
    public SkinView wrapView(View view) {

        if (view == null) {
            return null;
        }

        // The wrapper is registered before it has attributes, so addAttr calls on the returned
        // SkinView take effect on the next applySkin.
        SkinView skinView = new SkinView();
        skinView.view = view;
        if (views == null) {
            views = new ArrayList<>();
        }
        removeFinishedViews();
        views.add(skinView);
        Log.d(logTag, "动态添加View成功：" + views.size());
        return skinView;
    }

    /**
     * Entries with a null view are kept, and so is a view whose context chain ends at a
     * non-Activity context such as the application context.
     */
    private void removeFinishedViews() {
        Iterator<SkinView> iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next().view;
            if (view == null) {
                continue;
            }
            Context context = view.getContext();
            // Activity is itself a ContextWrapper, so unwrapping must stop at it instead of
            // descending to its base context; wrappers such as ContextThemeWrapper are peeled off.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                iterator.remove();
            }
        }
    }



    // 应用皮肤
    public void applySkin() {
        if (!ListUtils.isEmpty(views)) {
            Log.d(logTag, "要切换皮肤的view的个数：" + views.size());
            for (SkinView skinView : views) {
                // Entries with a null view are skipped here but stay in the list, since pruning
                // keeps them too.
                if(skinView.view!=null){
                    skinView.apply();
                }
            }
        }
    }

    // 恢复皮肤
    public void resetSkin() {
        if (!ListUtils.isEmpty(views)) {
            for (SkinView skinView : views) {
                if(skinView.view!=null){
                    skinView.reset();
                }
            }
        }
    }

}
