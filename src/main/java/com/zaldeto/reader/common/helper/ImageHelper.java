/*
 * Image utilities built on the shared ImageLoader and Glide: choosing a login background with a
 * bundled fallback, showing a shrunk and blurred copy of an image, and saving an image as a JPEG
 * on external storage. The save path loads the bitmap through Glide, writes it with
 * saveBitmapToFile, asks the media scanner to index it, then reports the outcome and file path to
 * a StatusListener.
 */
package com.zaldeto.reader.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.BitmapBlur;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.StatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片相关帮助类
 */
public class ImageHelper {

  /**
   * 加载登录背景
   */
  public static void loadLoginBackground(Context context, ImageView imageView, String coverUrl, int index){
    if(context == null || imageView == null){
      return;
    }
    // Index 1 to 3 picks one of three bundled backgrounds; any other index keeps the first.
    int Id = R.drawable.login_bg1;
    switch(index){
      case 1:
        Id = R.drawable.login_bg1;
        break;
      case 2:
        Id = R.drawable.login_bg2;
        break;
      case 3:
        Id = R.drawable.login_bg3;
        break;
    }

    ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
    // A non-empty URL is loaded with the chosen drawable as placeholder and error image; otherwise
    // the drawable itself is shown.
    if (!TextUtils.isEmpty(coverUrl)) {
      requestBuilder.setSource(coverUrl);
    } else {
      requestBuilder.setSource(Id);
    }
    requestBuilder.setPlaceholder(Id).setErrorResId(Id).setTarget(imageView).build();
    ImageLoader.getInstance().loadImage(context, requestBuilder.build());
  }

  public static void loadBlurredImage(Activity activity, final ImageView imageView, Object object) {
    if (activity == null || imageView == null || activity.isFinishing()) {
      return;
    }

    // SIZE_ORIGINAL asks Glide for the full-size bitmap, which is shrunk here rather than by
    // Glide.
    Glide.with(activity).load(object).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        if (resource != null) {
          Bitmap blurImage = null;
          try {
            // Shrinks to a tenth before blurring, e.g. 1000x800 becomes 100x80; a side under 10
            // pixels gives 0, which createScaledBitmap rejects, and the catch leaves the view
            // unchanged.
            blurImage = Bitmap.createScaledBitmap(resource, resource.getWidth() / 10, resource.getHeight() / 10, false);
            blurImage = BitmapBlur.fastBlur(blurImage, 8, false);
          } catch (Exception e) {
            DebugLog.error("getBlurBitmap", "getBlurBitmap failed: "+e.getMessage());
            e.printStackTrace();
            blurImage = null;
          }
          if (blurImage != null) {
            imageView.setImageBitmap(blurImage);
          }
        }
      }
    });
  }

  public static void saveImageToPictures( Activity context , Object object , StatusListener listener) {
        Glide.with(context).load(object).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                String jingpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "jingyu";
                // Files go to a "pic" folder under a fixed folder on external storage, created on
                // first use, and are named by the current time in milliseconds.
                File path = new File(jingpath + File.separator + "pic");
                if (!path.exists()) {
                    path.mkdirs();
                }
                long currntTime=System.currentTimeMillis();
                String filename = currntTime+".jpg";
                File file = new File(path, filename);
                boolean isSuccess = saveBitmapToFile(context , resource,
                        file);
                // The listener gets the path even when saving failed.
                listener.onResult(isSuccess, file.getAbsolutePath());
            }
        });
    }

    public static boolean saveBitmapToFile(Context context, Bitmap bitmap,
                                            File file) {
        boolean bRet = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 60; the result says whether compression succeeded.
            bRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            // Sent after the stream is closed and only when no IOException occurred, so the
            // scanner sees the finished file.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return bRet;
        } catch (IOException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

}
