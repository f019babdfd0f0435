/*
 * Loads an external skin APK's resources off the main thread, keeps them as skinResources, and
 * resolves host resource ids against them by entry name. Each lookup reads the entry name of the
 * host id from the host resources, asks the skin package for the same name and type, and falls
 * back to the host value when the skin has none. init must run first, because every load and
 * lookup uses the stored application context. A successful load or restoreDefault notifies
 * registered observers so they can reapply; a failed load reports only to its callback.
 */
package com.talsanor.changeskin.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.callback.SkinLoadCallback;
import com.talsanor.changeskin.callback.SkinObserver;
import com.talsanor.changeskin.callback.SkinSubject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SkinManager implements SkinSubject {

    public final String logTag = getClass().getSimpleName();

    /**
     * Application context set by init; every loader and lookup dereferences it, so calling them
     * before init throws NullPointerException.
     */
    private Context context;
    private static SkinManager instance = null; // 管理类

    /**
     * Created on first registration, which is why unregisterObserver and notifyObservers check it
     * for null.
     */
    private ArrayList<SkinObserver> observers;  // 管理观察回调的list ，这些 观察者实现SkinObserver接口
    private String skinPath;                    // 皮肤包路径
    /**
     * Read from the skin APK during a load and used as the package argument of every getIdentifier
     * lookup.
     */
    private String skinPackageName;             // 皮肤包包名
    /**
     * Null until a load succeeds; restoreDefault points it at the host resources, and a failed
     * load sets it back to null.
     */
    private Resources skinResources = null;     // 皮肤资源管理
    /**
     * True after restoreDefault or a failed load, false after a successful background load; while
     * true, lookups return host values even when skinResources is set.
     */
    private boolean mIsDefaultSkin = false;
    /**
     * Host color id from setStatusBarColor, or -1 when never set.
     */
    private int statusBarColor = -1; // 状态栏颜色

    private SkinManager() {
    }

    public boolean hasSkin() {
        // After restoreDefault skinResources is non-null, so mIsDefaultSkin is what keeps this
        // false.
        return !mIsDefaultSkin && null != skinResources;
    }

    // 单例
    public static SkinManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        // Keeping the application context avoids holding an activity; the load that follows uses
        // whatever path is stored, even the default key, which fails the file check unless a file
        // exists at that path.
        context = ctx.getApplicationContext();
        // 获取最后一次皮肤的路径，并加载皮肤包
        loadLastSkin();
    }

    // 移除皮肤
    public void restoreDefault() {
        // Persisting the default key makes the parameterless loadSkin skip loading and
        // isDefaultSkin return true; observers then redraw with host values.
        SkinConfig.setCustomPath(context, SkinConfig.defaultSkinKey);
        mIsDefaultSkin = true;
        skinResources = context.getResources();
        notifyObservers();
    }

    // 加载最后一次皮肤
    public void loadLastSkin() {
        // No callback is passed, so a success is visible only through observers and a failure not
        // at all.
        loadSkin(SkinConfig.getCustomPath(context),
                null);
    }

    // 加载皮肤
    public void loadSkin(SkinLoadCallback callback) {
        String skinPkgPath = SkinConfig.getCustomPath(context);
        // When the stored path is the default key nothing is loaded and the callback is never
        // called.
        if (!SkinConfig.isDefaultSkin(context)) { // 不是默认皮肤时才加载
            loadSkin(skinPkgPath, callback);
        }
    }

    // 动态加载皮肤包
    public void loadSkin(final String skinPkgPath, final SkinLoadCallback callback) {

        // onPreExecute runs on the calling thread before the work, loadResources on a worker
        // thread, and onPostExecute, which applies the result and notifies observers, on the main
        // thread.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadResources((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                Resources resource = (Resources) o;
                applyResources(resource);
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onLoadStart();
                }
            }

            protected Resources loadResources(String... params) {
                try {
                    // execute passes a one-element array; any other length skips the load and ends
                    // as a failure.
                    if (params.length == 1) {
                        String skinPath = params[0];
                        // 取出文件
                        File file = new File(skinPath);
                        Log.d(logTag, " doInBackground =============skinPkgPath =  " + skinPath);
                        // 获取指定路径下的文件
                        if (file != null && file.exists()) {
                            // 获取包管理和文件的路径一样的包
                            PackageManager pm = context.getPackageManager();
                            // getPackageArchiveInfo parses the APK without installing it and
                            // returns null for an unreadable archive; the NullPointerException
                            // that follows is caught below as a failed load.
                            PackageInfo info = pm.getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
                            skinPackageName = info.packageName;

                            // addAssetPath is not public API, so it is reached by reflection to
                            // point a fresh AssetManager at the skin APK.
                            AssetManager assetManager = AssetManager.class.newInstance();// 资源管理
                            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class});
                            addAssetPath.invoke(assetManager, skinPath); // 当前文件路径-> 获取当前文件内的资源管理

                            // 此方法反回的是皮肤包的resource（资源，外部apk中的资源管理）
                            Resources superRes = context.getResources();
                            // Reusing the host display metrics and configuration makes the skin
                            // resolve density and locale qualifiers the same way the host does.
                            Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
                            // The path is persisted and the fields are set here on the worker
                            // thread, before onPostExecute installs the resources on the main
                            // thread.
                            SkinConfig.setCustomPath(context, skinPath);
                            SkinManager.this.skinPath = skinPath;
                            mIsDefaultSkin = false; // 加载成功
                            return resources;
                        }
                    }
                } catch (Exception e) {
                    Log.d(logTag, " Exception ----------------------- ");
                    e.printStackTrace();
                }
                // Reached for a missing file, a wrong argument count or any caught exception;
                // applyResources treats null as failure.
                return null;
            }

            // 回调
            protected void applyResources(Resources resources) {
                // Assigned even when null, so a failed load also drops any earlier skin, and
                // hasSkin then reports false.
                skinResources = resources;
                if (skinResources != null) {  // 设置成功，如果成功了加载皮肤包
                    if (callback != null) {
                        callback.onLoadSuccess();
                    }
                    notifyObservers();
                } else { // 设置失败
                    // The stored path is only written on success, so it keeps the earlier path and
                    // the next loadLastSkin retries that one.
                    mIsDefaultSkin = true;
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }
            }
        }.execute(new String[]{skinPkgPath});

    }

    @Override
    public void registerObserver(SkinObserver skinObserver) {
        // Duplicates are ignored through contains, which uses the observer's equals.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        if (!observers.contains(skinObserver)) {
            observers.add(skinObserver);
        }
    }

    @Override
    public void unregisterObserver(SkinObserver skinObserver) {
        // Removing an observer that was never registered does nothing.
        if (observers != null && observers.contains(skinObserver)) {
            observers.remove(skinObserver);
        }
    }

    @Override
    // 通知我们注册（观察者）
    public void notifyObservers() {
        // Observers run one after another in registration order on the caller's thread; an
        // observer must not register or unregister from onSkinChanged, because the list is being
        // iterated.
        if (observers != null) {
            for (SkinObserver observer : observers) {
                observer.onSkinChanged();
            }
        }
    }

    // 获取当前是否是默认皮肤
    public boolean isDefaultSkin() {
        // True when no skin resources exist or they are the host's own, as after restoreDefault;
        // unlike hasSkin it ignores mIsDefaultSkin.
        return skinResources == null || skinResources == context.getResources();
    }

    // 设置状态栏颜色（全局）
    public void setStatusBarColor(Activity activity, int statusBarColorResId) {
        try {
            // The id is stored before the version check, so getStatusBarColor reports it even
            // below API 21, where the window color is not changed.
            statusBarColor = statusBarColorResId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                Resources resources = activity.getResources();
                // The color painted here comes from the activity's host resources, not from the
                // loaded skin.
                window.setStatusBarColor(resources.getColor(statusBarColorResId));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getStatusBarColor() {
        // The stored id goes through getColor, so once a skin loads this returns the skin's color
        // with the same name.
        return statusBarColor != -1 ? getColor(statusBarColor) : -1;
    }

    // ！！ 获取颜色
    public int getColor(int resId) {
        // The host color is read first, both as the fallback and as a requirement: an id the host
        // lacks throws NotFoundException here even if the skin has it.
        int originColor = context.getResources().getColor(resId);
        if (skinResources == null || mIsDefaultSkin) {
            return originColor;// 如果没有发现皮肤包或使用默认皮肤,返回宿主包中的默认颜色
        }
        // 做法：获取字符串，做资源id的特征操作
        String resName = context.getResources().getResourceEntryName(resId); //  eg：activity_background
        // getIdentifier returns 0 when the skin has no color of that name; getColor(0) then throws
        // NotFoundException, which is caught so the host color is returned.
        int trueResId = skinResources.getIdentifier(resName, SkinConfig.colorType, skinPackageName); // 从皮肤包获取resId
        int trueColor = originColor;
        try {
            trueColor = skinResources.getColor(trueResId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return trueColor;
    }

    // 获取drawable
    @SuppressLint("NewApi")
    public Drawable getDrawable(int resId, String resource) {
        // As in getColor, the host drawable is loaded first as the fallback, so it is inflated
        // even when the skin replaces it.
        Drawable originDrawable = context.getResources().getDrawable(resId);  // 我们main apk中取
        if (skinResources == null || mIsDefaultSkin) {
            return originDrawable;// 如果没有发现皮肤包从宿主包中取，且是原始图片
        }
        // 做法：获取字符串，做资源id的特征操作
        String resName = context.getResources().getResourceEntryName(resId); // 传的resId 但我们只能取名字来识别，我们的皮肤包中存放的名字和宿主包中是一样的
        // resource is the type name, drawable or mipmap, taken from the host id, so the skin must
        // use the same type and entry name; a missing name yields 0 and the host drawable is
        // returned.
        int trueResId = skinResources.getIdentifier(resName, resource, skinPackageName);// 皮肤包中取
        Drawable drawable = originDrawable;
        try {
            // From API 22 the two-argument getDrawable is used with a null theme; below that the
            // one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                drawable = skinResources.getDrawable(trueResId);
            } else {
                drawable = skinResources.getDrawable(trueResId, null);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }


    // 获取颜色状态值
    public ColorStateList getColorStateList(int resId) {
        // Three sources are tried in order: the host list when no skin is active, otherwise the
        // skin list when the skin has the name and the host list when it does not; any
        // NotFoundException drops to the single-color list built below.
        boolean defaultSkin = skinResources == null || mIsDefaultSkin;
        // 防止空-----一项资源不存在，则我们效果图让人看到的颜色都为空了
        String resName = context.getResources().getResourceEntryName(resId);
        if (defaultSkin) {
            try {
                return context.getResources().getColorStateList(resId);// 宿主包中的颜色
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // 有可能用户虽然安装了皮肤包，但是没有对应的资源。因此要进行安全考虑
            int trueResId = skinResources.getIdentifier(resName, SkinConfig.colorType, skinPackageName);// 皮肤包的resId
            if (trueResId == 0) {  // 皮肤包不存在此项资源
                try {
                    return context.getResources().getColorStateList(resId);// 宿主包中的颜色
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else { // 存在资源
                try {
                    return skinResources.getColorStateList(trueResId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // 解决办法：我们做一个只有单一状态的颜色列表
        int[][] states = new int[1][1];
        // This host lookup is not caught, so an id the host lacks still throws here.
        int color = context.getResources().getColor(resId);// 默认的颜色
        // states holds one zero-filled state array paired with the single host color, so the list
        // carries only that color.
        ColorStateList colorList = new ColorStateList(states, new int[]{color});
        return colorList;
    }
}
