/*
 * Turns touch input into page-turn animation for a reading view, and runs timed auto reading. A
 * mode number picks a PageAnimation drawer and a GestureDetector bound to either the horizontal or
 * the vertical gesture listener. The listeners record the down point, the move point, the
 * direction (forward) and whether that direction is locked, and feed these to the drawer before
 * invalidating the read view. The drawer then paints the current pair of cache bitmaps in
 * drawPageFrame. Auto reading switches to mode 2 and drives the drawer from a ValueAnimator.
 * setReader and setReadView must come before setPageMode, because mode 2 reads view sizes and
 * checks the read view's type.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.List;

/**
 * Subclasses decide, through the abstract tap and scroll hooks, whether a gesture may turn the
 * page. Reader supplies view size, content height and background bitmaps, and DrawCache supplies
 * the prev, current and next page bitmaps.
 */
abstract class BasePageTurner<Reader extends PageLayoutState, DrawCache extends AbstractPageBitmapHolder>
        implements PageDelegate<Reader, DrawCache>,
        PageAnimation.PageAnimationContext<Reader, DrawCache> {
    Reader reader;
    DrawCache drawCache;
    PageAnimation drawer;
    List<PageTouchListener> listeners;
    /**
     * When true, a tap on the left half and a tap on the right half swap the directions they turn
     * (see onSingleTapUp).
     */
    boolean reversed;
    /**
     * Set once direct drawing throws UnsupportedOperationException, and never cleared in this
     * class. After that, every frame goes through cacheBitmap, and isAnimationDisabled reports
     * true.
     */
    private volatile boolean softwareDraw = false;
    private BaseBookReadView readView;

    private Paint paint = new Paint();
    /**
     * Chosen again on every frame in drawPageFrame, from drawCache and forward.
     */
    private Bitmap curBitmap = null;
    private Bitmap nextBitmap = null;
    /**
     * Offscreen frame buffer, reused while its size still matches the reader's view size.
     */
    private Bitmap cacheBitmap;
    private volatile boolean forward = false; // 是否是下一页
    /**
     * Once a gesture has accepted a move, the direction stays fixed until resetDirection clears
     * it. Both listeners and onHorizontalTouch only pick a new direction while this is false.
     */
    private boolean directionLocked = false; // 翻页的方向是否确定了

    /**
     * downPoint is written in onDown and movePoint on each accepted move. abortAnimation and
     * auto-read cancel replace both with new instances at (0, 0).
     */
    private PointF downPoint = new PointF();
    private PointF movePoint = new PointF();

    //模式
    private int mode;
    /**
     * Mode in use before auto reading started; stopAutoRead returns to it.
     */
    private int lastMode;
    private boolean autoTurning = false;
    private boolean autoPaused = false;//自动阅读暂停或者继续
    private boolean animating = false;
    /**
     * Length of one auto-scroll cycle, in seconds. For example, 30 gives an animator duration of
     * 30000 ms.
     */
    private int autoTurnSeconds;
    private ValueAnimator animator;
    protected Context context = BaseApplication.getAppContext();

    /**
     * Each listener is created once and reused whenever setPageMode builds a new detector, so its
     * dragStarted flag lives on across mode switches.
     */
    private final BasePageTurner<Reader, DrawCache>.HorizontalTouchListener horizontalListener = new HorizontalTouchListener();
    private final BasePageTurner<Reader, DrawCache>.VerticalTouchListener verticalListener = new VerticalTouchListener();
    /**
     * Starts as horizontal until setPageMode chooses a detector.
     */
    private GestureDetector gestureDetector = new GestureDetector(context, horizontalListener);

    /**
     * Touch handling calls readView directly, so this must be set before events arrive.
     */
    @Override
    public void setReadView(BaseBookReadView view) {
        readView = view;
    }


    @Override
    public void setReader(@NonNull Reader reader) {
        this.reader = reader;
    }

    @Override
    public void setDrawCache(@NonNull DrawCache drawCache) {
        this.drawCache = drawCache;
    }

    @Override
    public void setPageMode(int pageMode, boolean tapReversed) {

        // Replaced on every call. The new drawer gets its context and listeners below.
        drawer = createPageDrawer(pageMode);
        mode = pageMode;//当前显示的动画类型

        // Modes 1, 3, 4 and 5 use horizontal gestures and restore the normal background. Mode 2
        // uses vertical gestures over a freshly cleared transparent background. Any other mode
        // gets the default curl drawer but keeps the previous detector and background.
        if (pageMode == 1 || pageMode == 3 || pageMode == 4 || pageMode == 5) {
            gestureDetector = new GestureDetector(context, horizontalListener);
        } else if (pageMode == 2) {
            // The vertical listener sends every later gesture through onScroll and onFling on the
            // y axis.
            gestureDetector = new GestureDetector(context, verticalListener);
            //动画切换时，重绘背景bitmap
            Bitmap backgroundBitmap = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.ARGB_4444);
            if (backgroundBitmap == null) {
                backgroundBitmap = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(backgroundBitmap);
            // CLEAR sets every pixel to fully transparent, whatever its current content.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            reader.setBackgroundBitmap(backgroundBitmap);
        }
        // Horizontal modes get the reader's normal background back. A mode outside 1 to 5 changes
        // neither the background nor the detector.
        if (pageMode == 1 || pageMode == 3 || pageMode == 4 || pageMode == 5) {
            reader.restoreBackgroundBitmap();
        }
        // Set before any touch can reach the drawer, which reads the reader, cache and view back
        // through this class.
        drawer.setAnimationContext(this);
        // A ScrollPageAnimation only gets listeners already registered. Listeners that arrive
        // later are passed on by setTouchListeners.
        if (drawer instanceof ScrollPageAnimation) {
            if (listeners != null && !listeners.isEmpty()) {
                ((ScrollPageAnimation) drawer).setTouchListeners(listeners);
            }
        }
        // Applied again on every mode change, so callers must pass the current setting each time.
        setTapReversed(tapReversed);
    }

    /**
     * 设置各种动画类型需要的监听事件
     */
    @Override
    public void setTouchListeners(List<PageTouchListener> pageTouchListeners) {
        // The list is kept so that a ScrollPageAnimation made by a later setPageMode can receive
        // it too.
        this.listeners = pageTouchListeners;
        if (drawer != null && drawer instanceof ScrollPageAnimation) {
            ((ScrollPageAnimation) drawer).setTouchListeners(listeners);
        }
    }

    /**
     * 设置点击翻页的方向是否反转
     *
     * @param reversed 为true时点击左半屏翻向另一方向
     */
    @Override
    public void setTapReversed(boolean reversed) {
        this.reversed = reversed;
    }


    /**
     * 绘制当前的翻页帧
     *
     * @param canvas 目标画布
     */
    @Override
    public void drawPageFrame(Canvas canvas) {
        // Does nothing until setPageMode has created a drawer.
        if (drawer != null) {
            //绘制翻页动画
            if (forward) {
                curBitmap = drawCache.currentBitmap;
                nextBitmap = drawCache.prevBitmap;
            } else {
                curBitmap = drawCache.prevBitmap;
                nextBitmap = drawCache.nextBitmap;
            }

            drawFrame(canvas);
        }
    }

    private void drawFrame(Canvas canvas) {
        //Android 3.0~4.4（魅族、OPPO除外）或直接绘制失败后，先绘制到离屏bitmap再贴到画布上
        if ((!isMeizuOrOppo() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || softwareDraw) {
            // The buffer is only recreated when missing or resized, and RGB_565 is used if the
            // ARGB_4444 call returns null.
            if (cacheBitmap == null || cacheBitmap.getWidth() != reader.getViewWidth() || cacheBitmap
                    .getHeight() != reader.getViewHeight()) {
                cacheBitmap = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.ARGB_4444);
                if (cacheBitmap == null) {
                    cacheBitmap = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.RGB_565);
                }
            }
            Canvas cacheCanvas = new Canvas(cacheBitmap);
            // Clearing first stops pixels from the previous frame showing through where the drawer
            // paints nothing.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawer.drawPage(cacheCanvas, curBitmap, nextBitmap, forward);
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        } else {
            try {
                drawer.drawPage(canvas, curBitmap, nextBitmap, forward);
            } catch (UnsupportedOperationException e) {
                // softwareDraw is set before the call again, so the retry takes the offscreen
                // branch and recurses only once.
                softwareDraw = true;
                drawFrame(canvas);
            }
        }
    }

    private boolean isMeizuOrOppo() {
        // Putting the constant first keeps the check false, not failing, when Build.BRAND is null.
        return "Meizu".equalsIgnoreCase(Build.BRAND) || "OPPO".equalsIgnoreCase(Build.BRAND);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any running drawer animation is stopped on every event, including moves, before the
        // event is handled.
        release();
        if (!gestureDetector.onTouchEvent(event)) {
            // A release that the detector did not consume, such as the end of a slow drag,
            // finishes the page turn through onHorizontalTouch in both modes.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onHorizontalTouch(event, false);
            }
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private PageAnimation createPageDrawer(int pageAnim) {
        PageAnimation animation;
        // 1 gives a curl, 2 a vertical scroll (only for a GenuineBookReadView, otherwise
        // PageCurlDrawer), 3 and 5 two slide variants, 4 a fade, and any other value a curl.
        switch (pageAnim) {
            case 1:
                animation = new CurlPageAnimation();
                break;
            case 2:
                if (readView instanceof GenuineBookReadView) {
                    animation = new VerticalScrollPageTurner();
                } else {
                    animation = new PageCurlDrawer();
                }
                break;
            case 3:
                animation = new SlidePageAnimation2();
                break;
            case 4:
                animation = new FadePageAnimation();
                break;
            case 5:
                animation = new SlidePageAnimation();
                break;
            default:
                animation = new CurlPageAnimation();
                break;
        }
        return animation;
    }


    @Override
    public void onAnimationReset() {
        // Each listener is told which direction the turn was heading when the drawer reset.
        if (listeners != null && !listeners.isEmpty()) {
            for (PageTouchListener listener : listeners) {
                listener.onEdgeReached(forward);
            }
        }
    }

    @Override
    public void onAnimationFinished() {
        // Copied first because abortAnimation sets forward to false, and listeners must learn the
        // direction that actually finished.
        boolean isForward = forward;
        abortAnimation();
        if (listeners != null && !listeners.isEmpty()) {
            for (PageTouchListener listener : listeners) {
                listener.onPageTurned(isForward);
            }
        }
    }

    /**
     * Makes the next gesture choose its direction again.
     */
    private void resetDirection() {
        forward = false;
        directionLocked = false;
    }

    @Override
    public BaseBookReadView getReadView() {
        return readView;
    }

    @Override
    public DrawCache getDrawCache() {
        return drawCache;
    }

    @Override
    public Reader getReader() {
        return reader;
    }

    @Override
    public boolean isAnimationDisabled() {
        return softwareDraw;
    }

    @Override
    public void release() {
        if (drawer != null) {
            drawer.stopAnimation();
        }
    }


    /**
     * 水平滑动
     *
     * @param event    发生此事件是，手指刚离开屏幕
     * @param fromFling 是否由抛掷手势触发
     * @return 未移动翻页时返回true
     */
    private boolean onHorizontalTouch(MotionEvent event, boolean fromFling) {
        // A secondary finger lifting is ignored, so only the first finger ends the turn.
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            return true;
        }
        // Positive when the finger ended left of where it went down. For example, down at 300 and
        // up at 200 gives 100, so an unlocked direction becomes false.
        float offX = this.downPoint.x - event.getX();
        boolean direction = this.forward;//新的方向
        if (offX == 0) {
            return true;
        }
        // 手指向右移动时方向为true
        if (offX < 0 && !this.directionLocked) {
            direction = true;
        }
        // 相反为false
        else if (!this.directionLocked) {
            direction = false;
        }
        // The subclass may refuse the move, for instance at the first or last page. The direction
        // is then cleared and nothing is drawn.
        boolean edgeReached = this.tryHorizontalScroll(event, offX, direction);
        if (edgeReached) {
            resetDirection();
            return true;
        }
        // 记录移动点
        this.movePoint.x = event.getX();
        this.movePoint.y = event.getY();
        // The drawer is moved to the release point, then its remaining duration is reset after a
        // fling or adjusted after a slow drag.
        this.drawer.onMoveTo(this.movePoint, direction, false);
        // fromFling is true only when called from onFling.
        if (fromFling) {
            drawer.refreshDuration();
        } else {
            drawer.adjustDuration();
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        this.readView.postInvalidate();
        return false;
    }

    /**
     * 垂直滑动
     *
     * @param event    发生此事件是，手指刚离开屏幕
     * @param fromFling 是否由抛掷手势触发
     * @return 未移动翻页时返回true
     */
    private boolean onVerticalTouch(MotionEvent event, boolean fromFling) {
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            return true;
        }
        //距离
        float offset = this.downPoint.y - event.getY();
        if (offset == 0) return true;
        boolean direction = forward;//新的方向
        // Same rule as the horizontal case: moving down picks true, moving up picks false, and a
        // locked direction is kept.
        if (offset < 0 && !this.directionLocked) {//从上向下
            direction = true;
        } else if (!this.directionLocked) {//从下向上
            direction = false;
        }

        boolean edgeReached;
        // A true result from the subclass drops the move and clears the direction.
        edgeReached = tryVerticalScroll(event, offset, direction);
        if (edgeReached) {
            resetDirection();
            return true;
        }

        movePoint.x = event.getX();
        movePoint.y = event.getY();
        // Same ending as onHorizontalTouch: move the drawer, set its duration, and redraw.
        drawer.onMoveTo(movePoint, direction, false);
        if (fromFling) {
            drawer.refreshDuration();
        } else {
            drawer.adjustDuration();
        }
        readView.postInvalidate();
        return false;
    }


    @Override
    public boolean canPageTurn() {
        // Only a scroll drawer reports page turning, and never while auto reading.
        return drawer instanceof ScrollPageAnimation && !isAutoReading();
    }

    @Override
    public void abortAnimation() {
        // Only a scroll drawer has scroll state to reset. Other drawers keep theirs.
        if (drawer instanceof ScrollPageAnimation) {
            ((ScrollPageAnimation) drawer).resetScroll();
        }
        // New PointF objects are made instead of zeroing the old ones.
        movePoint = new PointF();
        downPoint = new PointF();
        resetDirection();
    }

    @Override
    public boolean isAutoReading() {
        return this.autoTurning;
    }

    @Override
    public void stopAutoRead() {
        // Does nothing unless auto reading is on. In that case startAutoRead has already created
        // the animator.
        if (autoTurning) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            // The flags are cleared first, so the update listener skips any frame that arrives
            // during the mode switch.
            autoTurning = false;
            autoPaused = false;
            setPageMode(lastMode, reversed);//设置为上次的动画
            readView.onAutoTurnStateChanged();
            // Finishes the turn in progress: the points are reset and listeners get onPageTurned.
            onAnimationFinished();
        }
    }

    @Override
    public void startAutoRead(int second) {
        // The mode is saved before the switch, so stopAutoRead can return to it. Auto reading
        // always runs in mode 2.
        lastMode = mode;
        // The mode switch happens before autoTurning is set, so isAutoReading is still false while
        // setPageMode and the first onAutoTurnStateChanged run.
        if (mode != 2) {
            setPageMode(2, reversed);
        }
        readView.onAutoTurnStateChanged();
        autoTurning = true;
        autoTurnSeconds = second;
        // A new animator is built on each start, using the current reader sizes and
        // autoTurnSeconds.
        initAnimator();
        // The 200 ms delay separates the mode switch from the first scroll frame.
        animator.setStartDelay(200);
        animator.start();
    }

    /**
     * 暂停自动阅读
     */
    @Override
    public void pauseAutoRead() {
        // Requires startAutoRead to have created the animator. autoPaused is set before cancel so
        // the update listener ignores any later frames. isRunning is false during the 200 ms start
        // delay, so a pause in that window does nothing.
        if (animator.isRunning()) {
            // Because autoPaused is set first, the update listener ignores frames from here on.
            // The cancel also triggers onAnimationCancel, which clears the points and direction.
            autoPaused = true;
            animator.cancel();
        }
    }

    /**
     * 继续自动阅读
     */
    @Override
    public void resumeAutoRead(int second) {
        if (autoTurning) {
            autoTurnSeconds = second;
            // The new speed takes effect here. For example, passing 20 sets a 20000 ms cycle.
            animator.setDuration(autoTurnSeconds * 1000);
            autoPaused = false;
            // start begins a fresh cycle from the full view height, and onAnimationStart moves the
            // drawer's start point back there.
            animator.start();
        } else {
            // If auto reading is not on, resuming is the same as a full start.
            startAutoRead(second);
        }
    }

    @Override
    public int getPageMode() {
        return mode;
    }

    @Override
    public PageAnimation getPageAnimation() {
        return drawer;
    }

    /**
     * Scrolls linearly from viewHeight down to viewHeight minus contentHeight in each cycle. For
     * example, with a view height of 1920 and a content height of 1800, values run from 1920 to
     * 120, moving 1800 px in autoTurnSeconds.
     */
    private void initAnimator() {
        animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        // A large repeat count keeps the scroll cycling until it is stopped or paused.
        animator.setRepeatCount(999999);
        animator.setDuration(autoTurnSeconds * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Frames that arrive after a stop or pause are dropped, so the drawer does not
                // move.
                if (!autoTurning || autoPaused) {
                    return;
                }
                float value = (float) valueAnimator.getAnimatedValue();
                // Only y changes: x is fixed at 10 and the direction is always false.
                drawer.onMoveTo(new PointF(10, value), false, false);
                readView.postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Each run begins at the bottom edge, so the move points fed in below are measured
                // from there.
                drawer.setStartPoint(new PointF(10, reader.getViewHeight()));
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Fires on both pause and stop, so the next gesture starts from clean state.
                movePoint = new PointF();
                downPoint = new PointF();
                resetDirection();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Resetting the start point on every repeat makes each cycle scroll one full
                // content height from the bottom again.
                drawer.setStartPoint(new PointF(10, reader.getViewHeight()));
            }
        });
        // The values are read once, so a later change in size only takes effect after initAnimator
        // runs again.
        animator.setFloatValues(reader.getViewHeight(), reader.getViewHeight() - reader.getContentHeight());
    }

    /**
     * 点击处理
     *
     * @param event
     * @param leftOrTop
     * @return
     */
    abstract boolean handleVerticalTap(MotionEvent event, boolean leftOrTop);

    /**
     * 垂直滑动，offset大于零表示手指向上移动
     *
     * @param event
     * @param offset     按下点与当前点的纵向差值
     * @param isTurnNext 当前判定的翻页方向
     * @return 返回true表示不处理本次滑动并重置方向
     */
    abstract boolean tryVerticalScroll(MotionEvent event, float offset, boolean isTurnNext);

    /**
     * 点击处理
     *
     * @param event
     * @param leftOrTop 点击位置是否在左半屏
     * @return 返回true表示不再执行点击翻页
     */
    abstract boolean handleHorizontalTap(MotionEvent event, boolean leftOrTop);

    /**
     * 水平滑动
     *
     * @param event
     * @param offset     按下点与当前点的横向差值
     * @param isTurnNext 当前判定的翻页方向
     * @return 返回true表示不处理本次滑动并重置方向
     */
    abstract boolean tryHorizontalScroll(MotionEvent event, float offset, boolean isTurnNext);

    /**
     * Handles gestures in mode 2. dragStarted ensures the drawer gets its start point only once
     * per gesture.
     */
    private class VerticalTouchListener implements GestureDetector.OnGestureListener {
        private boolean dragStarted = false;

        @Override
        public boolean onDown(MotionEvent event) {
            // A second finger going down must not move the down point of the first.
            if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            dragStarted = false;
            resetDirection();
            return true;
        }


        @Override
        public void onShowPress(MotionEvent event) {

        }

        //按下之后很快抬起算作onSingleTapUp事件
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Returning false means the detector leaves the tap unconsumed, so onTouchEvent passes
            // its release to onHorizontalTouch.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event0, MotionEvent event1, float distanceX, float distanceY) {
            // Positive when the finger is above the down point.
            float offY = downPoint.y - event1.getY();
            boolean next = forward;
            if (offY == 0) return true;
            if (offY < 0 && !directionLocked) {//从上向下
                next = true;
            }
            else if (!directionLocked) {//从下向上
                next = false;
            }

            // The subclass can veto the move. The direction is then unlocked so a later move can
            // choose again.
            boolean edgeReached = tryVerticalScroll(event1, offY, next);

            if (edgeReached) {
                resetDirection();
                return true;
            }
            // The start point is set on the first accepted scroll rather than in onDown, so taps
            // and vetoed moves never set it.
            if (!dragStarted) {
                drawer.setStartPoint(downPoint);
                dragStarted = true;
            }
            // 如果offset值，和新turn的值向反是不允许的
            if (!(drawer instanceof CurlPageAnimation)) {
                int direct1 = next ? -1 : 1;
                boolean directionInvalid = (direct1 * offY < 0);
                if ((drawer instanceof VerticalScrollPageTurner && ((VerticalScrollPageTurner) drawer).canNotScroll() && directionInvalid) || (!(drawer instanceof VerticalScrollPageTurner) && directionInvalid)) {
                    return true;
                }
            }
            // The direction is locked only after the move has passed every check.
            forward = next;
            directionLocked = true;
            // 记录移动点
            movePoint.x = event1.getX();
            movePoint.y = event1.getY();
            drawer.onMoveTo(movePoint, forward, false);
            // Called from the detector on the UI thread, so invalidate is enough here.
            readView.invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY) {
            // If onVerticalTouch moved the drawer, the fling velocity is passed on so the drawer
            // can keep scrolling.
            if (onVerticalTouch(event1, true)) {
                return true;
            }
            drawer.onScrollStep(velocityX, velocityY);
            return true;
        }
    }

    /**
     * Handles gestures in modes 1, 3, 4 and 5: taps on either half of the view, and horizontal
     * drags and flings.
     */
    private class HorizontalTouchListener implements GestureDetector.OnGestureListener {
        private boolean dragStarted = false;

        @Override
        public boolean onDown(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            dragStarted = false;
            resetDirection();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
            // Integer division: with a width of 1081 the boundary is 540, and x = 540.0 still
            // counts as the left half.
            boolean isLeft = motionEvent.getX() <= readView.getWidth() / 2;//是否点击在左半屏
            // The subclass can take the tap, for example to show a menu, so no page turn starts.
            if (handleHorizontalTap(motionEvent, isLeft)) {
                return true;
            }



            // The offset is cleared so this synthetic move does not carry scroll distance left
            // from an earlier drag.
            drawer.setOffset(0);
            // 真正的手动开启新的滑动过程
            drawer.setStartPoint(downPoint);
            dragStarted = true;
            // 被动一帧进行自动滑动到指定的位置
            if (reversed) {
                if (isLeft) {
                    movePoint.x = downPoint.x - 1f;
                    forward = false;
                    directionLocked = true;
                } else {
                    movePoint.x = downPoint.x + 1f;
                    forward = true;
                    directionLocked = true;
                }
            } else {
                if (isLeft) {
                    movePoint.x = downPoint.x + 1f;
                    forward = true;
                    directionLocked = true;
                } else {
                    movePoint.x = downPoint.x - 1f;
                    forward = false;
                    directionLocked = true;
                }
            }
            movePoint.y = downPoint.y;
            // This is the only call that passes true as the third argument, which marks the move
            // as coming from a tap.
            drawer.onMoveTo(movePoint, forward, true);
            if (listeners != null && !listeners.isEmpty()) {
                for (PageTouchListener listener : listeners) {
                    listener.onPageTurnStart(forward);
                }
            }
            drawer.adjustDuration();
            readView.postInvalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event0, MotionEvent event1, float distanceX, float distanceY) {

            // distanceX is the scroll since the previous callback, not since the down point, so
            // the drawer gets the per-step offset.
            drawer.setOffset(distanceX);
            // Positive when the finger is left of the down point. An unlocked move to the right
            // picks true.
            float offX = downPoint.x - event1.getX();
            boolean next = forward;//新的方向
            if (offX == 0) return true;
            // 手指向右移动时方向为true
            if (offX < 0 && !directionLocked) {
                next = true;
            }
            // 相反为false
            else if (!directionLocked) {
                next = false;
            }
            boolean edgeReached = tryHorizontalScroll(event1, offX, next);

            if (edgeReached) {
                resetDirection();
                return true;
            }

            if (!dragStarted) {
                drawer.setStartPoint(downPoint);
                dragStarted = true;
            }
            // 如果offset值，和新turn的值向反是不允许的
            if (!(drawer instanceof CurlPageAnimation)) {
                // For example, with next false, dir is 1, and an offX of -30 gives -30, so the
                // move is dropped.
                int dir = next ? -1 : 1;
                boolean directionInvalid = (dir * offX < 0);
                if (directionInvalid) {
                    return true;
                }
            }
            // onPageTurnStart fires only on the first accepted move of a gesture, before the lock.
            // onEdgeReached fires on every accepted move.
            if (!directionLocked) {
                if (listeners != null && !listeners.isEmpty()) {
                    for (PageTouchListener listener : listeners) {
                        listener.onPageTurnStart(next);
                    }
                }
            }

            if (listeners != null && !listeners.isEmpty()) {
                for (PageTouchListener listener : listeners) {
                    listener.onEdgeReached(next);
                }
            }

            // As in the vertical listener, the direction is locked only after every check has
            // passed.
            forward = next;
            directionLocked = true;
            // 记录移动点
            movePoint.x = event1.getX();
            movePoint.y = event1.getY();
            drawer.onMoveTo(movePoint, forward, false);
            readView.invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY) {

            // The fling is finished through onHorizontalTouch, which moves the drawer and resets
            // its duration. The detector consumes the event whatever that returns.
            if (onHorizontalTouch(event1, true)) {
                return true;
            }

            return true;
        }

    }

}
