/*
 * Relaunches the app's splash screen unless the main activity is known to be running.
 * isMainActivityRunning first trusts a static flag, then scans the running tasks for one whose
 * base activity has the main activity's class name, and caches a positive result;
 * setMainActivityRunning lets callers set or clear that flag.
 */
package com.zaldeto.reader.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.ui.activity.SplashActivity;

import java.util.List;

public class AppLauncher {
  /**
   * Once true, isMainActivityRunning returns true without asking the system until
   * setMainActivityRunning(false) clears it.
   */
  private static boolean mainActivityRunning = false;

  public static void restartToSplash() {
    Context context = ZaldeToApplication.getInstance();
    if (context == null || isMainActivityRunning()) {
      return;
    }

    Intent intent = new Intent(context, SplashActivity.class);
    // NEW_TASK is needed because an application context, not an activity, starts it; MAIN plus
    // LAUNCHER makes it look like a launcher tap.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);

    context.startActivity(intent);
  }

  public static boolean isMainActivityRunning() {

    if (mainActivityRunning) {
      return true;
    }

    Context context = ZaldeToApplication.getInstance();
    if (context == null) {
      return false;
    }

    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
    final String myPackage = context.getPackageName();
    for (final ActivityManager.RunningAppProcessInfo proc : procInfos) {
      // Tasks are only inspected once a process named after the package is found; otherwise the
      // answer is false.
      if (myPackage.equals(proc.processName)) {
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (taskInfos != null) {
          for (int i = 0; i < taskInfos.size(); i++) {
            if ("com.zaldeto.reader.common.MainActivity".equals(taskInfos.get(i).baseActivity.getClassName())) {
              mainActivityRunning = true;
              return true;
            }
          }
        }
        return false;
      }
    }
    return false;
  }

  public static void setMainActivityRunning(boolean isRunning) {
    mainActivityRunning = isRunning;
  }
}
