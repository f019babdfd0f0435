/*
 * ImageView that draws its image clipped to a rounded-rectangle path with one square corner, then
 * strokes a 1-pixel border along the same path. On every draw, updateShader takes a bitmap from
 * the current drawable and wraps it in a clamped BitmapShader. It scales the shader so the
 * bitmap's shorter side matches the view's shorter side. onDraw picks the path from cornerSide,
 * fills it with the shader paint and outlines it with the border paint. Only the two-argument
 * constructor reads cornerSide and borderColor from XML.
 */
package com.zaldeto.reader.message.ui.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;

public class ChatImageView extends ImageView {
    private int viewWidth;
    private int viewHeight;
    private Matrix matrix;
    private BitmapShader shader;
    private Paint paint;
    private Bitmap bitmap;
    private Paint borderPaint;
    /**
     * 0 selects the path with a square top-left corner; any other value selects the one with a
     * square top-right corner.
     */
    private int cornerSide;
    /**
     * Stays 0, a fully transparent colour, when the one- or three-argument constructor is used.
     */
    private int borderColor;

    public ChatImageView(Context context) {
        super(context);
        initPaints();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index 0 and 1 of the styleable array, so their order in it
        // matters.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ChatImageView);
        cornerSide = typedArray.getInt(0, 0);
        borderColor = typedArray.getColor(1, Color.GRAY);
        typedArray.recycle();
        // Must run after the attributes are read, because initPaints copies borderColor into
        // borderPaint only once.
        initPaints();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        paint = new Paint();
        paint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        matrix = new Matrix();
    }

    private void updateShader() {
        Drawable d = getDrawable();

        // With no drawable, the previous bitmap and shader are left in place.
        if (null == d) {
            return;
        }
        if (getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        } else if (getDrawable() instanceof GlideBitmapDrawable) {
            bitmap = ((GlideBitmapDrawable) getDrawable()).getBitmap();
        } else {
            bitmap = drawableToBitmap(getDrawable());
        }
        // init shader
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Before layout the size is 0, so viewWidth, viewHeight and the matrix keep their old
        // values. Example: a 300x200 view and a 600x400 bitmap give scale 200/400 = 0.5.
        if (getWidth() > 0 && getHeight() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            float scale = 1.0f * Math.min(getMeasuredWidth(), getMeasuredHeight()) / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on every draw, so a new drawable is picked up without extra calls.
        updateShader();
        paint.setShader(shader);
        Path path;
        if (cornerSide == 0) {
            DebugLog.error("CIV", "onDraw mBitmapShader:" + shader + ",getDrawable():" + getDrawable());
            path = getLeftCornerPath();
        } else {
            path = getRightCornerPath();
        }
        // Filled first and stroked second, so the border lies on top of the image edge.
        canvas.drawPath(path, paint);
        canvas.drawPath(path, borderPaint);
    }

    private Path getLeftPath() {
        Path path = new Path();
        // top edge and top right corner
        path.moveTo(40, 0);
        path.lineTo(viewWidth - 20, 0);
        path.arcTo(new RectF(viewWidth - 40, 0, viewWidth, 40), 270, 90);

        // right edge and bottom right corner
        path.lineTo(viewWidth, viewHeight - 20);
        path.arcTo(new RectF(viewWidth - 40, viewHeight - 40, viewWidth, viewHeight), 0, 90);

        // bottom edge and bottom left corner
        path.lineTo(40, viewHeight);
        path.arcTo(new RectF(20, viewHeight - 40, 60, viewHeight), 90, 90);
        path.lineTo(20, 60);
        // arrows
        path.lineTo(0, 20);
        path.lineTo(20, 20);
        // left up corner
        path.arcTo(new RectF(20, 0, 60, 40), 180, 90);
        path.close();
        return path;
    }

    private Path getRightPath() {
        Path path = new Path();
        // top edge and top right corner
        path.moveTo(20, 0);
        path.lineTo(viewWidth - 40, 0);
        path.arcTo(new RectF(viewWidth - 60, 0, viewWidth - 20, 40), 270, 90);

        // arrows
        path.lineTo(viewWidth, 20);
        path.lineTo(viewWidth - 20, 60);

        path.lineTo(viewWidth - 20, viewHeight - 20);
        // bottom right corner
        path.arcTo(new RectF(viewWidth - 60, viewHeight - 40, viewWidth - 20, viewHeight), 0, 90);

        // bottom edge and bottom left corner
        path.lineTo(20, viewHeight);
        path.arcTo(new RectF(0, viewHeight - 40, 40, viewHeight), 90, 90);
        path.lineTo(0, 20);
        // left up corner
        path.arcTo(new RectF(0, 0, 40, 40), 180, 90);
        path.close();
        return path;
    }

    /**
     * Square top-left corner; the other three corners are quarter arcs of radius 20 drawn in 40x40
     * boxes, e.g. the top-right one in (viewWidth-40, 0, viewWidth, 40), sweeping from 270 to 360
     * degrees.
     */
    private Path getLeftCornerPath() {
        Path path = new Path();
        // top edge and top right corner
        path.moveTo(0, 0);
        path.lineTo(viewWidth - 20, 0);
        path.arcTo(new RectF(viewWidth - 40, 0, viewWidth, 40), 270, 90);

        // right edge and bottom right corner
        path.lineTo(viewWidth, viewHeight - 20);
        path.arcTo(new RectF(viewWidth - 40, viewHeight - 40, viewWidth, viewHeight), 0, 90);

        // bottom edge and bottom left corner
        path.lineTo(20, viewHeight);
        path.arcTo(new RectF(0, viewHeight - 40, 40, viewHeight), 90, 90);

        // left up corner
        path.lineTo(0, 0);
        path.close();
        return path;
    }

    /**
     * Mirror of getLeftCornerPath: a square top-right corner and radius-20 arcs on the other
     * three.
     */
    private Path getRightCornerPath() {
        Path path = new Path();
        // top edge
        path.moveTo(20, 0);
        path.lineTo(viewWidth, 0);
        // right edge and bottom right corner

        path.lineTo(viewWidth, viewHeight - 20);
        path.arcTo(new RectF(viewWidth - 40, viewHeight - 40, viewWidth, viewHeight), 0, 90);

        // bottom edge and bottom left corner
        path.lineTo(20, viewHeight);
        path.arcTo(new RectF(0, viewHeight - 40, 40, viewHeight), 90, 90);
        path.lineTo(0, 20);
        // left up corner
        path.arcTo(new RectF(0, 0, 40, 40), 180, 90);
        path.close();
        return path;
    }


    public Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables get the 16-bit RGB_565 format; anything else keeps alpha with
        // ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        // Uses the drawable's intrinsic size; createBitmap rejects a width or height of 0 or less,
        // such as the -1 a drawable reports when it has no intrinsic size.
        Bitmap mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(mBitmap);
        // As a side effect, this sets the drawable's own bounds to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return mBitmap;
    }
}
