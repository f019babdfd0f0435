/*
 * Builds a long-duration toast anchored to the bottom of the screen, with a custom layout whose
 * message text spans the full screen width. A custom window animation is set by reflecting into
 * the toast's private mTN object and its mParams layout params. If either field cannot be read,
 * the exception is caught and the toast keeps its default animation.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.reader.R;

import java.lang.reflect.Field;

public class BottomToast extends Toast {

    public BottomToast(Context context) {
        super(context);
    }

    /**
     * Returns a plain Toast that has not been shown yet; the caller must call show().
     */
    public static Toast makeBottomToast(Context context, String msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View view = inflater.inflate(R.layout.toast_bottom_task, null);
        toast.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        int screenWidth = wmManager.getDefaultDisplay().getWidth();
        // Sizing the message view to the full screen width makes the row span edge to edge
        // whatever the text length.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(msg);

        try {
            Object mTN = getPrivateField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getPrivateField(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.AnimBottom;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

    /**
     * Reads a field declared directly on target's runtime class, bypassing access modifiers. A
     * field inherited from a superclass is not found and raises NoSuchFieldException.
     */
    private static Object getPrivateField(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Object result = null;
        Class<?> targetClass = target.getClass();
        Field targetField = targetClass.getDeclaredField(fieldName);
        if (targetField != null) {
            targetField.setAccessible(true);
            result = targetField.get(target);
        }
        return result;
    }
}
