/*
 * Shows a full-screen notice after a rose payment, with a count tip and a "never remind" checkbox.
 * Confirm stores the checkbox state in ReadConfig and closes the dialog. When the host is a
 * GenuineReadActivity, onPreInflate sets its read-mode lock to 1 and keeps the returned flag.
 * dismiss sets the lock back to 0 only when that flag is true, then clears the flag.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class PayByRoseDialog extends FullScreenDialog {

    private Activity activity;
    /**
     * Holds what setReadModeLock(1) returned. It decides whether dismiss must call
     * setReadModeLock(0).
     */
    private boolean roseDeducted;

    public PayByRoseDialog(Context context) {
        super(context);
        View confirmOK = findViewById(R.id.tv_ensure);
        confirmOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) findViewById(R.id.cb_never_remind);
                ReadConfig config = UserDataStore.getInstance().getReadConfig();
                // A checked box stores false, which turns the reminder off. An unchecked box keeps
                // it on.
                config.setRemindAfterPayByRose(!checkBox.isChecked());
                UserDataStore.getInstance().saveReadConfig(config);
                dismiss();
            }
        });
    }

    @Override
    public void onPreInflate(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // The flag is reset before the lock call, so a non-reader host always leaves it false.
        roseDeducted = false;
        if (activity != null && activity instanceof GenuineReadActivity) {
            roseDeducted = ((GenuineReadActivity) activity).setReadModeLock(1);
        }
    }

    /**
     * Formats the count into the tip string and writes it to tv_tip, replacing any earlier text.
     */
    public void setTipCount(int count) {
        TextView tipText = (TextView) findViewById(R.id.tv_tip);
        tipText.setText(getContext().getString(R.string.dialog_paybyrose_tip, count));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_paybyrose;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The flag is cleared after the release, so a second dismiss() does not call
        // setReadModeLock(0) again.
        if (activity != null && activity instanceof GenuineReadActivity && roseDeducted) {
            ((GenuineReadActivity) activity).setReadModeLock(0);
            roseDeducted = false;
        }
        super.dismiss();

    }
}
