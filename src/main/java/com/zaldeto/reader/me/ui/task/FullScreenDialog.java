/*
 * Base for dialogs that use a translucent full-screen theme, inflate a layout chosen by the
 * subclass and size it to the default display's full pixel width and height, all inside the
 * constructor.
 */
package com.zaldeto.reader.me.ui.task;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaldeto.reader.R;

public abstract class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.fullscreentranscutestyle);

        onPreInflate(context);
        setupFullScreenLayout();
    }

    /**
     * Called from the base constructor before inflation, so it runs before any subclass field
     * initializer or constructor body; overrides must not rely on subclass fields.
     */
    protected void onPreInflate(Context context){

    }

    private void setupFullScreenLayout() {

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Also read during the base constructor, so it must not depend on subclass state.
     */
    protected abstract int getLayoutId();
}
