package com.zaldeto.reader.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.account.LoginManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/**
 * Base of the app's tests: the stand-in, waits on conditions, started screens. A test ends only
 * when the work it started has ended (its screens' requests answered and their callbacks run, the
 * app's pools and the stand-in idle) and its screens are closed, so nothing runs into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommonTestSupport {

    /** The MainActivity the last tab() opened, to pause and resume it. */
    public static ActivityController<MainActivity> main;
    private static int lastPhone;
    /** The screens this test made, by how far they came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> screens = new LinkedHashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Unbinding calls no onServiceDisconnected, as on Android; ReadModel, which keeps the application
     * it was made with and what it built on it, is made again for this test's (one kept from an
     * earlier test left the reader's chapters unloaded now and then); every screen the test creates
     * is tracked.
     */
    @Before
    public void begin() throws Exception {
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        Field model = ReadModel.class.getDeclaredField("instance");
        model.setAccessible(true);
        model.set(null, null);
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { screens.put(a, 1); }
            public void onActivityStarted(Activity a) { screens.put(a, 2); }
            public void onActivityResumed(Activity a) { screens.put(a, 3); }
            public void onActivityPaused(Activity a) { screens.put(a, 2); }
            public void onActivityStopped(Activity a) { screens.put(a, 1); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { screens.remove(a); }
        });
    }

    /** Waits for the work the test started, closes its screens as leaving them does, then waits for what that started. */
    @After
    public void end() {
        settle();
        List<Activity> open = new ArrayList<>(screens.keySet());
        Instrumentation run = new Instrumentation();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity a = open.get(i);
            if (screens.get(a) > 2) {
                run.callActivityOnPause(a);
            }
            if (screens.get(a) > 1) {
                run.callActivityOnStop(a);
            }
            run.callActivityOnDestroy(a);
        }
        settle();
    }

    /** The API stand-in with the app's hosts pointed at it, permissions granted, logged out, an empty shelf. */
    public static ApiServer start() {
        ApiServer server = StubHosts.pointApp(app());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserDataStore.getInstance().clearUserData();
        BookshelfManager.getInstance(app()).clearAll();
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock a frame on each round) until the condition holds, or fails after ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("condition not reached in time (last toast: " + ShadowToast.getTextOfLatestToast() + ")",
                        System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * What still runs now, or null: the app's pools and HttpExecutor, the stand-in, the app's own
     * threads unless they wait for work, and the loopers that loop (a pool thread may prepare one;
     * a HandlerThread's looper may be half made on its own thread).
     */
    private static String busy() {
        for (int type = 0; type <= ThreadPoolManager.TYPE_PRIORITY; type++) {
            ThreadPoolManager pool = ThreadPoolManager.getInstance(type);
            if (pool.getActiveCount() > 0 || pool.getQueueSize() > 0) {
                return "pool " + type;
            }
        }
        ThreadPoolExecutor http = (ThreadPoolExecutor) field(HttpExecutor.getInstance(app()), "pool");
        if (http.getActiveCount() > 0 || !http.getQueue().isEmpty() || !ApiServer.start().idle()) {
            return "HttpExecutor or the stand-in";
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().matches("Thread-\\d+") && t.getState() != Thread.State.WAITING) {
                return t.getName();
            }
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ((looper == Looper.getMainLooper() || (Boolean) field(looper, "mInLoop")) && !shadowOf(looper).isIdle()) {
                return looper.getThread().getName();
            }
        }
        return null;
    }

    /**
     * Waits until the work started so far has ended and its answers are handled (nothing runs on
     * two looks 10 ms apart: a pool's worker may be between its queue and its task).
     */
    public static void settle() {
        try {
            await(() -> {
                idle();
                if (busy() != null) {
                    return false;
                }
                Thread.sleep(10);
                return busy() == null;
            });
        } catch (AssertionError e) {
            // Where the app's threads are, so that a failure names what kept running.
            StringBuilder where = new StringBuilder();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().matches("(com\\.zaldeto|com\\.talsanor|stubs)\\..*")) {
                        where.append("; ").append(thread.getKey().getName()).append(" at ").append(frame);
                        break;
                    }
                }
            }
            throw new AssertionError("still running: " + busy() + where, e);
        }
    }

    /** The next start of this screen the app asked Android for (skipping others). */
    private static Intent next(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            assertTrue(type.getSimpleName() + " was not started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The screen the app asked Android to start, created and shown. */
    public static <A extends Activity> A started(Class<A> type) {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    public static <A extends Activity> A open(Class<A> type) {
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    /** Opens MainActivity on a tab (kept in main) and returns the tab's shown fragment of this type. */
    public static <F extends Fragment> F tab(int tabId, Class<F> type) {
        MainActivity.start(app(), tabId);
        main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        List<F> found = new ArrayList<>();
        await(() -> collect(main.get().getSupportFragmentManager(), type, found));
        return found.get(0);
    }

    private static <F extends Fragment> boolean collect(FragmentManager fm, Class<F> type, List<F> out) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                out.add(type.cast(f));
            }
            if (f != null) {
                collect(f.getChildFragmentManager(), type, out);
            }
        }
        return !out.isEmpty();
    }

    /** A private field of a screen (its adapter, its loaded list). */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The text each real row of the adapter shows in the given view, by binding every row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> rowTexts(HeaderFooterAdapter adapter, int textViewId) {
        ViewGroup parent = new FrameLayout(app());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getRealItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateRealViewHolder(parent, adapter.getRealItemViewType(i));
            adapter.onBindRealViewHolder(holder, i);
            out.add(String.valueOf(((TextView) holder.itemView.findViewById(textViewId)).getText()));
        }
        return out;
    }

    /**
     * A tap at the centre of the view (shown, laid out and on the screen), through its window's root
     * view, and what the tap posts (a list hands a row's click on once the row's pressed state has shown).
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("the control shows on the screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** A finger's tap (down, then up) at this point of the screen, given to the screen's window. */
    public static void touch(Activity screen, float x, float y) {
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The TextView under root that shows exactly this text, or null. */
    public static TextView shown(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean showsText(View root, String text) {
        return shown(root, text) != null;
    }

    /** A phone number no earlier test used (the stand-in lives as long as the JVM). */
    public static synchronized String newPhone() {
        lastPhone++;
        return String.format("139%08d", (System.nanoTime() / 1000 % 100000) * 1000 + lastPhone % 1000);
    }

    /** Logs a new stand-in user into the app the way a login answer does. */
    public static Store.User login(ApiServer server) {
        return login(server.store.login(server.store.newUser()));
    }

    /** Logs this stand-in user (with an open session) into the app; returns once what the login fetches has arrived. */
    public static Store.User login(Store.User user) {
        UserInfor info = new UserInfor();
        info.userId = user.id;
        info.u = user.u;
        info.s = user.s;
        info.userKey = user.userKey;
        info.nick = user.nick;
        info.type = 1;
        UserAccountManager.getInstance().login(info);
        settle();
        return user;
    }

    /** Sends one API request and returns its answer once it has arrived (fails on a failure answer). */
    public static <T extends HttpBaseResult> T call(Class<T> type, Consumer<HttpResponseListener<T>> request) {
        Object[] out = new Object[1];
        request.accept(new HttpResponseListener<>(type, new HttpResponseListener.ResponseCallback<T>() {
            public void onSuccessResponse(T result) { out[0] = result; }
            public void onFailedResponse(HttpBaseFailedResult result) { out[0] = result; }
        }));
        await(() -> out[0] != null);
        assertTrue(String.valueOf(out[0]), type.isInstance(out[0]));
        return type.cast(out[0]);
    }

    /** Signs in with a mobile code as the login screens do and returns the user (not yet logged into the app). */
    public static UserInfor signIn(ApiServer server, String mobile) {
        GetMobileCodeParam code = new GetMobileCodeParam();
        code.mobile = mobile;
        code.type = GetMobileCodeParam.CODE_TYPE_LOGINBYMOBILE;
        call(CommonNoDataResult.class, l -> AccountApi.getMobileCode(l, app(), code));
        return call(LoginByMobileResult.class,
                l -> new LoginManager().loginByMobile(l, app(), mobile, server.lastMobileCode(mobile))).dataJson;
    }
}
