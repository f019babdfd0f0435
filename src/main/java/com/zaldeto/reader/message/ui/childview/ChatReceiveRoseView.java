/*
 * Runs the chat rose widget: a white rose image cleared from the bottom up as progress rises, a
 * container that swings between a collapsed and an expanded pose, a timed tip line, and a receive
 * sequence that flies the red rose to the centre. One Handler drives the delayed work, hiding the
 * tip after 3 s and collapsing the container after 5 s. showTips and updateProgress restart those
 * timers. While expanded is false, setProgress, playReceive and taps first call expandRose and
 * wait 400 ms before acting. The receive sequence chains fly, star burst and fly-out through
 * animator end listeners, then reports onFinished and calls resetView to restore the animated
 * views and zero the progress.
 */
package com.zaldeto.reader.message.ui.childview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;

public class ChatReceiveRoseView extends RelativeLayout implements View.OnClickListener {

    private static final String LOG_TAG = "ChatReceiveRoseView";

    private static final float HALF_RATIO = 0.5f;

    /**
     * Tip auto-hide and auto-collapse delays in milliseconds; the 200 ms animation length plus 200
     * ms is the wait used after expandRose before follow-up work.
     */
    private static final long HINT_DISMISS_DELAY = 3 * 1000;
    private static final long AUTO_COLLAPSE_DELAY = 5 * 1000;
    private static final long ANIM_DURATION = 200;

    private static final int MSG_HIDE_TIP = 0;
    private static final int MSG_COLLAPSE = 1;

    private LinearLayout roseLayout = null;
    private TextView tipsText = null;
    private LinearLayout roseContainer = null;
    private FrameLayout roseFrame = null;
    private ImageView redRose = null;
    private ImageView whiteRose = null;
    private ImageView flowerPot = null;
    private ImageView star = null;

    private Context context = null;
    private int progress = 0;

    /**
     * Off-screen copy of the white rose background: canvas draws into it and paint clears with
     * PorterDuff CLEAR. All three stay null until the constructor's posted runnable runs, so
     * progress drawing relies on that runnable having run first.
     */
    private Bitmap whiteRoseBitmap = null;
    private Canvas canvas = null;
    private Paint paint = null;

    private int whiteRoseWidth = 0;
    private int whiteRoseHeight = 0;

    /**
     * Set as soon as an expand or collapse starts, not when its animation ends.
     */
    private boolean expanded = false;

    /**
     * Chooses the tip text, and whether the rose flies out upward (true) or downward (false).
     */
    private boolean socialMale = false;

