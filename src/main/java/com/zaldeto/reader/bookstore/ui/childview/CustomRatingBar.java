/*
 * Wraps the platform RatingBar so that callers get only the new rating, and only when the user
 * changed it.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 打分星级条: a RatingBar that reports each change made by the user.
 */
public class CustomRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(float ratingCount);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs a wrapper as the bar's OnRatingBarChangeListener, which replaces any listener set
     * before; passing null leaves a wrapper that does nothing.
     */
    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is false when the rating is set from code, so calls to setRating are
                // not reported back.
                if (listener != null && fromUser) {
                    listener.onRatingChanged(rating);
                }
            }
        });
    }
}
