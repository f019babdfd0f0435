/*
 * A view that shows a bitmap the user drags with one finger and pinches with two, under a fixed
 * crop window centred in the view, and saves that window's contents as a PNG in the cache
 * directory. setBitmap must be called before the view can draw anything. The first draw lays out
 * the window (imageBounds, also the border bounds) and the image rectangle (cropRect) from the
 * view size. Touch handling only moves or resizes cropRect and invalidates, and onDraw applies
 * cropRect to the drawable through layoutImage. getCropImage redraws the image at its current
 * bounds into a view-sized bitmap and cuts out the window.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.me.helper.CacheDirHelper;

import java.io.File;
import java.io.FileOutputStream;

public class CropImageView extends View {
    public static final String TAG = "CropImageView";

    private Context context;
    private Drawable imageDrawable;
    
    private Bitmap bitmap;
    
    private BorderDrawable borderDrawable;
    private Paint paint;
    
    // 图片在屏幕上显示的大小和位置
    private Rect cropRect = new Rect();
    
    // 图片的宽高比
    private float aspectRatio = 0.0f;

    private int viewWidth;
    private int viewHeight;
    
    private float touchX0;
    private float touchY0;
    private float touchX1;
    private float touchY1;
    
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    
    /**
     * True until the first layoutImage sizes the window and image from the view; later draws only
     * reuse cropRect.
     */
    private boolean needsLayout = true;
    
    private int MODE_DRAG = 1;
    private int MODE_ZOOM = 3;
    /**
     * Set to MODE_DRAG by a one-finger down and to MODE_ZOOM by a two-finger move, and one-finger
     * moves pan only in MODE_DRAG, so after a pinch the remaining finger does not pan until it is
     * lifted and put down again.
     */
    private int touchMode = 0;
    
    // 图像边框矩形（裁剪后的宽高）
    private Rect imageBounds = new Rect();
    
    /**
     * Crop window size in dp before conversion; the window keeps the ratio of these two values.
     */
    private int baseWidth = 300;
    private int baseHeight = 300;
    
    public CropImageView(Context context) {
        super(context);
        init(context);
    }
    
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(35);
        
        borderDrawable = new BorderDrawable();

        // View使用软件绘制图层
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The shadow pass clips with Region.Op.DIFFERENCE on this software layer; a
                // failure here is only printed.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // imageDrawable为空或imageDrawable的宽高为0，什么也不画
        if (null == this.imageDrawable || this.imageDrawable.getIntrinsicHeight() == 0 
                || this.imageDrawable.getIntrinsicWidth() == 0) {
            return;
        }
        
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Must run before drawing: it applies cropRect as the drawable's bounds and, on the first
        // pass, computes the window and the aspect ratio that the touch code divides by.
        layoutImage();
        
        // 画图片
        this.imageDrawable.draw(canvas);
        
        // 画阴影
        canvas.save(); 
        // Darkens everything outside the crop window; restore drops the clip so the border draws
        // unclipped.
        canvas.clipRect(imageBounds, Region.Op.DIFFERENCE); 
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();
        
        // 画边框
        borderDrawable.draw(canvas);
    }
    
    private void updateBorderBounds() {
        int width = DeviceUtils4.dipToPx(context, baseWidth);
        int height = DeviceUtils4.dipToPx(context, baseHeight);
        // Worked: 300 dp at density 3 is 900 px; in a 720×1280 view the width is capped to 720,
        // the height follows the 300:300 ratio to 720, and the window sits at (0, 280)–(720,
        // 1000).
        if (width > this.viewWidth) {
            width = this.viewWidth;
            height = (width * baseHeight) / baseWidth;
        }
        if (height > this.viewHeight) {
            height = this.viewHeight;
            width = (height * baseWidth) / baseHeight;
        }

        int x = (this.viewWidth - width) / 2;
        int y = (this.viewHeight - height) / 2;
        imageBounds.set(x, y, width + x, height + y);
        borderDrawable.setBounds(imageBounds);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) 
                == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger going down records both positions, so the first two-finger move
            // measures its change from here.
            touchX0 = event.getX(0);
            touchY0 = event.getY(0);
            touchX1 = event.getX(1);
            touchY1 = event.getY(1);
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) 
                == MotionEvent.ACTION_POINTER_UP) {
            
            // 当cropRect的宽度小于imageBounds的宽度时，重新设置cropRect，cropRect宽取图像框宽
            if (this.cropRect.width() < this.imageBounds.width()) {
                // When one of two fingers lifts, an image narrower than the window is snapped to
                // the window's width, keeping its ratio and centred vertically on the window; e.g.
                // a 900×900 window at top 100 with ratio 2 gives b 450, addH -225, top 325, bottom
                // 775.
                int left = this.imageBounds.left;
                int right = this.imageBounds.left + this.imageBounds.width();
                
                int b = (int)(this.imageBounds.width() / this.aspectRatio);
                int addH = (b - this.imageBounds.height()) / 2;
                int top = this.imageBounds.top - addH;
                int bottom = top + b;

                this.cropRect.set(left, top, right, bottom);
                this.invalidate();
            }
        }
        
        switch (event.getPointerCount()) {
            case 1:
                // 单指操作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.touchMode = this.MODE_DRAG;
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.touchMode != this.MODE_DRAG) break;
                        
                        int diffX = (int)(event.getX() - this.lastTouchX);
                        int diffY = (int)(event.getY() - this.lastTouchY);
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        
                        this.cropRect.offset(diffX, diffY);
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a one-finger drag ends, an image pushed fully out of view is
                        // brought back to an edge.
                        this.adjustImagePosition();
                        break;
                }
                break;
            case 2:
                // 双指操作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        this.touchMode = this.MODE_ZOOM;
                        float x_0 = event.getX(0);
                        float y_0 = event.getY(0);
                        float x_1 = event.getX(1);
                        float y_1 = event.getY(1);
                        
                        // Finger distance at the previous event compared with the current one.
                        double previousDistance = Math.sqrt(Math.pow(touchX0 - touchX1 , 2) + Math.pow(touchY0 - touchY1 , 2));
                        double currentDistance = Math.sqrt(Math.pow(x_0 - x_1 , 2) + Math.pow(y_0 - y_1 , 2));
                        
                        if (previousDistance < currentDistance) {
                            // 双指张开时，扩大图片在屏幕上的宽和高
                            DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                            if (this.cropRect.width() < dm.widthPixels * 2) {
                                // Left and right each move out by the change in finger distance,
                                // top and bottom by that over the ratio; e.g. a 20 px spread at
                                // ratio 2 adds 40 px of width and 20 px of height. Growth stops
                                // once the width reaches twice the screen width.
                                int l = (int)Math.abs(currentDistance - previousDistance);
                                int t = (int)(l / this.aspectRatio);
                                this.cropRect.set(this.cropRect.left - l, this.cropRect.top - t
                                        , this.cropRect.right + l, this.cropRect.bottom + t);
                                this.invalidate();
                            }
                        }
                        else {
                            // 双指收拢时，减小图片在屏幕上的宽和高
                            // 当cropRect的宽大于裁剪后图像的宽时，才允许缩小
                            if (this.cropRect.width() > this.imageBounds.width()) {
                                // Shrinking mirrors growing and only runs while cropRect is wider
                                // than the window; one step can still end below that width, which
                                // the pointer-up snap restores.
                                int l = (int)Math.abs(currentDistance - previousDistance);
                                int t = (int)(l / this.aspectRatio);
                                this.cropRect.set(this.cropRect.left + l, this.cropRect.top + t
                                        , this.cropRect.right - l, this.cropRect.bottom - t);
                                this.invalidate();
                            }
                        }

                        // These positions become the baseline for the next move, so zoom follows
                        // the change between events rather than since the fingers went down.
                        this.touchX0 = x_0;
                        this.touchY0 = y_0;
                        this.touchX1 = x_1;
                        this.touchY1 = y_1;
                        
                        break;
                    case MotionEvent.ACTION_UP:
                        this.touchMode = 0;
                        break;
                }
                break;
        }
        // Returning true keeps the whole gesture, including pointer events, coming to this view.
        return true;
    }

    /**
     * 布局图片
     * 1.获取图片的宽高比
     * 2.确定边框以及图片的大小和位置
     */
    public void layoutImage() {
        if (this.needsLayout) {
            this.updateBorderBounds();
            // Worked: a 1000×500 image gives ratio 2.0, so with a 900 px base width the image
            // starts at 900×450, centred like the window.
            this.aspectRatio = (float)this.imageDrawable.getIntrinsicWidth() / this.imageDrawable.getIntrinsicHeight();

            int width = DeviceUtils4.dipToPx(context, baseWidth);
            int height = (int)(width / this.aspectRatio);
            int x = (this.viewWidth - width) / 2;
            int y = (this.viewHeight - height) / 2;
            this.cropRect.set(x, y, width + x, height + y);
            this.needsLayout = false;
        }
        
        this.imageDrawable.setBounds(this.cropRect);
    }
    
    /**
     * 调整图片的位置
     * 图片完全移出视图时，将其移回视图边缘
     */
    public void adjustImagePosition() {
        boolean change = false;
        
        int left= this.cropRect.left;
        int top= this.cropRect.top;
        
        // Clamps left to [-width, viewWidth] and top to [-height, viewHeight]; e.g. a 900 px wide
        // image at left -1200 moves to -900, its right edge on the view's left border. offsetTo
        // keeps the size.
        if (left < -this.cropRect.width()) {
            left = -this.cropRect.width();
            change = true;
        }
        if (top < -this.cropRect.height()) {
            top = -this.cropRect.height();
            change = true;
        }
        
        if (left > this.viewWidth) {
            left = this.viewWidth;
            change = true;
        }
        if (top > this.viewHeight) {
            top = this.viewHeight;
            change = true;
        }
        
        if (change) {
            this.cropRect.offsetTo(left, top);
            
            this.invalidate();
        }
    }
    
    /**
     * 获取截取的图片
     * @return 保存的图片路径，失败时为空字符串
     */
    public String getCropImage() {
        // Drawing with the drawable's current bounds makes the cut-out match what shows inside the
        // window, without the shadow or border.
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), 
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        this.imageDrawable.draw(canvas);
        
        //创建操作图片是用的 matrix 对象
        Matrix matrix = new Matrix();
        
        //图片缩放比例
        float sx = 1;
        float sy = 1;
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        
        //生成新图片
        Bitmap resizeBmp = Bitmap.createBitmap(bm, this.imageBounds.left
                , this.imageBounds.top
                , this.imageBounds.width(), this.imageBounds.height(), matrix, true);
        
        // Both bitmaps are recycled after saving, so the returned path is the only result; an
        // empty string means the save failed.
        String path = saveBitmap(resizeBmp);
        
        resizeBmp.recycle();
        bm.recycle();
        
        return path;
    }
    
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageDrawable = createDrawable(bitmap);
    }
    
    public Drawable createDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    private String saveBitmap(Bitmap bm) {
        try {
            // The file is named by the current time in milliseconds and placed directly under the
            // cache path; any exception is printed and "" returned.
            String path = CacheDirHelper.getCachePath(context);
            String fileName = String.valueOf(System.currentTimeMillis());
            File file = new File(path, fileName);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return path + "/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
