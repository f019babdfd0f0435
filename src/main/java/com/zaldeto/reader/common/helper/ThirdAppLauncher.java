package com.zaldeto.reader.common.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;

/**
 * Opens another app for the web pages' openThirdApp bridge call: a QQ chat, a QQ group card or
 * the mail composer. Returns false when the id is empty or no app takes the link.
 */
public class ThirdAppLauncher {

    private static final String TAG = "ThirdAppLauncher";

    public static boolean openQq(Context context, String qq) {
        return open(context, qq, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq, Intent.ACTION_VIEW);
    }

    public static boolean openQqGroup(Context context, String group) {
        return open(context, group, "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&uin="
                + group, Intent.ACTION_VIEW);
    }

    public static boolean openEmail(Context context, String address) {
        return open(context, address, "mailto:" + address, Intent.ACTION_SENDTO);
    }

    private static boolean open(Context context, String id, String uri, String action) {
        if (context == null || TextUtils.isEmpty(id)) {
            return false;
        }
        Intent intent = new Intent(action, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.error(TAG, "no app for " + uri);
            return false;
        }
    }
}
