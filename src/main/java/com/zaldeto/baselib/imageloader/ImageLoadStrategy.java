/*
 * Contract that ImageLoader forwards every call to, implemented here by GlideImageLoader and
 * NoOpImageLoader. Each load takes an ImageRequest and shows the result either in the request's
 * ImageView or in a supplied SimpleTarget.
 */
package com.zaldeto.baselib.imageloader;

import android.content.Context;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public interface ImageLoadStrategy {

    public void loadImage(Context context, ImageRequest request);

    public void loadImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> target);

    public void loadImageNoAnimation(Context context, ImageRequest request);

    public void loadCircleImage(Context context, ImageRequest request);

    /**
     * The result goes to imageViewTarget, not to the request's ImageView.
     */
    public void loadCircleImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> imageViewTarget);

    public void loadImageWithoutCache(Context context, ImageRequest request);

    /**
     * In GlideImageLoader this is loadRoundedCornerImageWithRadius with a fixed radius of 15.
     */
    public void loadRoundedCornerImage(Context context, ImageRequest request, RoundedCornersTransformation.CornerType cornerType, int width, int height);

    /**
     * width and height set the size the image is drawn at before rounding.
     */
    public void loadRoundedCornerImageWithRadius(Context context, ImageRequest request, int radius, RoundedCornersTransformation.CornerType cornerType, int width, int height);

    /**
     * pauseRequests and resumeRequests work as a pair per context. ScrollPauseListener calls them
     * as a list's scroll state changes.
     */
    public void pauseRequests(Context context);

    public void resumeRequests(Context context);

    /**
     * In GlideImageLoader the blur radius and sampling are fixed, not taken from the request.
     */
    public void loadBlurredImage(Context context, ImageRequest request);

}
