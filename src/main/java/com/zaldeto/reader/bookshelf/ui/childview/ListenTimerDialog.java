/*
 * Bottom sheet listing five sleep-timer choices for the listen dialog that created it. The
 * adapter's selected row starts from the controller's current timer option, and the parent reads
 * it through getSelectedPosition(). Picking a row pauses playing speech and resumes it with an end
 * time computed for that row. It then asks the parent to refresh its countdown and closes. Showing
 * and closing slide the sheet in and out, and the real dismiss waits until the exit animation
 * ends.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.ListenTimerAdapter;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * <功能描述>听书定时弹窗
 *
 */
public class ListenTimerDialog extends Dialog implements View.OnClickListener, VerticalRecyclerView.OnItemClickListener {

    private Context context;
    private final UserDataStore readSettings;
    private BaseReadActivity readActivity;
    private ListenController ttsManager;

    private View rootView;
    private LinearLayout bottomLayout;
    private VerticalRecyclerView recyclerView;

    /**
     * Parent notified after each choice; when null, only the refresh is skipped.
     */
    private final ListenBookDialog listenBookDialog;

    /**
     * A row index is used directly as the ListenController timer option, so the order of these
     * strings must match computeTimerEnd.
     */
    private final List<String> timerItems = new ArrayList<>();

    private ListenTimerAdapter adapter;

    /**
     * The adapter is built before setContentView(0) so initView can attach it; the 0 is ignored.
     */
    public ListenTimerDialog(BaseReadActivity readActivity, ListenBookDialog listenBookDialog) {
        super(readActivity, R.style.ListenBookDialogStyle);

        // 全屏状态下隐藏状态栏
        if (getWindow() != null) {
            if (UserDataStore.getInstance().getReadConfig().isFullscreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        context = ZaldeToApplication.getAppContext();

        this.readActivity = readActivity;
        readSettings = UserDataStore.getInstance();
        ttsManager = ListenController.getInstance();

        this.listenBookDialog = listenBookDialog;

        timerItems.add(context.getString(R.string.listen_timer_item0));
        timerItems.add(context.getString(R.string.listen_timer_item1));
        timerItems.add(context.getString(R.string.listen_timer_item2));
        timerItems.add(context.getString(R.string.listen_timer_item3));
        timerItems.add(context.getString(R.string.listen_timer_item4));

        adapter = new ListenTimerAdapter(context, timerItems);
        adapter.setSelectedIndex(ttsManager.getTimerOption());

        setCanceledOnTouchOutside(true);
        setContentView(0);
    }

    /**
     * Every overload ignores its argument and builds the fixed timer layout.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initView();
    }

    public void initView() {
        rootView = View.inflate(readActivity, R.layout.dialog_listen_timer, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);

        recyclerView = (VerticalRecyclerView) rootView.findViewById(R.id.rv_timer_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        // Calls super because the overridden setContentView would call initView again and recurse.
        super.setContentView(rootView);
    }

    /**
     * Example: choosing row 2 while speech plays pauses it, then resumes with computeTimerEnd(2)
     * as the end and 2 as the option. When nothing is playing or paused, only the selection
     * changes, and the parent uses it on the next start.
     */
    @Override
    public void onItemClick(View view, int position) {
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // 重置计时
        if (ttsManager.isActive()) {
            ttsManager.pause();
        }
        if (ttsManager.isPaused()) {
            ttsManager.resumeWithTimer(ListenController.computeTimerEnd(position), position);
        }
        // 通知听书窗口状态更新
        if (listenBookDialog != null) {
            listenBookDialog.refresh();
        }
        dismiss();
    }

    /**
     * The selected adapter row, which is also the timer option passed to the controller.
     */
    public int getSelectedPosition() {
        return adapter.getSelectedIndex();
    }

    @Override
    public void show() {
        // Turned back on because dismiss() clears it.
        rootView.setClickable(true);
        super.show();
        if (rootView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            rootView.startAnimation(animation);
        }
    }

    /**
     * The real dismiss runs after the exit animation, and only if the dialog is still showing and
     * the activity is not finishing.
     */
    @Override
    public void dismiss() {
        rootView.setClickable(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (rootView != null) {
            rootView.startAnimation(animation);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && readActivity != null && !readActivity.isFinishing()) {
                    ListenTimerDialog.super.dismiss();
                }
            }
        }, animation.getDuration());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            dismiss();
        }
    }
}
