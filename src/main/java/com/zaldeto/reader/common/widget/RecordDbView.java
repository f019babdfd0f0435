/*
 * Shows recent decibel readings as six bars on each side of the view, mirrored left and right.
 * start() launches a thread that asks the DbLevelListener for a reading every 100 ms, keeps the
 * six latest in samples and posts an invalidate to the UI thread; draw maps each reading to a bar
 * height. stop() sets paused, which ends that loop, and refills samples with zeros so the bars
 * drop to their minimum.
 */
package com.zaldeto.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;

import java.util.LinkedList;

public class RecordDbView extends View {
    private DbLevelListener dbListener;
    private Paint paint = new Paint();
    /**
     * Newest reading first, oldest last; the sampler thread and draw both lock on this list.
     */
    private LinkedList<Double> samples = new LinkedList<>();

    //波动的数量
    private static final int SAMPLE_COUNT = 6;

    //db最小为70，最大为92
    private static final int MIN_DB = 70;
    private static final int MAX_DB = 92;
    private static final int UNUSED_DB = 100;

    //间隔
    private int barSpacing = 1;
    //最短高度
    private int minBarHeight = 4;
    //最长高度
    private int maxBarHeight = 18;

    private boolean paused = true;

    private int sampleIndex = 0;

    /**
     * Only the thread stored here keeps looping; a new start() overwrites it, so a thread from an
     * earlier start() leaves its loop on its next check.
     */
    private volatile Thread samplerThread;

    private final Context context;

    public RecordDbView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecordDbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RecordDbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setDbListener(DbLevelListener dbListener) {
        this.dbListener = dbListener;
    }

    private void initView() {
        //填充样品数据
        fillSamples();

        barSpacing = DeviceUtils4.dipToPx(context, 3);
        minBarHeight = DeviceUtils4.dipToPx(context, 4);
        maxBarHeight = DeviceUtils4.dipToPx(context, 12);
        paint.setColor(ContextCompat.getColor(context, R.color.yellow_FFA313));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceUtils4.dipToPx(context, 3));
    }

    private void fillSamples() {
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            samples.add(0.0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int midY = getHeight() / 2;
        //居中位置由半个笔宽偏移
        int offset = (int) Math.ceil(paint.getStrokeWidth() / 2);
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            Double db;
            try {
                // The sampler thread changes samples from another thread, so reads hold its lock. A short
                // list or a failed read draws as 0, which gives the minimum bar. Index size-1-i
                // puts the oldest sample at the edges and the newest nearest the center.
                synchronized (samples) {
                    if (samples.size() > i) {
                        db = samples.get(samples.size() - 1 - i);
                    } else {
                        db = 0.0;
                    }
                }
            } catch (Exception e) {
                db = 0.0;
            }
            int barHeight;
            if (db < MIN_DB) {
                barHeight = minBarHeight;
            } else if (db > MAX_DB) {
                barHeight = maxBarHeight;
            } else {
                // Linear between the limits: with bars of 8px to 24px, 81 dB gives 11/22 of 16
                // plus 8 = 16px.
                barHeight = (int) ((db - MIN_DB) / (double) (MAX_DB - MIN_DB) * (maxBarHeight - minBarHeight) + minBarHeight);
            }

            // Each bar is drawn twice, at offset from the left edge and at the same distance from
            // the right.
            canvas.drawLine(offset, midY - barHeight / 2, offset, midY + barHeight / 2, paint);
            canvas.drawLine(getWidth() - offset, midY - barHeight / 2, getWidth() - offset, midY + barHeight / 2, paint);

            // Steps one stroke width plus the spacing inward for the next pair.
            offset += (paint.getStrokeWidth() + barSpacing);
        }
    }

    public void start() {
        // paused is cleared before the thread starts so the new loop's first check passes.
        paused = false;
        samplerThread = new Thread(sampler);
        samplerThread.start();
    }

    public void stop() {
        paused = true;
        synchronized (samples) {
            samples.clear();

            //填充样品数据
            fillSamples();
        }
    }

    private Runnable sampler = new Runnable() {
        @Override
        public void run() {
            // The loop also ends when no listener is set; readDecibel runs on this background
            // thread.
            while (!paused && dbListener != null && Thread.currentThread() == samplerThread) {
                double db = dbListener.readDecibel();
                synchronized (samples) {
                    // paused is rechecked under the lock so that, once stop() is seen, a reading
                    // already taken is dropped rather than added to the list stop() just reset.
                    if (!paused) {
                        samples.push(db);
                    }
                    // push adds at the front, so pollLast removes the oldest until six remain.
                    while (!paused && samples.size() > SAMPLE_COUNT) {
                        samples.pollLast();
                    }
                }

                // invalidate is posted to run on the UI thread instead of being called from this
                // thread.
                RecordDbView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        //通知刷新
                        RecordDbView.this.invalidate();
                    }
                });

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    //不用处理
                }
            }
        }
    };

    public interface DbLevelListener {
        double readDecibel();
    }
}