    /**
     * Uses the looper current at construction. Each send is preceded by removeMessages, so at most
     * one message of each kind is pending and the latest call restarts its timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_TIP:
                    hideTips();
                    break;
                case MSG_COLLAPSE:
                    collapseRose();
                    break;
            }
        }
    };

    public ChatReceiveRoseView(Context context) {
        this(context, null);
    }

    public ChatReceiveRoseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatReceiveRoseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_chat_receive_rose, this);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.context = context;

        bindViews();

        // Posted so it runs after layout, when the white rose has a real size. It snapshots the
        // background drawable into a bitmap of that size and prepares a paint whose CLEAR mode
        // turns the pixels it covers transparent.
        whiteRose.post(new Runnable() {
            @Override
            public void run() {
                whiteRoseWidth = whiteRose.getWidth();
                whiteRoseHeight = whiteRose.getHeight();
                DebugLog.info(LOG_TAG, "mWhiteRoseWidth: " + whiteRoseWidth
                        + ", mWhiteRoseHeight: " + whiteRoseHeight);

                whiteRoseBitmap = Bitmap.createBitmap(whiteRoseWidth,
                        whiteRoseHeight, Bitmap.Config.ARGB_8888);
                Drawable whiteRoseDrawable = whiteRose.getBackground();
                whiteRoseDrawable.setBounds(0, 0, whiteRoseWidth, whiteRoseHeight);

                canvas = new Canvas(whiteRoseBitmap);
                whiteRoseDrawable.draw(canvas);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha(0);
                paint.setColor(0x00000000);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        });
    }

    private void bindViews() {
        roseLayout = (LinearLayout) findViewById(R.id.ll_rose_layout);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        roseContainer = (LinearLayout) findViewById(R.id.ll_rose);
        roseFrame = (FrameLayout) findViewById(R.id.fl_rose);
        redRose = (ImageView) findViewById(R.id.iv_red_rose);
        whiteRose = (ImageView) findViewById(R.id.iv_white_rose);
        flowerPot = (ImageView) findViewById(R.id.iv_flowerpot);
        star = (ImageView) findViewById(R.id.iv_star);

        roseContainer.setOnClickListener(this);

        // The cast requires the star to sit in a LinearLayout; a negative 2 dp right margin lets
        // the next sibling overlap it, and the top margin moves it 30 dp down.
        LinearLayout.LayoutParams starParams = (LinearLayout.LayoutParams) star.getLayoutParams();
        starParams.rightMargin = -DeviceUtils4.dipToPx(context, 2);
        starParams.topMargin = DeviceUtils4.dipToPx(context, 30);
        star.setLayoutParams(starParams);
    }

    /**
     * A tap on a collapsed rose expands it and shows the tip once the expand animation has had
     * time to finish; a tap on an expanded rose just shows the tip and restarts both timers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_rose) {
            if (expanded) {
                showTips();
            } else {
                expandRose();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTips();
                    }
                }, ANIM_DURATION + 200);
            }
        }
    }

    public void setIsSocialMale(boolean isMale) {
        socialMale = isMale;
        tipsText.setText(isMale ? context.getString(R.string.tv_chat_activity_receive_rose_male_tips)
                : context.getString(R.string.tv_chat_activity_receive_rose_female_tips));
    }

    /**
     * Ignores values not above the stored progress, so progress only grows. updateProgress checks
     * again, because another update may land during the 400 ms wait.
     */
    public void setProgress(final int progress) {
        if (progress > this.progress) {
            if (!isShown()) {
                this.setVisibility(VISIBLE);
            }

            if (expanded) {
                updateProgress(progress);
            } else {
                expandRose();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                }, ANIM_DURATION + 200);
            }
        }
    }

    /**
     * Cancels a pending collapse so the container stays expanded during the sequence, and hides
     * the white rose before the red rose flies.
     */
    public void playReceive(final ReceiveAnimationListener listener) {
        if (!isShown()) {
            this.setVisibility(VISIBLE);
        }

        handler.removeMessages(MSG_COLLAPSE);
        hideTips();

        whiteRose.setVisibility(GONE);
        if (expanded) {
            playRoseFlyAnimation(listener);
        } else {
            expandRose();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playRoseFlyAnimation(listener);
                }
            }, ANIM_DURATION + 200);
        }
    }

    /**
     * Snaps the animated properties back with zero-duration animators and restores the white rose
     * background. After a post, it repaints the original drawable onto the shared canvas, so
     * pixels cleared by earlier progress are filled again before the next run. The star stays GONE
     * until playStarAnimation shows it.
     */
    public void resetView() {
        this.setVisibility(INVISIBLE);
        handler.removeMessages(MSG_COLLAPSE);

        DebugLog.info(LOG_TAG, "reset()");
        if (redRose != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(redRose, "scaleX",
                    redRose.getScaleX(), 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(redRose, "scaleY",
                    redRose.getScaleY(), 1);
            ObjectAnimator translateX = ObjectAnimator.ofFloat(redRose, "translationX",
                    redRose.getTranslationX(), 0);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(redRose, "translationY",
                    redRose.getTranslationY(), 0);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY, translateX, translateY);
            set.setDuration(0).start();
        }

        if (whiteRose != null) {
            whiteRose.setVisibility(VISIBLE);
            whiteRose.setBackgroundResource(R.mipmap.chat_white_rose);
            whiteRose.post(new Runnable() {
                @Override
                public void run() {
                    Drawable whiteRoseDrawable = whiteRose.getBackground();
                    whiteRoseDrawable.setBounds(0, 0, whiteRoseWidth, whiteRoseHeight);
                    whiteRoseDrawable.draw(canvas);
                }
            });
        }

        if (flowerPot != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(flowerPot, "alpha", 0, 1);
            animator.setDuration(0).start();
        }

        if (star != null) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(star, "rotation", 180, 0);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 2, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 2, 1);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(star, "alpha", 0, 1);

            AnimatorSet starSet = new AnimatorSet();
            starSet.playTogether(rotation, scaleX, scaleY, alpha);
            starSet.setDuration(0).start();
        }

        if (roseContainer != null) {
            roseContainer.setClickable(true);
        }

        progress = 0;
        expanded = false;
    }

    /**
     * Maps progress to the top edge of the cleared band as height minus progress quarters, so
     * progress 4 clears the whole rose; for example, height 200 and progress 3 give top 50,
     * clearing rows 50 to 200. Each call restarts the 5 s collapse timer.
     */
    private void updateProgress(int progress) {
        if (progress > this.progress) {
            float currentTop = (float) (whiteRoseHeight - this.progress * (whiteRoseHeight * 1.0 / 4));
            float top =  (float) (whiteRoseHeight - progress * (whiteRoseHeight * 1.0 / 4));
            drawFill(top);

            this.progress = progress;

            handler.removeMessages(MSG_COLLAPSE);
            handler.sendEmptyMessageDelayed(MSG_COLLAPSE, AUTO_COLLAPSE_DELAY);
        }
    }

    /**
     * Clears on the shared bitmap, so erasures accumulate across calls, then wraps the bitmap in a
     * new drawable and sets it as the white rose background to show the change.
     */
    private void drawFill(float top) {
        canvas.drawRect(0, top, whiteRoseWidth, whiteRoseHeight, paint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), whiteRoseBitmap);
        bitmapDrawable.setBounds(0, 0, whiteRoseWidth, whiteRoseHeight);
        whiteRose.setBackgroundDrawable(bitmapDrawable);
    }

    private void showTips() {
        tipsText.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_TIP);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, HINT_DISMISS_DELAY);

        handler.removeMessages(MSG_COLLAPSE);
        handler.sendEmptyMessageDelayed(MSG_COLLAPSE, AUTO_COLLAPSE_DELAY);
    }

    private void hideTips() {
        tipsText.setVisibility(View.GONE);
    }

    /**
     * Rotates the container from 40 degrees to 0 and slides it from 28.5% of its width to the left
     * back to 0, both about its top-left corner, over 200 ms; clicks are disabled while the
     * animation runs.
     */
    private void expandRose() {
        expanded = true;

        ObjectAnimator rotation = ObjectAnimator.ofFloat(roseContainer, "rotation", 40, 0);
        ObjectAnimator translation = ObjectAnimator.ofFloat(roseContainer, "translationX",
                - roseContainer.getWidth() * 0.285f, 0);
        roseContainer.setPivotX(0);
        roseContainer.setPivotY(0);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translation);
        set.setDuration(ANIM_DURATION).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (roseContainer != null) {
                    roseContainer.setClickable(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (roseContainer != null) {
                    roseContainer.setClickable(false);
                }
            }
        });
        set.start();
    }

    /**
     * Reverse of expandRose, ending rotated 40 degrees and shifted left, with clicks re-enabled at
     * the end.
     */
    private void collapseRose() {
        expanded = false;

        ObjectAnimator rotation = ObjectAnimator.ofFloat(roseContainer, "rotation", 0, 40);
        ObjectAnimator translation = ObjectAnimator.ofFloat(roseContainer, "translationX",
                0, - roseContainer.getWidth() * 0.285f);
        roseContainer.setPivotX(0);
        roseContainer.setPivotY(0);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translation);
        set.setDuration(ANIM_DURATION).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (roseContainer != null) {
                    roseContainer.setClickable(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (roseContainer != null) {
                    roseContainer.setClickable(false);
                }
            }
        });
        set.start();
    }

    /**
     * Moves the red rose's centre to the view's centre, using integer halves of the view size; a
     * 1080 by 1920 view targets (540, 960). The start point sums the X and Y of each nested
     * container and of the rose, which assumes each view is positioned inside the previous one.
     * AnimatorSet.setDuration gives every child 500 ms, so the shrink from 5 to 4, delayed 460 ms,
     * ends near 960 ms, and the end listener fires only then.
     */
    private void playRoseFlyAnimation(final ReceiveAnimationListener listener) {
        float targetX = getWidth() / 2;
        float targetY = getHeight() / 2;

        float startX = roseLayout.getX() + roseContainer.getX()
                + roseFrame.getX() + redRose.getX() + redRose.getWidth() / 2;
        float startY = roseLayout.getY() + roseContainer.getY()
                + roseFrame.getY() + redRose.getY() + redRose.getHeight() / 2;

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(redRose, "scaleX", 1, 5);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(redRose, "scaleY", 1, 5);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(redRose, "scaleX", 5, 4);
        scaleX2.setStartDelay(460);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(redRose, "scaleY", 5, 4);
        scaleY2.setStartDelay(460);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(redRose, "translationX", 0, targetX - startX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(redRose, "translationY", 0, targetY - startY);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX1, scaleY1, scaleX2, scaleY2, translateX, translateY);
        set.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                playStarAnimation(listener);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (roseContainer != null) {
                    roseContainer.setClickable(false);
                }
            }
        });
        set.start();

        // The flower pot fades out in parallel with the flight and is restored by resetView.
        ObjectAnimator animator = ObjectAnimator.ofFloat(flowerPot, "alpha", 1, 0);
        animator.setDuration(500).start();
    }

    /**
     * Spins the star half a turn over 500 ms while its grow and fade start at 460 ms, then hides
     * it and starts the fly-out. If star is null, the chain stops here and the listener is not
     * called.
     */
    private void playStarAnimation(final ReceiveAnimationListener listener) {
        if (star != null) {
            star.setVisibility(VISIBLE);

            ObjectAnimator rotation = ObjectAnimator.ofFloat(star, "rotation", 0, 180);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 1, 2);
            scaleX.setStartDelay(460);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 1, 2);
            scaleY.setStartDelay(460);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(star, "alpha", 1, 0);
            alpha.setStartDelay(460);

            AnimatorSet starSet = new AnimatorSet();
            starSet.playTogether(rotation, scaleX, scaleY, alpha);
            starSet.setDuration(500).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (star != null) {
                        star.setVisibility(GONE);

                        playFlyOutAnimation(listener);
                    }
                }
            });
            starSet.start();
        }
    }

    /**
     * Moves the rose by half the view height plus half its height at the 4x scale left by the fly
     * animation, which carries it past the top or bottom edge. For example, view height 1920 and
     * rose height 60 give 960 + 120 = 1080 px.
     */
    private void playFlyOutAnimation(final ReceiveAnimationListener listener) {
        if (redRose != null) {
            float targetY = 0;
            if (socialMale) {
                targetY  = redRose.getTranslationY() - (getHeight() / 2 + redRose.getHeight() * 4 / 2);
            } else {
                targetY  = redRose.getTranslationY() + (getHeight() / 2 + redRose.getHeight() * 4 / 2);
            }
            ObjectAnimator translateY = ObjectAnimator.ofFloat(redRose, "translationY",
                    redRose.getTranslationY(), targetY);
            translateY.setDuration(300).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // onFinished runs before resetView, so the listener sees the view still
                    // visible with the rose moved away.
                    if (listener != null) {
                        listener.onFinished();
                    }

                    resetView();
                }
            });
            translateY.start();
        }
    }

    public interface ReceiveAnimationListener {
        void onFinished();
    }
}
