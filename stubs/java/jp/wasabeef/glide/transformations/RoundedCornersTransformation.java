// Stand-in for glide-transformations' RoundedCornersTransformation (jp.wasabeef 2.x, Glide 3 line; not
// served by Maven Central): rounds the chosen corners of the bitmap, inset by a margin.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Only five of the library's corner types exist here, none of its single-corner, all-but-one or
 * diagonal types, and a null type is taken as ALL, where the library's switch on it would throw a
 * NullPointerException.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    public enum CornerType {
        ALL, TOP, BOTTOM, LEFT, RIGHT
    }

    private final BitmapPool bitmapPool;
    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType == null ? CornerType.ALL : cornerType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        boolean top = cornerType != CornerType.BOTTOM;
        boolean bottom = cornerType != CornerType.TOP;
        boolean left = cornerType != CornerType.RIGHT;
        boolean right = cornerType != CornerType.LEFT;
        float topLeft = top && left ? r : 0;
        float topRight = top && right ? r : 0;
        float bottomRight = bottom && right ? r : 0;
        float bottomLeft = bottom && left ? r : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin),
                new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
