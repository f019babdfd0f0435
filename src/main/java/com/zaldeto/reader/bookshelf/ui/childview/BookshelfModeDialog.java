/*
 * Lets the user choose between a list and a grid layout for the bookshelf. Each time the dialog is
 * shown it reads the saved preference and highlights the matching option. Tapping an option only
 * changes the pending choice held in isListMode. The confirm button alone writes that choice to
 * AppConfigStore, reports a click event and closes the dialog, while the close button discards the
 * choice.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class BookshelfModeDialog extends FullScreenDialog implements View.OnClickListener {

    private View listModeView;
    private View listModeCheck;
    private View gridModeView;
    private View gridModeCheck;

    /**
     * Pending choice between show() and confirm; the initial true is replaced from the stored
     * preference on every show(), so the default never reaches storage unless the config itself
     * reports list mode.
     */
    private boolean isListMode = true;

    public BookshelfModeDialog(Context context) {
        super(context);

        // These lookups need the content view to be in place once super(context) returns; a null
        // result here would fail on the setOnClickListener calls below.
        listModeView = findViewById(R.id.iv_list_mode);
        listModeCheck = findViewById(R.id.iv_list_mode_check);
        gridModeView = findViewById(R.id.iv_grid_mode);
        gridModeCheck = findViewById(R.id.iv_gird_mode_check);

        listModeView.setOnClickListener(this);
        gridModeView.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_select_btn).setOnClickListener(this);

        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style_p);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_bookshelf_mode;
    }

    @Override
    public void show() {
        super.show();

        // The pending choice is re-read from config on each show, so an option tapped earlier but
        // never confirmed does not survive a close-and-reopen.
        isListMode = AppConfigStore.getInstance().isBookshelfList();
        if (isListMode) {
            listModeView.setSelected(true);
            listModeCheck.setVisibility(View.VISIBLE);

            gridModeView.setSelected(false);
            gridModeCheck.setVisibility(View.GONE);
        } else {
            listModeView.setSelected(false);
            listModeCheck.setVisibility(View.GONE);

            gridModeView.setSelected(true);
            gridModeCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both option branches keep the same invariant: exactly one option is selected and
            // only its check mark is visible.
            case R.id.iv_list_mode:
                listModeView.setSelected(true);
                listModeCheck.setVisibility(View.VISIBLE);
                gridModeView.setSelected(false);
                gridModeCheck.setVisibility(View.GONE);
                isListMode = true;
                break;
            case R.id.iv_grid_mode:
                listModeView.setSelected(false);
                listModeCheck.setVisibility(View.GONE);
                gridModeView.setSelected(true);
                gridModeCheck.setVisibility(View.VISIBLE);
                isListMode = false;
                break;
            case R.id.tv_select_btn:
                // The only place the preference is saved; the event value is "bookshelf14" for
                // list and "bookshelf15" for grid.
                AppConfigStore.getInstance().setBookshelfList(isListMode);
                StatReporter.reportEventPair(getContext(), "Click", "name",
                        isListMode ? "bookshelf14" : "bookshelf15");
                dismiss();
                break;
            // Closing leaves the stored preference untouched, whatever option was tapped.
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
