/*
 * Supplies a base fragment for tabs: subclasses give an icon and title resource, set up a given
 * view, and react to being shown or hidden. Permission results that reach the fragment are passed
 * on to a callback installed with setPermissionCallback.
 */
package com.zaldeto.reader.common.tabfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaldeto.baselib.utils.PermissionUtils;

/**
 * Base class for tab fragments.
 */
public abstract class BaseTabFragment extends Fragment{

    /**
     * Target for permission results; it stays null until setPermissionCallback is called.
     */
    private PermissionUtils.PermissionCallback permissionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Process result after request permissions
     * @param requestCode request code send with request
     * @param permissions permissions to request
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With no callback set, the result is ignored; otherwise the callback gets the request
        // code, permissions and grant results unchanged.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setPermissionCallback(PermissionUtils.PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    protected abstract void initView(View contentView);

    protected abstract int getIconRes();

    protected abstract int getTitleRes();

    protected abstract void onTabShow();

    protected abstract void onTabHide();
}
