/*
 * Shows an AlertDialog that explains which denied permissions the app needs, with a settings
 * button and a cancel button. Each public method first turns the permission array into one
 * readable list: known permissions map to string resources, storage, location and audio labels
 * appear once however many matching permissions are passed, and labels are joined with the
 * ideographic comma. The two methods differ only in the prompt resource and in whether the
 * settings button starts the settings screen itself. A null or empty array shows no dialog and
 * never touches the callback, and a null callback just skips the notification.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaldeto.reader.R;

public class PermissionDialogHelper {
    /**
     * Told which button closed the dialog: onGoSettings for the positive one, onCancel for the
     * negative one. Cancelling without a button, such as with back, calls neither, since no cancel
     * listener is set.
     */
    public interface PermissionCallback{
        void onGoSettings();
        void onCancel();
    }
    /**
     * The message lists the needed permissions, and the positive button opens the application
     * settings screen itself before notifying the callback.
     */
    public static void showPermissionDeniedDialog(final Activity activity, String[] permissions, final PermissionCallback callback) {
        if(permissions != null && permissions.length > 0) {
            StringBuilder message = new StringBuilder();
            for(int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Stays empty for unrecognized permissions and for a label already listed, so
                // those entries add nothing to the message.
                String msg = "";
                // The phone label is not checked against the message, so each READ_PHONE_STATE
                // entry adds it again.
                if(Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    msg = activity.getString(R.string.dialog_permission_apply_phone);
                } else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    // Example: [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE] finds the storage
                    // label already in the message on the second entry, so it is listed once.
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_storage)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_storage);
                    }
                } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_location)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_location);
                    }
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_record_audio)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_record_audio);
                    }
                }
                if(!TextUtils.isEmpty(msg)) {
                    // The separator goes only between labels. Example: storage then location gives
                    // the storage label, 、, then the location label.
                    if(message.length() > 0) {
                        message.append("、");
                    }
                    message.append(msg);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(activity.getString(R.string.dialog_permission_apply));
            // The joined list fills the prompt's format argument; if no permission was recognized,
            // it is an empty string.
            builder.setMessage(activity.getString(R.string.dialog_permission_apply_prompt, message.toString()));
            builder.setPositiveButton(activity.getString(R.string.dialog_permission_apply_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed first, then the settings screen starts, then the
                    // callback runs.
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    activity.startActivity(intent);
                    if(callback != null) {
                        callback.onGoSettings();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_permission_apply_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null) {
                        callback.onCancel();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Builds the list exactly as showPermissionDeniedDialog does, but uses the system prompt text,
     * and its positive button only dismisses and calls onGoSettings, leaving any navigation to the
     * callback.
     */
    public static void showSystemPermissionDeniedDialog(final Activity activity, String[] permissions, final PermissionCallback callback) {
        if(permissions != null && permissions.length > 0) {
            StringBuilder message = new StringBuilder();
            for(int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                String msg = "";
                if(Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    msg = activity.getString(R.string.dialog_permission_apply_phone);
                } else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_storage)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_storage);
                    }
                } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_location)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_location);
                    }
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    if(message.lastIndexOf(activity.getString(R.string.dialog_permission_apply_record_audio)) < 0) {
                        msg = activity.getString(R.string.dialog_permission_apply_record_audio);
                    }
                }
                if(!TextUtils.isEmpty(msg)) {
                    if(message.length() > 0) {
                        message.append("、");
                    }
                    message.append(msg);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(activity.getString(R.string.dialog_permission_apply));
            builder.setMessage(activity.getString(R.string.dialog_permission_apply_prompt_system, message.toString()));
            builder.setPositiveButton(activity.getString(R.string.dialog_permission_apply_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null) {
                        callback.onGoSettings();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_permission_apply_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(callback != null) {
                        callback.onCancel();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
