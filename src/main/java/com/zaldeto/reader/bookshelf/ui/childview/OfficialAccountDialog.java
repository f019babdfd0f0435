/*
 * Full-screen dialog showing the official-account layout, closed by any tap that reaches its root
 * view.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 公众号弹窗
 *
 */
public class OfficialAccountDialog extends FullScreenDialog {

    public OfficialAccountDialog(Context context) {
        super(context);
        // This lookup depends on the superclass constructor having set the content from
        // getLayoutId().
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_official_account;
    }
}
