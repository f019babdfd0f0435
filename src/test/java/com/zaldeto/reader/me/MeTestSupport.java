package com.zaldeto.reader.me;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.ActivityStack;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/** Shared steps of the me tests: the stand-in, a logged-in user, waiting, started screens. */
final class MeTestSupport {

    private static int lastPhone = 0;

    /** The MainActivity the last tab() opened, to pause and resume it. */
    static ActivityController<MainActivity> main;

    private MeTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The API stand-in with the app's hosts pointed at it. */
    static ApiServer server() {
        ApiServer server = StubHosts.pointApp(app());
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_SMS);
        // The stores are app-wide singletons: start each test logged out, with no screen of an
        // earlier test left on the activity stack (task toasts open on its top screen).
        UserDataStore.getInstance().clearUserData();
        ActivityStack stack = ActivityStack.getInstance();
        while (stack.getTopActivity() != null) {
            stack.pop(stack.getTopActivity());
        }
        return server;
    }

    /** A phone number no earlier test used (the stand-in lives as long as the JVM). */
    static synchronized String newPhone() {
        lastPhone++;
        return String.format("139%08d", (System.nanoTime() / 1000 % 100000) * 1000 + lastPhone % 1000);
    }

    /** Logs a new stand-in user into the app the way a login answer does. */
    static Store.User login(ApiServer server) {
        return loginAs(server.store.login(server.store.newUser()));
    }

    /** Logs this stand-in user (with an open session) into the app. */
    static Store.User loginAs(Store.User user) {
        UserInfor info = new UserInfor();
        info.userId = user.id;
        info.u = user.u;
        info.s = user.s;
        info.userKey = user.userKey;
        info.nick = user.nick;
        info.type = 1;
        UserAccountManager.getInstance().login(info);
        idle();
        return user;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        idle();
    }

    /** The screen the app asked Android to start last, created and shown. */
    static <A extends Activity> A started(Class<A> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            fail(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <A extends Activity> A open(Class<A> type) {
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    /** A private field of a screen. */
    static Object field(Object owner, String name) {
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

    /** Lets answers still on the way arrive (for checks that nothing more happens). */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown fragment of this type inside the started MainActivity (a tab). */
    static <F extends Fragment> F tab(Class<F> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final FragmentActivity activity = main.get();
        final List<F> found = new ArrayList<>();
        waitFor("tab " + type.getSimpleName(), () -> {
            found.clear();
            collect(activity.getSupportFragmentManager(), type, found);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static <F extends Fragment> void collect(FragmentManager fm, Class<F> type, List<F> out) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (type.isInstance(f) && f.getView() != null) {
                out.add(type.cast(f));
            }
            collect(f.getChildFragmentManager(), type, out);
        }
    }
}
