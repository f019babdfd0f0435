/*
 * ImageLoadStrategy whose every method returns at once without touching Glide, the ImageView or
 * any supplied target. Installed through ImageLoader.setStrategy, it turns all loads, pauses and
 * resumes into no-ops while callers keep the same calls.
 */
package com.zaldeto.baselib.imageloader;

import android.content.Context;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NoOpImageLoader implements ImageLoadStrategy {
    /**
     * The request's ImageView is left as it was, with no placeholder or error image set.
     */
    @Override
    public void loadImage(Context context, ImageRequest request) {

    }

    /**
     * The supplied target receives no callback at all, neither ready nor failure.
     */
    @Override
    public void loadImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> target) {

    }

    @Override
    public void loadImageNoAnimation(Context context, ImageRequest request) {

    }

    @Override
    public void loadCircleImage(Context context, ImageRequest request) {

    }

    @Override
    public void loadCircleImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> target) {

    }

    @Override
    public void loadImageWithoutCache(Context context, ImageRequest request) {

    }

    @Override
    public void loadRoundedCornerImage(Context context, ImageRequest request, RoundedCornersTransformation.CornerType cornerType, int width, int height) {

    }

    @Override
    public void loadRoundedCornerImageWithRadius(Context context, ImageRequest request, int radius, RoundedCornersTransformation.CornerType cornerType, int width, int height) {

    }

    /**
     * Because nothing is ever started, pause and resume have nothing to act on.
     */
    @Override
    public void pauseRequests(Context context) {

    }

    @Override
    public void resumeRequests(Context context) {

    }

    @Override
    public void loadBlurredImage(Context context, ImageRequest request) {

    }
}
