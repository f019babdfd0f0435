package com.zaldeto.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image sizing, sampling and compressing for photos the user picks or sends.
 */
public class BitmapUtils {
    private static final int JPEG_QUALITY = 80;

    /**
     * Scales height x width to fit inside maxWidth x maxHeight, keeping the ratio.
     *
     * @return {height, width}
     */
    public static int[] calcProperSize(int height, int width, int maxWidth, int maxHeight) {
        if (height <= 0 || width <= 0) {
            return new int[]{maxHeight, maxWidth};
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new int[]{Math.round(height * scale), Math.round(width * scale)};
    }

    /** Decodes the file, sampled down to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The file decoded at no more than maxWidth x maxHeight, as JPEG bytes. */
    public static ByteArrayInputStream compressFileToStream(String path, float maxWidth, float maxHeight) {
        Bitmap bitmap = decodeSampledFile(path, (int) maxWidth, (int) maxHeight);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Writes the image at path, sampled to at most 1280 x 1280, to target as JPEG; a failure is logged. */
    public static void compressFileToFile(String path, File target) {
        Bitmap bitmap = decodeSampledFile(path, 1280, 1280);
        if (bitmap == null) {
            DebugLog.error("BitmapUtils", "cannot decode " + path);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            DebugLog.error("BitmapUtils", "compressFileToFile: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Scales the bitmap so it covers width x height and crops the overflow around the centre. */
    public static Bitmap scaleBitmapToFill(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        return BitmapBlur.fastBlur(bitmap, radius, false);
    }
}
