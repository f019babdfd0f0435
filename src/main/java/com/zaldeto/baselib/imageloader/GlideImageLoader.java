/*
 * Glide-backed ImageLoadStrategy. Each method turns one ImageRequest into a single Glide request
 * chain and starts it, with no state kept between calls. Most methods hand the result to Glide's
 * own view or target handling. The rounded-corner path instead receives the drawable itself,
 * redraws it at the caller's size, transforms it and sets it on the request's ImageView.
 * pauseRequests and resumeRequests act on the RequestManager that Glide picks for the given
 * context.
 */
package com.zaldeto.baselib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Every load starts from Glide.with(context) with the request's source, placeholder and error id. The
 * methods differ only in disk cache strategy, transformation and where the result goes.
 */
public class GlideImageLoader implements ImageLoadStrategy {

    @Override
    public void loadImage(Context context, ImageRequest request) {
        // SOURCE keeps the original fetched data on disk. Other sizes or transforms of the same
        // source can then be decoded again without refetching.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(request.getTarget());
    }

    @Override
    public void loadImageToTarget(Context context, ImageRequest request, SimpleTarget<GlideDrawable> target) {
        // Same chain as loadImage, but the GlideDrawable goes to the caller's SimpleTarget. The
        // request's ImageView is not read.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    @Override
    public void loadImageNoAnimation(Context context, ImageRequest request) {
        // Identical to loadImage except for dontAnimate, so the loaded image replaces the
        // placeholder without a cross-fade.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(request.getTarget());
    }

    @Override
    public void loadCircleImage(Context context, ImageRequest request) {
        // RESULT stores the transformed circular output on disk rather than the source. A repeat
        // load at the same size can skip the crop.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(request.getTarget());
    }

    @Override
    public void loadCircleImageToTarget(Context context, ImageRequest request, final SimpleTarget<GlideDrawable> target) {
        // Same request as loadCircleImage, delivered to the caller's target instead of the
        // request's ImageView.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(target);
    }

    @Override
    public void loadImageWithoutCache(Context context, ImageRequest request) {
        // skipMemoryCache(true) together with DiskCacheStrategy.NONE means neither cache is read
        // or written. Every call fetches the source again.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(request.getTarget());

    }

    @Override
    public void loadRoundedCornerImage(Context context, ImageRequest request, RoundedCornersTransformation.CornerType cornerType, int width, int height) {
        loadRoundedCornerImageWithRadius(context, request, 15, cornerType, width, height);
    }

    @Override
    public void loadRoundedCornerImageWithRadius(final Context context, final ImageRequest request, final int radius, final RoundedCornersTransformation.CornerType cornerType, final int width, final int height) {
        // No disk cache strategy is set here, so Glide's default applies. Only onResourceReady
        // touches the request's ImageView. The placeholder and error resources go to this
        // SimpleTarget's callbacks, which it does not override.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .into(new SimpleTarget<GlideDrawable>() {
                    // Draws the drawable into a width × height RGB_565 bitmap, which uses 2 bytes
                    // per pixel (200 × 100 gives 40,000 bytes). It then wraps that bitmap in a
                    // pooled BitmapResource, rounds the chosen corners and shows the result. The
                    // transition argument is not used, so the cross-fade requested above is not
                    // played.
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        // 先把图片绘制到指定尺寸的位图上，再做变换后显示
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        // Bounds cover the whole bitmap, so draw scales the image to fill exactly
                        // width × height regardless of its aspect ratio.
                        resource.setBounds(0, 0, width, height);
                        resource.draw(new Canvas(bitmap));
                        // The margin argument is 0, so rounding starts at the bitmap edge.
                        // outWidth and outHeight match the size just drawn.
                        Resource<Bitmap> bitmapl = new RoundedCornersTransformation(context, radius, 0, cornerType).transform(BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool()), width, height);
                        // Sets the bitmap directly, bypassing Glide's view target handling.
                        request.getTarget().setImageBitmap(bitmapl.get());

                    }
                });
    }

    @Override
    public void pauseRequests(Context context) {
        // Pauses requests tracked by the RequestManager for this context until resumeRequests is
        // called with the same context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    @Override
    public void loadBlurredImage(Context context, ImageRequest request) {
        // BlurTransformation takes a blur radius of 23 and a sampling of 4. The image is shrunk by
        // 4 before blurring, so 400 × 400 is blurred at 100 × 100.
        Glide.with(context)
                .load(request.getSource())
                .placeholder(request.getPlaceholder())
                .error(request.getErrorResId())
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new BlurTransformation(context, 23, 4))
                .into(request.getTarget());
    }

}
