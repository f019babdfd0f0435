/*
 * Presents a full-screen task dialog with two ways to post: a text post and a voice post. Each
 * opens its own publish screen with the same task id, closes the dialog and reports a distinct
 * click event. A close button dismisses the dialog. Cancelling the dialog reports a leave event.
 * The constructor also fills a hint line with a random number and colors its first characters red.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.activity.PublishDynamicActivity;
import com.zaldeto.reader.me.ui.activity.PublishVoiceDynamicActivity;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 描述：女生活动页-娱乐补贴-完成任务
 *
 */
public class CompensateRoseTaskDialog extends FullScreenDialog {
    public CompensateRoseTaskDialog(final Context context) {
        super(context);
        findViewById(R.id.iv_close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_btn_post).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布笔友圈
                Intent i = new Intent(context, PublishDynamicActivity.class);
                // The publish screen receives task id 2 under extra_task_id. The voice button
                // passes the same value.
                i.putExtra("extra_task_id", 2);
                context.startActivity(i);
                // The activity is started before the dialog closes, so the launch uses the
                // constructor's context rather than the dialog.
                dismiss();
                StatReporter.reportEventPair(context,
                        "Click",
                        "name",
                        "cdialog7");
            }
        });
        findViewById(R.id.tv_btn_post_voice).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布笔友圈
                Intent i = new Intent(context, PublishVoiceDynamicActivity.class);
                i.putExtra("extra_task_id", 2);
                context.startActivity(i);
                dismiss();
                StatReporter.reportEventPair(context,
                        "Click",
                        "name",
                        "cdialog8");
            }
        });

        // Android calls OnCancelListener only when the dialog is cancelled, for example by back or
        // an outside tap. The dismiss() calls in the buttons do not trigger it, so this leave
        // event stays separate from the two post clicks.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatReporter.reportEventPair(context,
                        "Click",
                        "name",
                        "cdialog9");// 离开此页面
            }
        });

        TextView text = (TextView) findViewById(R.id.tv_hint);
        // A new random value from CompareUtils.randomInt(200, 999) is formatted into the hint each
        // time a dialog is built.
        String s = getContext().getString(R.string.dialog_girl_compensate_hint, CompareUtils.randomInt(200, 999));
        SpannableString ss = new SpannableString(s);
        int color = getContext().getResources().getColor(R.color.red_FFED3426);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span always covers characters 0 to 2 of the formatted string, whatever the string
        // resource puts there. setSpan throws IndexOutOfBoundsException if the formatted text is
        // shorter than three characters.
        ss.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setText(ss);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_girl_compensate_rose_task;
    }
}
