/*
 * Shows an image from a URL, using a bundled mipmap named after the local path's file name as
 * placeholder and error image, or showing that mipmap directly when the local path and URL are the
 * same.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.widget.ImageView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DebugLog;

public class ImagePathLoader {
    public static void loadImage(Context context, ImageView imageView, String url, String localPath){
        // resId is 0 when no mipmap matches; localPath must be non-null because equalsIgnoreCase
        // is called on it below.
        Integer resId = ResourceUtils.getResIdFromPath(localPath);
        if (resId == 0) {
            DebugLog.error("ImageUtils", "get localPath resource id failed");
        }
        if (localPath.equalsIgnoreCase(url) && resId != 0) {

            // Same path and URL with a bundled match: the resource is set directly without going
            // through the loader.
            imageView.setImageResource(resId);

        } else {
            if (resId != 0) {

                ImageRequest request = new ImageRequest.Builder()
                        .setSource(url)
                        .setPlaceholder(resId)
                        .setErrorResId(resId)
                        .setTarget(imageView)
                        .build();
                ImageLoader.getInstance().loadImage(context, request);

            } else {
                ImageRequest request = new ImageRequest.Builder()
                        .setSource(url)
                        .setTarget(imageView)
                        .build();
                ImageLoader.getInstance().loadImage(context, request);
            }
            DebugLog.error("ImageUtils", "loadImgWithPath url:" + url +" resId:" + resId);
        }
    }
}
