/*
 * Process-wide access point holding one ImageLoadStrategy, which is GlideImageLoader until
 * setStrategy replaces it. Every public load, pause and resume method forwards to that strategy.
 * Only loadImage first drops calls whose context is null or whose activity ActivityUtils reports
 * as destroyed. The LEVEL_ and SHAPE_ constants are not read in this class.
 */
package com.zaldeto.baselib.imageloader;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldeto.baselib.utils.ActivityUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * ImageLoader 图片加载入口
 * 可以通过setStrategy切换图片加载的实现
 */
public class ImageLoader {

    /**
     * 质量低
     */
    public static final int LEVEL_LOW = 0;

    /**
     * 质量中
     */
    public static final int LEVEL_MEDIUM = 1;

    /**
     * 质量高
     */
    public static final int LEVEL_HIGH = 2;

    /**
     * 长方形
     */
    public static final int SHAPE_RECT = 0;

    /**
     * 圆形
     */
    public static final int SHAPE_CIRCLE = 1;

    /**
     * Created lazily by getInstance. reset() clears it, and the next getInstance builds a fresh
     * loader, discarding any strategy set earlier.
     */
    private static ImageLoader instance;

    /**
     * Shared by all callers of the singleton, so setStrategy changes behaviour everywhere at once.
     */
    private ImageLoadStrategy strategy = new GlideImageLoader();

    private ImageLoader() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Takes effect for every later call. Passing NoOpImageLoader turns all loads, pauses and
     * resumes into no-ops.
     */
    public void setStrategy(ImageLoadStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Returns silently in two cases: when context is null, and when it is an Activity that
     * ActivityUtils reports as destroyed. A non-Activity context such as an application context
     * always passes through.
     */
    public void loadImage(Context context, ImageRequest request) {
        if (context == null) {
            return;
        } else if (context instanceof Activity && ActivityUtils.isActivityDestroyed(((Activity) context))) {
            return;
        }
        strategy.loadImage(context, request);
    }

    /**
     * Unlike loadImage, this and the methods below forward without checking the context.
     */
    public void loadImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> target) {
        strategy.loadImageToTarget(context, request, target);
    }

    public void loadImageNoAnimation(Context context, ImageRequest request) {
        strategy.loadImageNoAnimation(context, request);
    }


    public void loadCircleImage(Context context, ImageRequest request) {
        strategy.loadCircleImage(context, request);
    }

    public void loadCircleImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> imageViewTarget) {
        strategy.loadCircleImageToTarget(context, request, imageViewTarget);
    }

    public void loadBlurredImage(Context context, ImageRequest request) {
        strategy.loadBlurredImage(context, request);
    }

    public void loadImageWithoutCache(Context context, ImageRequest request) {
        strategy.loadImageWithoutCache(context, request);
    }

    public void loadRoundedCornerImage(Context context, ImageRequest request, RoundedCornersTransformation.CornerType cornerType, int width, int height) {
        strategy.loadRoundedCornerImage(context, request, cornerType, width, height);
    }

    public void loadRoundedCornerImageWithRadius(Context context, ImageRequest request, int radius, RoundedCornersTransformation.CornerType cornerType, int width, int height) {
        strategy.loadRoundedCornerImageWithRadius(context, request, radius, cornerType, width, height);
    }

    /**
     * With the default strategy this pauses only the requests of the RequestManager tied to this
     * context.
     */
    public void pauseRequests(Context context) {
        strategy.pauseRequests(context);
    }

    public void resumeRequests(Context context) {
        strategy.resumeRequests(context);
    }

    /**
     * Static, so it affects every holder of getInstance on their next call. References already
     * obtained keep the old object.
     */
    public static void reset() {
        instance = null;
    }
}
