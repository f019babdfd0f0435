/*
 * Draws a CheckBox normally, then, for a discount strictly between 0 and 1, overlays a yellow
 * diagonal band on the top-right corner carrying the discount text rotated 45 degrees. setDiscount
 * stores the value and invalidates; the default of 1 shows no band.
 */
package com.zaldeto.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.reader.R;

import java.math.BigDecimal;

public class BatchBuyConfigView extends CheckBox {

    private TextPaint textPaint = new TextPaint();

    private Path path = new Path();

    private double discount = 1;

    public BatchBuyConfigView(Context context) {
        super(context);
        initPaint();
    }

    public BatchBuyConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BatchBuyConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint.setColor(Color.WHITE);
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DeviceUtils4.spToPx(getContext(), 8));
    }

    public void setDiscount(double discount) {
        this.discount = discount;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The fraction is scaled by 10 through BigDecimal, so 0.85 gives 8.5 and 0.8 gives 8;
        // whole results drop the decimal part.
        if (0 < discount && discount < 1) {
            //计算折扣
            double bDiscount = BigDecimal.valueOf(discount).multiply(BigDecimal.valueOf(10)).doubleValue();
            String strDiscount;
            if (bDiscount == Math.ceil(bDiscount)) {
                strDiscount = getContext().getString(R.string.format_batchbuy_discount, String.valueOf((int) bDiscount));
            } else {
                strDiscount = getContext().getString(R.string.format_batchbuy_discount, String.valueOf(bDiscount));
            }

            int angleSize = DeviceUtils4.dipToPx(getContext(), 32);

            //开往画斜角的黄色路径
            path.reset();
            // With corner size a, these points outline a band between two parallel 45-degree
            // lines, a·√2 long on its longer edge and a·√2/4 thick.
            path.moveTo(getWidth() - angleSize, 0);
            path.lineTo(getWidth() - angleSize / 2, 0);
            path.lineTo(getWidth(), angleSize / 2);
            path.lineTo(getWidth(), angleSize);
            path.close();

            //开始画斜角
            canvas.save();
            canvas.clipPath(path, Region.Op.INTERSECT);
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.yellow_FF6A13));
            canvas.restore();

            //开始画折扣文字
            canvas.save();
            //移到斜角起点并旋转45度
            canvas.translate(getWidth() - angleSize, 0);
            // The rotated x axis runs along the band's longer edge, with the band at y from
            // -a·√2/4 to 0; the upward shift of a·√2/2 moves it to a·√2/4 through a·√2/2, the box
            // in which drawText centers the text across the a·√2 length.
            canvas.rotate(45);
            //向上移动到中间位置
            canvas.translate(0, -((float) (Math.sqrt(2.0) * angleSize)) / 2);
            canvas.drawText(strDiscount,
                (float) ((Math.sqrt(2.0) * angleSize - TextMeasure.measureWidth(strDiscount, textPaint)) / 2),
                (float) (Math.sqrt(2) / 2 * angleSize / 2 + getBaselineOffset((float) (Math.sqrt(2.0) / 2 * angleSize / 2), textPaint)), textPaint);
            canvas.restore();
        }
    }

    //计算TextView文字baseline的起始位置，使之可以达到居中效果
    private float getBaselineOffset(float height, Paint textPaint) {
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Places the text, bottom minus top tall, in the middle of a box of this height and
        // returns its baseline; for height 20, top -10 and bottom 3 this is (20-13)/2 + 10 = 13.5.
        return (height - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
    }
}
