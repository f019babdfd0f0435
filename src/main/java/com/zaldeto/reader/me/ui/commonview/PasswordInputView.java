/*
 * An EditText that draws itself as a row of passwordLength cells and shows each typed character
 * centred in its own cell. onTextChanged caches the text and its length and requests a redraw.
 * onDraw then paints the frame, the white inner field, the dividers and the characters without
 * calling the superclass, so EditText's own text and cursor are not drawn. Sizes and colours come
 * from constructor defaults, XML attributes and the setters.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;

public class PasswordInputView extends EditText {

    private static final int STROKE = 2;
    private static final int INSET = STROKE;


    private int borderColor = 0xffcccccc;
    private float borderWidth = 5;
    private float borderRadius = 3;

    private int passwordLength = 6;
    private int passwordColor = 0xffcccccc;
    private float passwordWidth = 8;
    private float passwordRadius = 4;

    private int inputLength;
    private String inputText;

    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context context;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The size defaults are converted from sp to px first; the cell count is kept as is. XML attributes, where given, replace
        // them below.
        borderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, borderWidth, dm);
        borderRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, borderRadius, dm);
        passwordLength = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, passwordLength, dm);
        passwordWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, passwordWidth, dm);
        passwordRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, passwordRadius, dm);

        // Attributes are read by their position in R.styleable.PasswordInputView, each falling
        // back to the value computed above.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);
        borderColor = a.getColor(0, borderColor);
        borderWidth = a.getDimension(1, borderWidth);
        borderRadius = a.getDimension(2, borderRadius);
        passwordLength = a.getInt(6, passwordLength);
        passwordColor = a.getColor(3, passwordColor);
        passwordWidth = a.getDimension(4, passwordWidth);
        passwordRadius = a.getDimension(5, passwordRadius);
        a.recycle();

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        passwordPaint.setStrokeWidth(passwordWidth);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(passwordColor);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        RectF borderRect = new RectF(0, 0, width, height);
        borderPaint.setColor(borderColor);
        // borderPaint keeps the default FILL style, so this rounded rect is filled with the border
        // colour, and the white rect drawn INSET pixels inside it leaves a frame whose thickness
        // comes from INSET.
        canvas.drawRoundRect(borderRect, borderRadius, borderRadius,
                borderPaint);

        /**
         * 画内部白色背景
         */
        borderRect.left += INSET;
        borderRect.top += INSET;
        borderRect.right -= INSET;
        borderRect.bottom -= INSET;

        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(borderRect, borderRadius, borderRadius,
                borderPaint);

		/*
         * 画"|"
		 */
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(STROKE);

        // Dividers split the width with integer maths; e.g. width 600 with 6 cells puts lines at x
        // 100, 200, 300, 400 and 500, 5 dp short of the top and bottom.
        for (int i = 1; i < passwordLength; i++) {
            float x = width * i / passwordLength;
            float y1 = DeviceUtils4.dipToPx(context, 5);
            float y2 = height - DeviceUtils4.dipToPx(context, 5);
            canvas.drawLine(x, y1, x, y2, borderPaint);
        }
		/*
         * 画输入的字符
		 */
        for (int i = 0; i < inputLength; i++) {
			/*
             * 当前画笔停留的X坐标
			 */
            float x = width * i / passwordLength + width / passwordLength / 2;
            // Each character is centred in its cell: in the 600-wide, 6-cell case the centres are
            // x 50, 150, 250 and so on, at half the height.
            float y = height / 2;

            String txt = inputText.substring(i,i+1);
            Rect bounds = new Rect();
            passwordPaint.setTextSize(spToPx(context, 20));
            // Measuring the glyph's visible bounds lets the text be shifted left by half its width
            // and down by half its height, so the glyph box is centred on (x, y).
            passwordPaint.getTextBounds(txt, 0, txt.length(), bounds);
            int ww = bounds.width();
            int hh = bounds.height();
            canvas.drawText(txt, (int) (x-ww/2), (int) (y+hh/2), passwordPaint);
        }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Kept so onDraw knows how many cells to fill and with which characters.
        inputLength = text.toString().length();
        inputText = text.toString();
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(this.borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(int passwordLength) {
        // Takes effect on the next draw; the value must stay above 0, since onDraw divides by it.
        this.passwordLength = passwordLength;
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(this.passwordColor);
        invalidate();
    }

    public float getPasswordWidth() {
        return passwordWidth;
    }

    public void setPasswordWidth(float passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(this.passwordWidth);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        invalidate();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 20 sp at scaledDensity
     * 2.625 is 52.5, which becomes 53.
     */
    public static int spToPx(Context context, float sp){
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp*scaledDensity+0.5f);
    }
}
