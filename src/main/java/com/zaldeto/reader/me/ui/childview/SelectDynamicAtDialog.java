/*
 * Shows a confirm-only dialog whose OK text view dismisses it and then runs the listener given to
 * setOkClickListener, if any.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class SelectDynamicAtDialog extends FullScreenDialog {

    private TextView okButton = null;
    private View.OnClickListener okClickListener = null;

    public SelectDynamicAtDialog(Context context) {
        super(context);

        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs; with no listener set, OK just closes the
                // dialog.
                SelectDynamicAtDialog.this.dismiss();
                if (null != okClickListener) {
                    okClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_dynamic_at;
    }

    /**
     * May be called any time before the OK click; passing null removes the callback.
     */
    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }
}
