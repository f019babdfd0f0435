/*
 * Bottom-anchored progress panel for a scan-and-import run. The caller pushes status text through
 * setInfo and setLastInfo and wires the stop button through setStopListener. Nothing here
 * dismisses the dialog, so stopping and closing are up to that listener or the caller.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.reader.R;

/**
 * 扫描导入对话框
 */

public class ScanImportDialog extends Dialog {

    private TextView infoView;
    private TextView lastInfoView;
    private View stopButton;

    public ScanImportDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_scan);
        infoView = (TextView) findViewById(R.id.tv_import_info);
        lastInfoView = (TextView) findViewById(R.id.tv_import_last_info);
        // Hidden until the first setLastInfo call, and it stays visible after that.
        lastInfoView.setVisibility(View.GONE);
        stopButton = findViewById(R.id.btn_stop_scan);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }

    public void setLastInfo(String info) {
        lastInfoView.setVisibility(View.VISIBLE);
        lastInfoView.setText(info);
    }

    /**
     * The listener is attached directly to the button. A tap does not close the dialog unless the
     * listener does so.
     */
    public void setStopListener(View.OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

}
