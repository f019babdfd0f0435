/*
 * Static helpers over Android's PackageManager and ActivityManager. They turn an implicit service
 * intent into an explicit one, find or check running services by class and package, and read this
 * app's manifest meta-data. They also pick a random integer in a closed range and identify the
 * current process by name. The process name is cached in a static field after the first successful
 * lookup.
 */
package com.qihoo.pushsdk.g;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AndroidUtils
{
  private static final String TAG = "AndroidUtils";
  private static String cachedProcessName = null;

  /**
   * Walks the installed packages, pinning the given intent to each package in turn and querying
   * its services. The first package where exactly one service matches yields a copy of the intent
   * with that component set; otherwise the result is null.
   */
  public static Intent toExplicitIntent(Context context, Intent intent)
  {
    PackageManager packageManager = context.getPackageManager();
    List installedPackages = packageManager.getInstalledPackages(0);
    // Only writes each running service to the log; the result does not depend on it.
    logRunningServices(context);
    Iterator packageIterator = installedPackages.iterator();
    List resolveInfos;
    while (packageIterator.hasNext())
    {
      PackageInfo packageInfo = (PackageInfo)packageIterator.next();
      if ((packageInfo != null) && (!TextUtils.isEmpty(packageInfo.packageName)))
        intent.setPackage(packageInfo.packageName);
      resolveInfos = packageManager.queryIntentServices(intent, 0);
      // Zero matches and several matches both move on to the next package.
      if ((resolveInfos != null) && (resolveInfos.size() == 1))
      {
        ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(0);
        String packageName = resolveInfo.serviceInfo.packageName;
        String serviceName = resolveInfo.serviceInfo.name;
        ComponentName componentName = new ComponentName(packageName, serviceName);
        // The copy keeps the intent's action, data and extras, and the component set on it makes
        // it explicit.
        Intent explicitIntent = new Intent(intent);
        explicitIntent.setComponent(componentName);
        return explicitIntent;
      }
    }
    return null;
  }

  /**
   * Logs a label for each running process, treating the process name as a package name; names with
   * no matching package are logged as errors.
   */
  private static void logRunningProcesses(Context context) {
    ActivityManager am = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager pm = context.getPackageManager();

    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo proInfo : procInfos) {

      try {
        ApplicationInfo ai = pm.getApplicationInfo(proInfo.processName,
            PackageManager.GET_META_DATA);

        String appName = pm.getApplicationLabel(ai).toString();

        LogUtils.d(TAG, "running proccess appName:" + appName);
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {

        LogUtils.e(TAG,
            "Application info not found for process : "
                + proInfo.processName, nameNotFoundException);
      }
    }

  }

  /**
   * logs the running services<br/>
   */
  private static void logRunningServices(Context context) {

    ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);

    // Integer.MAX_VALUE asks for every running service the system will report.
    List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
        .getRunningServices(Integer.MAX_VALUE);

    for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
      LogUtils.d(TAG,
          "running  service:" + serviceInfo.service.getClassName()
              + " servPackageName:"
              + serviceInfo.service.getPackageName());
    }

  }

  /**
   * 获取服务的包名<br/>
   * 
   * @param context
   *          上下文
   * @param serviceName
   *          服务className
   */
  public static String getServicePackageName(Context context,
      String serviceName) {

    ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
        .getRunningServices(Integer.MAX_VALUE);
    String className;
    String servPackageName = "";
    // Returns the package of the first running service whose class name equals serviceName
    // exactly, or an empty string if none does; services with an empty class name are skipped.
    for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
      className = serviceInfo.service.getClassName();
      servPackageName = serviceInfo.service.getPackageName();

      if (!StringUtils.isEmpty(className)) {
        if (className.equals(serviceName)) {
          LogUtils.d(
              TAG,
              "running  service:" + className
                  + " servPackageName:" + servPackageName);
          return servPackageName;
        }
      }
    }
    return "";
  }

  /**
   * 检查服务是否正在运行
   * 
   * @param servicesName
   *          服务className
   * @return true 服务正在运行
   */
  public static boolean isServiceRunning(Context context,
      String servicesName, String packageName) {
    ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
        .getRunningServices(Integer.MAX_VALUE);
    boolean isRunning = false;
    String className;
    String servPackageName;
    for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
      className = serviceInfo.service.getClassName();
      servPackageName = serviceInfo.service.getPackageName();
      // Class name and package must both match exactly. The loop keeps going after a hit, so the
      // result is true if any entry matches.
      if (!StringUtils.isEmpty(className)) {
        if (className.equals(servicesName)

            && servPackageName.equals(packageName)) {

          LogUtils.d(TAG, "running  service:" + className
              + " servPackageName:" + servPackageName);
          isRunning = true;
        }
      }
    }
    return isRunning;
  }

  /**
   * 获取应用某节点的元数据<br/>
   * 
   * @param context
   *          上下文<br/>
   * @param metaName
   *          节点名<br/>
   */
  public static String getMetaData(Context context, String metaName) {
    String value = "";
    try {
      ApplicationInfo ai = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      if (ai != null) {
        try {
          // A missing meta-data bundle or key throws here; the exception is logged and the value
          // stays empty. Any other value is turned into text by toString, so an integer 5 gives
          // "5".
          value += ai.metaData.get(metaName).toString();
        } catch (Exception ex) {

          LogUtils.e(TAG, ex.toString(), ex);
        }
      }
    } catch (Exception ex) {

      LogUtils.e(TAG, ex.toString(), ex);
    }
    LogUtils.d(TAG, "meta " + metaName + ": " + value);
    return value;
  }

  /**
   * 获取随机间隔<br>
   * [secondMin,secondMax] 随即时间间隔
   */
  public static int randomInRange(int secondMin, int secondMax) {
    Random random = new Random();
    // Both ends are included: for 3 and 7, nextInt(5) gives 0..4, and adding 3 gives 3..7. If
    // secondMax is below secondMin the bound is zero or negative, and nextInt throws
    // IllegalArgumentException.
    return random.nextInt(secondMax - secondMin + 1)
        + secondMin;     
  }

  /**
   * 判断是否是主进程
   */
  public static boolean isMainProcess(Context context){
    String processName = AndroidUtils.getProcessNameByPid(context,
        android.os.Process.myPid());
  	// A null process name from a failed lookup gives false.
  	boolean isMain = TextUtils.equals(processName, context.getPackageName());
  	return isMain;
  }

  /**
   * 判断是否是推送客户端进程
   */
  public static boolean isPushProcess(Context context) {
    String processName = AndroidUtils.getProcessNameByPid(context,
        android.os.Process.myPid());
    Log.d("", "isPushProcess process:" + processName + " getPackageName:" + context.getPackageName());
    // Matches only the process named after the package plus ":PushClient", for example
    // com.example.app:PushClient.
    return TextUtils.equals(processName, context.getPackageName() + ":PushClient");
  }



  public static String getProcessNameByPid(Context context, int pid) {
    // After the first successful lookup, the cached name is returned without checking pid; the
    // callers shown pass myPid.
    if (cachedProcessName != null) {
      return cachedProcessName;
    }
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> list = activityManager
        .getRunningAppProcesses();
    // A null process list returns null and caches nothing, so the next call queries again.
    if (list == null) {
      cachedProcessName = null;
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo process : list) {
      // There is no break, so the last matching entry wins; with no match the cache stays null.
      if (process.pid == pid) {
        cachedProcessName = process.processName;
      }
    }
    return cachedProcessName;
  }


}
