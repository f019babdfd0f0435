/*
 * Shows a full-screen rose-gift prompt whose post and voice-post buttons open
 * PublishDynamicActivity or PublishVoiceDynamicActivity with extra_task_id 1, and each click is
 * reported through StatReporter. With a GenuineReadActivity host, onPreInflate takes a read-mode
 * lock and dismiss hands it back later on a Handler, so the lock outlives the window by
 * dismissDelay.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.activity.PublishDynamicActivity;
import com.zaldeto.reader.me.ui.activity.PublishVoiceDynamicActivity;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 送玫瑰弹出界面
 *
 */
public class PostGiftRoseInfoDialog extends FullScreenDialog {


    /**
     * Null unless the context is an Activity, and then no lock is taken or released.
     */
    private Activity activity;
    /**
     * Milliseconds before the lock is released: 10 by default, 1000 after either publish button.
     */
    private long dismissDelay = 10;
    private boolean readModeLocked;

    public PostGiftRoseInfoDialog(final Context context) {
        super(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same event as the cancel listener; dismiss alone does not fire OnCancelListener,
                // so one close is counted once.
                StatReporter.reportEventPair(context, "Click", "name", "cdialog3");
            }
        });

        findViewById(R.id.tv_btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishDynamicActivity.class);
                intent.putExtra("extra_task_id", 1);
                context.startActivity(intent);
                // Raised before dismiss so the delayed release waits about a second while the
                // publish screen starts.
                dismissDelay = 1000L;
                dismiss();
                StatReporter.reportEventPair(context, "Click", "name", "cdialog1");
            }
        });

        findViewById(R.id.tv_btn_post_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishVoiceDynamicActivity.class);
                intent.putExtra("extra_task_id", 1);
                context.startActivity(intent);
                dismissDelay = 1000L;
                dismiss();
                StatReporter.reportEventPair(context, "Click", "name", "cdialog2");
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                StatReporter.reportEventPair(context, "Click", "name", "cdialog3");
            }
        });

    }

    @Override
    public void onPreInflate(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null && activity instanceof GenuineReadActivity) {
            // setReadModeLock(1) returns whether the lock was taken; dismiss relies on that flag
            // to know it must give the lock back.
            readModeLocked = ((GenuineReadActivity) activity).setReadModeLock(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_post_gift_rose_info;
    }

    @Override
    public void dismiss() {

        // The release runs on the calling thread's looper; super.dismiss below closes the window
        // without waiting for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity instanceof GenuineReadActivity) {
                    // Unlocks with 0 if this dialog took the lock or the activity's own
                    // readModeLocked is set, then clears the local flag.
                    if (readModeLocked || ((GenuineReadActivity) activity).readModeLocked) {
                        ((GenuineReadActivity) activity).setReadModeLock(0);
                        readModeLocked = false;
                    }
                }

            }
        }, dismissDelay);

        super.dismiss();
    }
}
