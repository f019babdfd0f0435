/*
 * Loads a book cover into an ImageView through the shared ImageLoader. When the URL is empty it
 * falls back to a bundled default cover, and it shows a loading image both as placeholder and on
 * error.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.reader.R;

public class BookCoverUtils {

    public static void loadBookCover(Context context, ImageView imageView, String url) {
        // Nothing is loaded unless there is both a context and a target view.
        if (context == null || imageView == null) return;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        if (!TextUtils.isEmpty(url)) {
            builder.setSource(url);
        } else {
            builder.setSource(R.mipmap.global_default_book_cover);
        }

        builder.setPlaceholder(R.mipmap.loading_img_book)
                .setErrorResId(R.mipmap.loading_img_book)
                .setTarget(imageView)
                .build();
        ImageLoader.getInstance().loadImage(context, builder.build());
    }
}
