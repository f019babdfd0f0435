/*
 * Bottom dialog for picking the page-turn mode, which is kept as an int code in the shared read
 * config. The constructor reads that config and then calls setContentView, whose overrides all
 * build the layout through initContent and mark the active mode's check icon. Choosing a mode
 * writes it to the config, saves it, asks the activity's view manager to apply it and closes the
 * dialog. show and dismiss play slide-in and slide-out animations, and the real close is delayed
 * by the length of the slide-out animation.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;

public class TurnModeDialog extends Dialog implements View.OnClickListener {

    private BaseReadActivity activity;
    private final ReadConfig readConfig;
    private UserDataStore configManager;

    private Context context;
    private View contentView;

    public TurnModeDialog(BaseReadActivity activity) {
        super(activity, R.style.ListenBookDialogStyle);

        // Copies the reader's fullscreen setting onto this dialog's window.
        if (getWindow() != null && UserDataStore.getInstance().getReadConfig().isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Application context, used only to load the show and dismiss animations.
        context = ZaldeToApplication.getContext();
        this.activity = activity;
        this.configManager = UserDataStore.getInstance();
        readConfig = configManager.getReadConfig();
        setCanceledOnTouchOutside(true);

        // The overrides ignore the argument and call initContent, which reads activity and
        // readConfig, so this call must stay after those are assigned.
        setContentView(0);
    }

    @Override
    public void setContentView(int layoutResID) {
        initContent();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initContent();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initContent();
    }


    public void initContent() {
        contentView = View.inflate(activity, R.layout.dialog_turnmode_setting, null);

        // Tapping the background dismisses the dialog; each option row has its own listener below.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Marks the current mode by its code: 5 cover, 1 simulation, 3 translation, 2 up-down, 4
        // fade-in; any other code marks none.
        if (readConfig.getTurnPageMode() == 5) {
            contentView.findViewById(R.id.iv_cover_selected).setVisibility(View.VISIBLE);
        } else if (readConfig.getTurnPageMode() == 1) {
            contentView.findViewById(R.id.iv_simulation_selected).setVisibility(View.VISIBLE);
        } else if(readConfig.getTurnPageMode() == 3){
            contentView.findViewById(R.id.iv_translation_selected).setVisibility(View.VISIBLE);
        } else if(readConfig.getTurnPageMode() == 2){
            contentView.findViewById(R.id.iv_updown_selected).setVisibility(View.VISIBLE);
        } else if(readConfig.getTurnPageMode() == 4){
            contentView.findViewById(R.id.iv_fadein_selected).setVisibility(View.VISIBLE);
        }

        contentView.findViewById(R.id.rl_cover).setOnClickListener(this);
        contentView.findViewById(R.id.rl_simulation).setOnClickListener(this);
        contentView.findViewById(R.id.rl_translation).setOnClickListener(this);
        contentView.findViewById(R.id.rl_updown).setOnClickListener(this);
        contentView.findViewById(R.id.rl_fadein).setOnClickListener(this);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);

        super.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_cover) {
            applyTurnPageMode(5);
        } else if(v.getId() == R.id.rl_simulation) {
            // Simulation and up-down are applied only when not already active, so tapping the
            // active one leaves the dialog open; the other three always re-apply and close.
            if (readConfig.getTurnPageMode() != 1) {
                applyTurnPageMode(1);
            }
        }
        else if(v.getId() == R.id.rl_translation){
            applyTurnPageMode(3);
        }
        else if(v.getId() == R.id.rl_updown) {
            if (readConfig.getTurnPageMode() != 2) {
                applyTurnPageMode(2);
            }
        }
        else if(v.getId() == R.id.rl_fadein) {
            applyTurnPageMode(4);
        }
        else if(v.getId() == R.id.iv_back){
            dismiss();
        }
    }

    private void applyTurnPageMode(int turnPageMode) {
        readConfig.setTurnPageMode(turnPageMode);
        configManager.saveReadConfig(readConfig);
        activity.viewManager.applyTurnPageMode();
        dismiss();
    }

    @Override
    public void show() {
        // Turns background taps back on, since dismiss turned them off.
        contentView.setClickable(true);
        super.show();

        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            contentView.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        // Turns off the background click listener so taps during the exit animation can't start a
        // second dismiss.
        contentView.setClickable(false);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (contentView != null) {
            contentView.startAnimation(animation);
        }

        // The real close waits for the exit animation's duration, on the calling thread's Looper,
        // and happens only if the dialog is still showing and the activity isn't finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }

                if (activity != null && !activity.isFinishing()) {
                    superDismiss();
                }
            }
        }, animation.getDuration());
    }

    /**
     * Calls Dialog.dismiss directly, skipping the animated override, so the delayed close doesn't
     * start another animation and timer.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
