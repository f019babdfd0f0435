/*
 * Shows short text messages through one shared Toast that uses a custom layout. Each showToast
 * variant posts its work to the main looper, so it can be called from any thread. Inside the
 * posted task, getToast creates the shared instance if it is missing, then the text and duration
 * are set and the toast is shown. cancelToast hides the current toast, and resetToast drops it so
 * the next call builds a new one.
 */
package com.zaldeto.baselib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;

public class ToastUtils {
    private static Toast toast = null;

    public static Toast getToast(Context context) {
        if (context == null) {
            // A null context falls back to the application context. The Toast is built with the
            // application context of the first context given and kept until resetToast.
            context = BaseApplication.getAppContext();
        }

        if (toast == null) {
            context = context.getApplicationContext();
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            toast = new Toast(context);
            toast.setView(view);
        }
        return toast;
    }

    @SuppressLint("InflateParams")
    public static void showToast(final Context context,final String text) {
        // Null or empty text returns before anything is posted. The resource-id variants have no
        // such check.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The return value is ignored. The call matters only because it fills the static
                // toast field that the next line reads.
                getToast(context);
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showToast(final Context context,final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getToast(context);
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showToast(final Context context, final int resId,final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getToast(context);
                toast.setText(resId);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void resetToast(){
        toast = null;
    }
}
