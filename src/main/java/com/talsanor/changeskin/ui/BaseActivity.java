/*
 * Base activity that builds layout views itself so they can be skinned as they are created, and
 * that takes part in skin-change notifications. onCreate makes the SkinFactory that onCreateView
 * asks about every tag. The activity joins SkinManager's observers in onResume and leaves in
 * onDestroy, where it also calls resetSkin on SkinViewManager. onSkinChanged passes a change on to
 * SkinViewManager.
 */
package com.talsanor.changeskin.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.talsanor.changeskin.callback.SkinObserver;
import com.talsanor.changeskin.core.SkinFactory;
import com.talsanor.changeskin.manager.SkinManager;
import com.talsanor.changeskin.manager.SkinViewManager;

import java.io.File;

public class BaseActivity extends FragmentActivity implements SkinObserver {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Read once per instance from the external storage root, with a trailing separator so a file
	 * name can be appended directly.
	 */
	public final String externalStoragePath = Environment
			.getExternalStorageDirectory() + File.separator;
	private SkinFactory skinFactory;

	@Override
	protected void onResume() {
		super.onResume();
		SkinManager.getInstance().addObserver(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().removeObserver(this);
		SkinViewManager.getInstance().resetSkin();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before inflating anything, since onCreateView
		// dereferences this factory for every tag.
		skinFactory = new SkinFactory();
	}

	/**
	 * A subclass can return false here, and then onCreateView returns null for every tag.
	 */
	public boolean isSkinEnabled() {
		return true;
	}

	@Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
		boolean aBoolean = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/android/skin", "enable", false);
		// A null result leaves the view to the inflater's own creation path: the factory declined,
		// skinning is off or creation failed.
		View view = null;
		if (skinFactory.canCreateView(name, context, attrs)) {
			if (isSkinEnabled()) {
				Log.d(TAG, "baseactivity-------- onCreateView = " + name + "    isEnabel = " + aBoolean);
				view = createSkinView(context, name, attrs);
				if (view!=null){
					skinFactory.applySkin(context, view, attrs);
				}
			}
		}
        return view;
    }


    /**
     * A short name is resolved against framework packages: "View" under android.view., any other
     * under android.widget., then android.webkit. if that gave null. A dotted name is used as is,
     * so "TextView" becomes android.widget.TextView. Any exception is logged and yields null.
     */
    private View createSkinView(Context context, String name, AttributeSet attrs) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = inflater.createView(name, "android.view.", attrs);
                } else {
                    view = null;
                }
                if (view == null) {
                    view = inflater.createView(name, "android.widget.", attrs);
                }
                if (view == null) {
                    view = inflater.createView(name, "android.webkit.", attrs);
                }
            } else {
                view = inflater.createView(name, null, attrs);
            }
            Log.d(TAG, "xml skin-view is create : " + name);
        } catch (Exception e) {
            Log.d(TAG, "error while create 【" + name + "】 : " + e.getMessage());
        }
        return view;
    }


    @Override
	public void onSkinChanged() {
		/*
		 * 通知各个缓存视图。 换肤
		 */
		SkinViewManager.getInstance().applySkin();
	}
}
