/*
 * Holds shared easing curves, each drawn as a Path and wrapped by PathInterpolatorCompat, where x
 * is the input fraction and y the output. Every curve sits as a static final in its own nested
 * holder, so its Path is built and its interpolator created only when that holder class is first
 * used, and class initialization makes that happen once.
 */
package com.zaldeto.baselib.widget.materialprogressdrawable;

import android.graphics.Path;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 缓动函数
 */
class MaterialInterpolators {

    private MaterialInterpolators() {
    }

    public static class LinearInterpolatorHolder {
        /**
         * 线性插值器
         */
        public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    }

    public static class SwingHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            path.moveTo(0.0F, 0.0F);

            // Output stays 0 until input 0.2, then two cubic segments rise to (1,1).
            path.lineTo(0.2F, 0.0F);
            path.cubicTo(0.395833343f , 0.0f, 0.474845082f, 0.206797602f, 0.591666639f, 0.417082936f);
            path.cubicTo(0.715161f, 0.639379609f, 0.816250026f, 0.974556923f, 1.0f, 1.0f);
            // Edited paths must still run from (0,0) to (1,1) without x turning back, or
            // PathInterpolatorCompat rejects them.
            interpolator = PathInterpolatorCompat.create(path);
        }
    }

    public static class PulseHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            path.moveTo(0.0F, 0.0F);
            // Output holds at 0 until input 0.3665.
            path.lineTo(0.3665f, 0.0f);
            path.cubicTo(0.47252619f, 0.0624099076f, 0.615416110f, 0.5f, 0.68325f, 0.5f);
            path.cubicTo(0.75475061f, 0.5f, 0.757258332f, 0.81451011f, 1.0f, 1.0f);
            interpolator = PathInterpolatorCompat.create(path);
        }
    }

    public static class AnticipateHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            path.moveTo(0.0f, 0.0f);
            // Three joined cubics with no flat start; each begins where the last ended.
            path.cubicTo(0.0375f, 0.0f, 0.12876461f, 0.0895381f, 0.25f, 0.21855351f);
            path.cubicTo(0.32241032f, 0.2956106f, 0.43666667f, 0.41759142f, 0.48333332f, 0.48982617f);
            path.cubicTo(0.69f, 0.80972296f, 0.79333335f, 0.95001614f, 1.0f, 1.0f);
            interpolator = PathInterpolatorCompat.create(path);
        }
    }

    public static class SmoothStepHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            path.moveTo(0.0f, 0.0f);
            path.cubicTo(0.06834272f, 0.019925667f, 0.19220331f, 0.15855429f, 0.33333334f, 0.3492616f);
            path.cubicTo(0.38410434f, 0.41477913f, 0.5494579f, 0.6813603f, 0.6666667f, 0.68279964f);
            path.cubicTo(0.75258625f, 0.68179620f, 0.73725396f, 0.87889620f, 1.0f, 1.0f);
            interpolator = PathInterpolatorCompat.create(path);
        }
    }

    public static class EaseOutHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            // No moveTo is needed: a fresh Path begins at (0,0), so output holds 0 until input
            // 0.5, then eases up to 1.
            path.lineTo(0.5f, 0.0f);
            path.cubicTo(0.7f, 0.0f, 0.6f, 1.0f, 1.0f, 1.0f);
            interpolator = PathInterpolatorCompat.create(path);
        }
    }

    public static class EaseInHolder {
        private static final Path path = new Path();
        public static final Interpolator interpolator;

        static {
            // Starts from the implicit (0,0) and reaches 1 at input 0.5; the line then holds 1 to
            // the end.
            path.cubicTo(0.2f, 0.0f, 0.1f, 1.0f, 0.5f, 1.0f);
            path.lineTo(1.0f, 1.0f);
            interpolator = PathInterpolatorCompat.create(path);
        }
    }
}
