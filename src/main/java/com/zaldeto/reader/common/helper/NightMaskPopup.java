/*
 * Dims the screen for night mode with a floating popup holding a full-size, half-transparent view
 * tinted with the night mask color. FloatingPopup calls back onShow and onHide, which show and
 * dismiss the popup.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldeto.baselib.widget.FloatingPopup;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;

/**
 * 遮罩类
 *
 */
public class NightMaskPopup implements FloatingPopup.PopupListener {
    private final FrameLayout container;
    private final FloatingPopup popup;


    private View maskView;
    private Context context = ZaldeToApplication.getInstance();

    public NightMaskPopup(){
        initMaskView();
        container = new FrameLayout(ZaldeToApplication.getInstance());


        container.addView(maskView);


        popup = new FloatingPopup(this, container);
        // Not focusable, so key input stays with the window beneath.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
    }

    private void initMaskView(){
       maskView = new View(ZaldeToApplication.getInstance());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        maskView.setLayoutParams(layoutParams);
        // Half alpha keeps the content beneath readable through the tint.
        maskView.setAlpha(0.5f);
        maskView.setBackgroundResource(R.color.night_mask);
    }

    @Override
    public void onShow() {
        popup.show();
    }

    @Override
    public void onHide() {
        popup.dismiss();
    }

    public View getMaskView() {
        return maskView;
    }
}
