/*
 * Full-screen dialog confirming a redeemed code, with a message formatted from the number of days
 * granted and two ways to close it. When opened over the genuine reader it asks the activity to
 * lock page turning and records whether the lock was taken. dismiss releases the lock only in that
 * case.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 兑换码兑换成功弹窗
 *
 */
public class RedeemSucceedDialog extends FullScreenDialog {

    private Activity activity;
    /**
     * True only when this dialog set the read-mode lock, so dismiss never clears a lock it did not
     * take.
     */
    private boolean lockedByDialog;

    public RedeemSucceedDialog(Context context, int dueDays) {
        super(context);
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_msg);
        // dueDays fills the format string's placeholder; the text is set once, in the constructor.
        title.setText(getContext().getString(R.string.discover_redeemcode_succeed_msg_format, dueDays));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login_succeed;
    }


    /**
     * Keeps the activity when the context is one and resets lockedByDialog first, so a value from
     * an earlier showing never carries over.
     */
    @Override
    public void onPreInflate(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        lockedByDialog = false;
        if (activity != null && activity instanceof GenuineReadActivity) {
            // 生效打开对话框禁止翻页
            lockedByDialog = ((GenuineReadActivity) activity).setReadModeLock(1);
        }
    }

    @Override
    public void dismiss() {
        if (activity != null && activity instanceof GenuineReadActivity) {
            if (lockedByDialog) {
                // 解除对话框打开使用禁用翻页状态
                ((GenuineReadActivity) activity).setReadModeLock(0);
                // Cleared so a second dismiss does not release the lock again.
                lockedByDialog = false;
            }
        }
        super.dismiss();
    }
}
