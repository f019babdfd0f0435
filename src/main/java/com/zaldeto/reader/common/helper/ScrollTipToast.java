/*
 * Shows a short toast naming the catalog position being scrolled to, placed horizontally by a
 * given x coordinate. One Toast, built on the application context with a custom layout, is reused
 * for every tip, so repeated calls update the same toast.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;

public class ScrollTipToast {

    private Toast toast = null;
    private Context context = null;

    public ScrollTipToast() {
        context = ZaldeToApplication.getInstance();
        if (toast == null) {
            toast = new Toast(context);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_layout, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void showScrollTip(int currentPosition, int targetPosition, boolean reverse, int total) {
        // A margin of 0 leaves the toast at its default horizontal place.
        showScrollTip(currentPosition, targetPosition, 0, reverse, total);
    }

    public void showScrollTip(int currentPosition, int targetPosition, float x, boolean reverse, int total) {
        // The horizontal margin is a fraction of screen width. For example, x = 270 on a 1080-wide
        // screen gives 0.25.
        toast.setMargin((x) / DeviceUtils4.getScreenWidth(context), 0);
        // Positions arrive 0-based. The text shows them 1-based, or counted from the end when
        // reverse is set: total 100 and position 0 gives 100.
        int current = currentPosition + 1;
        int target = targetPosition + 1;
        if (reverse) {
            current = total - currentPosition;
            target = total - targetPosition;
        }

        String info = context.getResources().getString(R.string.format_catolog_scrolling_tip,
                current, target);
        toast.setText(info);
        toast.show();
    }

    public void hide() {
        toast.cancel();
    }


}
