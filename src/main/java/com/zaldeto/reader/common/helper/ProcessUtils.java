/*
 * Tells whether the calling process is the app's main process and looks up its name, both by
 * matching android.os.Process.myPid() against the system's list of running app processes.
 */
package com.zaldeto.reader.common.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // Without a process list the main process can't be confirmed, so the answer is false.
        if (infos == null || infos.size() == 0) {
            return false;
        }

        String processName = context.getPackageName();
        int currentPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // The main process is the one with this pid whose name equals the package name; other
            // processes of the app have different names.
            if (info.pid == currentPid && processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        int currentPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == currentPid) {
                    processName = process.processName;
                    break;
                }
            }
        }
        // null when there is no context, no manager, or no entry with this pid.
        return processName;
    }
}
