/*
 * Shows one image from a URL in a zoomable PhotoView. onCreateView inflates the layout, reads the
 * URL from the "pic_urls" argument and hands it to loadPicture, which wires the gestures and
 * starts the image load. A tap closes the hosting activity with a close animation. A long press
 * reports a stat event and opens a save dialog for the same URL. The selected flag is kept only
 * for callers and does not affect what is displayed.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.photoview.PhotoView;
import com.zaldeto.reader.me.ui.childview.SaveImageDialog;

public class BigPicFragment extends Fragment {

    private PhotoView photoView;
    private Activity activity;
    private String picUrls = "";
    /**
     * Starts as true and is read or written only through isSelected and setSelected, never by the
     * display code.
     */
    private boolean selected = true;

    public static BigPicFragment newInstance() {
        BigPicFragment fragment = new BigPicFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View root = inflater.inflate(R.layout.item_browse_big_pic, null);
        photoView = (PhotoView) root.findViewById(R.id.iv_pic);
        // The argument bundle must carry a "pic_urls" string, which is loaded as a single URL.
        picUrls = getArguments().getString("pic_urls");
        loadPicture(picUrls);
        return root;
    }

    public void loadPicture(final String url) {
        // reset runs first, so each load starts from the view's reset state and loadPicture can be
        // called again on an existing view.
        photoView.reset();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity is how this viewer is dismissed; the transition
                // override right after it replaces the default close animation.
                activity.finish();
                activity.overridePendingTransition(R.anim.empty_anim, R.anim.anim_for_close_big_pic);
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick7");
                // The dialog receives the url captured when loadPicture ran, not a value read at
                // click time.
                new SaveImageDialog(activity, url).show();
                return false;
            }
        });
        ImageHelper.loadLoginBackground(activity, photoView, url, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
