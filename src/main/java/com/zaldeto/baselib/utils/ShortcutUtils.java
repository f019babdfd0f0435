/*
 * Adds a home screen shortcut for an intent, and checks for one by label. Launchers that accept
 * pin requests get one through ShortcutManagerCompat. Other launchers get an install-shortcut
 * broadcast, and only that path passes on the duplicate flag. The lookup reads pinned shortcuts
 * from API 26 on and answers false below that.
 */
package com.zaldeto.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home screen shortcuts: pinned through the launcher where it supports pinning, through the
 * install-shortcut broadcast on older launchers.
 */
public class ShortcutUtils {
    /**
     * Read by launchers that take the broadcast path; createShortcut sets the name, icon, target
     * intent and duplicate extras that go with it.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** Whether a pinned shortcut with this name is known; older launchers can't be asked. */
    public static boolean hasShortcut(Context context, String name, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                    // Matching is by short label alone, so a shortcut with the same label but
                    // another target also counts.
                    if (name.contentEquals(info.getShortLabel())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void createShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        // A pinned shortcut's intent must carry an action, so one without gets ACTION_MAIN; this
        // changes the caller's intent object itself.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The name is also the shortcut id, so calls with the same name refer to the same
            // shortcut.
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(IconCompat.createWithBitmap(icon))
                    .setIntent(intent)
                    .build();
            // No callback intent is passed, so the caller is not told whether the user accepted
            // the pin.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra("duplicate", duplicate);
            context.sendBroadcast(install);
        }
    }
}
