/*
 * A circular step button: a filled disc with a centred label, a white ring around it, an arc in
 * the fill colour over the steps up to the current one, and a lighter arc marking the current
 * step. setProgress supplies the step counts and redraws, and nothing draws while totalSteps is 0.
 * The view is square by its width, since onSizeChanged takes the height from w.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaldeto.reader.R;

/**
 * <p/>
 * 开屏调研下一步按钮
 */
public class SurveyProgressBtn extends View {

  /**
   * 总步数，用来绘制progress arc
   */
  private int totalSteps;
  /**
   * 当前步数，用来绘制填充部分
   */
  private int currentStep;
  /**
   * 画笔线宽
   */
  private int strokeWidth;
  /**
   * inner circle半径-填充部分半径
   */
  private int ringPadding;
  /**
   * 填充用画笔
   */
  private Paint fillPaint;
  /**
   *  Inner circle用画笔
   */
  private Paint innerPaint;
  /**
   * 进度残端用画笔
   */
  private Paint progressPaint;
  /**
   * 进度残端边界
   */
  private RectF arcBounds;

  /**
   * 按钮大小，宽高相同
   */
  private int width, height;

  private CharSequence buttonText;

  public SurveyProgressBtn(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints(context);
  }

  public SurveyProgressBtn(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints(context);
  }

  public SurveyProgressBtn(Context context) {
    super(context);
    initPaints(context);
  }

  /**
   * 初始化用户使用的画笔
   */
  private void initPaints(Context context) {
    buttonText = getResources().getText(R.string.next_step);
    strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
    ringPadding = getResources().getDimensionPixelSize(R.dimen.dp_7);
    // 填充颜色
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setColor(ContextCompat.getColor(context, R.color.global_theme_red));
    // 进度残端
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(ContextCompat.getColor(context, R.color.red_FFB2A8));
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    // inner circle内环
    innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerPaint.setColor(ContextCompat.getColor(context, R.color.white));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Guards every division by totalSteps in the drawing methods.
    if (totalSteps == 0) return;
    // draw fill circle
    drawFillCircle(canvas);
    // draw text
    drawText(canvas);
    // draw inner circle
    drawInnerCircle(canvas);
    // draw active arc
    drawActiveArc(canvas);
    // draw progress arc
    drawProgressArc(canvas);
  }

  /**
   * 绘制进度条
   */
  private void drawProgressArc(Canvas canvas) {
    // Integer degrees, with 12 o'clock at -90; e.g. 4 steps and currentStep 1 give begin 90 and
    // sweep 90, drawn from -1 to 89 degrees over the current step's part of the active arc, one
    // degree earlier.
    int beginAngle = currentStep * 360 / totalSteps;
    int sweepAngle = 360 / totalSteps;
    canvas.drawArc(arcBounds, beginAngle - 90 - 1, sweepAngle, false, progressPaint);
  }

  /**
   * 绘制活动部分
   */
  private void drawActiveArc(Canvas canvas) {
    // arc part
    fillPaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStrokeWidth(strokeWidth);
    // Sweeps steps 0 through currentStep from 12 o'clock; e.g. 4 steps with currentStep 1 cover
    // 180 degrees.
    canvas.drawArc(arcBounds, -90, (currentStep + 1) * 360 / totalSteps, false, fillPaint);
  }

  /**
   * 绘制内环
   */
  private void drawInnerCircle(Canvas canvas) {
    // innerPaint is shared with drawText, which runs first and leaves it filled with a text size,
    // so style and width are reset here.
    innerPaint.setStyle(Paint.Style.STROKE);
    innerPaint.setStrokeWidth(strokeWidth);
    // Radius minus half the stroke puts the ring on the same circle as arcBounds, so the arcs lie
    // exactly over it.
    canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth / 2, innerPaint);
  }

  /**
   * 绘制文字
   */
  private void drawText(Canvas canvas) {
    Rect r = new Rect(0, 0, width, height);
    innerPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.textsize_15));
    innerPaint.setStyle(Paint.Style.FILL);
    innerPaint.setStrokeWidth(0);
    Paint.FontMetricsInt fontMetrics = innerPaint.getFontMetricsInt();
    // Centres the text vertically; e.g. a 200 px box with top -30 and bottom 8 gives a baseline of
    // (200 + 30 - 8) / 2 = 111.
    int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;
    innerPaint.setTextAlign(Paint.Align.CENTER);
    // 最后一步显示"完成"
    if (currentStep == totalSteps - 1) {
      buttonText = getResources().getText(R.string.done);
    }
    canvas.drawText(String.valueOf(buttonText), r.centerX(), baseline, innerPaint);
  }

  /**
   * 绘制填充部分
   */
  private void drawFillCircle(Canvas canvas) {
    fillPaint.setStyle(Paint.Style.FILL);
    // Leaves a ringPadding gap between the disc and the inner edge of the ring.
    canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth - ringPadding, fillPaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = w; // 按钮大小，宽高相同
    // Inset by half the stroke so arcs drawn at strokeWidth stay inside the view.
    arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
  }

  /**
   * 从外部设置进度
   */
  public void setProgress(int totalSteps, int currentStep) {
    this.totalSteps = totalSteps;
    this.currentStep = currentStep; // 设置当前步数
    invalidate();
  }
}
