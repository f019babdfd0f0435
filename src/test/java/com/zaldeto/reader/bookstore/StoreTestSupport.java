package com.zaldeto.reader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/** Shared steps of the bookstore and discover tests: the stand-in, waiting, screens, rows. */
public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The API stand-in, with the app's hosts pointed at it, and an empty shelf. */
    public static ApiServer server() {
        ApiServer server = StubHosts.pointApp(app());
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookshelfManager.getInstance(app()).clearAll();
        return server;
    }

    /** Logs a new stand-in user into the app the way a login answer does. */
    public static Store.User login(ApiServer server) {
        return login(server.store.login(server.store.newUser()));
    }

    /** Logs this stand-in user (with an open session) into the app. */
    public static Store.User login(Store.User user) {
        UserInfor info = new UserInfor();
        info.userId = user.id;
        info.u = user.u;
        info.s = user.s;
        info.userKey = user.userKey;
        info.nick = user.nick;
        info.type = 1;
        UserAccountManager.getInstance().login(info);
        return user;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app just asked Android to start, created and shown. */
    public static <A extends Activity> A started(Class<A> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens MainActivity on a tab and returns the tab's fragment. */
    public static <F extends Fragment> F tab(int tabId, Class<F> type) {
        MainActivity.start(app(), tabId);
        final FragmentActivity main = started(MainActivity.class);
        final List<F> found = new ArrayList<>();
        waitFor("tab " + tabId, () -> {
            collect(main.getSupportFragmentManager(), type, found);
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

    /** Whether some TextView under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
