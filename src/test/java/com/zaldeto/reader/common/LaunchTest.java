/*
 * Tests the launch path and MainActivity's routing: which tab the splash picks, switching among
 * the four tabs, jingyu deep links, night mode set by the timer when the splash is created, and
 * the command screen's server switch. setUp calls start() before each test, so every test begins
 * logged out with an empty shelf. The base class's end() closes the screens afterwards. launch()
 * and tabs() are the shared helpers: the splash's recorded intent is read back and fed to
 * MainActivity by hand, and tabs() reaches the tab host inside it.
 */
package com.zaldeto.reader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.fragment.RecommendFragment;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.tabfragment.MainTabFragment;
import com.zaldeto.reader.common.ui.activity.SplashActivity;
import com.zaldeto.reader.discover.ui.fragment.DiscoverFragment;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.CommandActivity;
import com.zaldeto.reader.me.ui.fragment.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Launch, the main tabs, the hidden server switch, deep links, the night timer window. */
public class LaunchTest extends CommonTestSupport {

    /**
     * start() runs before every test, so a login or shelf book from one test cannot steer the next
     * splash's choice of tab.
     */
    @Before
    public void setUp() {
        start();
    }

    /** Runs the splash screen until it opens the next screen, and returns that intent. */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of looper time lets the splash's delayed start of the next screen fire. The
        // shadow only records it; callers launch it themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MainTabFragment tabs(MainActivity main) {
        // The tab host is the fragment in fl_main_frame. The cast fails if anything else is there.
        return (MainTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_frame);
    }

    @Test
    public void aFirstStartWithNoBooksLandsOnTheBookstoreTab() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZaldeToApplication);
        Intent next = launch();
        // The default of -1 makes a missing extra fail. With an empty shelf the splash asks for
        // tab 200, which holds RecommendFragment.
        assertEquals(200, next.getIntExtra(MainActivity.TAB_ID_KEY, -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The tab's fragment may be added after setup() returns, so the looper runs until tab 200
        // exists.
        await(() -> tabs(main).getTabFragment(200) != null);
        assertTrue(tabs(main).getTabFragment(200) instanceof RecommendFragment);
        assertFalse(tabs(main).getTabFragment(200).isHidden());
    }

    @Test
    public void aStartWithAShelfBookLandsOnTheShelfTab() {
        LocalBook book = new LocalBook();
        book.setBookName("启程");
        book.setFilePath(RuntimeEnvironment.getApplication().getFilesDir() + "/start.txt");
        book.setModDate(new Date());
        book.setLatestReadDate(new Date());
        book.setProgress(-1);
        // saveLocalBook must return a positive value here. With this one shelf book the splash
        // asks for tab 100 instead of 200.
        assertTrue(BookshelfManager.getInstance(RuntimeEnvironment.getApplication()).saveLocalBook(book) > 0);

        assertEquals(100, launch().getIntExtra(MainActivity.TAB_ID_KEY, -1));
    }

    @Test
    public void eachTabOpensFromTheTabBar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.TAB_ID_KEY, 200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainTabFragment tabs = tabs(main);
        ViewGroup bar = (ViewGroup) tabs.getView().findViewById(R.id.ll_frame_menu);
        // ids and screens are parallel arrays: clicking bar child i must show tab ids[i], holding
        // a screens[i] fragment.
        int[] ids = {100, 200, 300, 400};
        Class<?>[] screens = {BookShelfFragment.class, RecommendFragment.class, DiscoverFragment.class, MeFragment.class};
        assertEquals(4, bar.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            bar.getChildAt(i).performClick();
            final int id = ids[i];
            // The switch may be posted, so the test waits. id is copied into a final variable for
            // the lambda.
            await(() -> tabs.getTabFragment(id) != null && !tabs.getTabFragment(id).isHidden());
            assertTrue(screens[i].isInstance(tabs.getTabFragment(id)));
            for (int other : ids) {
                // Tabs never opened return null and are skipped; every tab already created must be
                // hidden.
                if (other != id && tabs.getTabFragment(other) != null) {
                    assertTrue(tabs.getTabFragment(other).isHidden());
                }
            }
        }
    }

    @Test
    public void aDetailDeepLinkOpensTheBookDetailForItsId() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jingyu://detail/bid=5001"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        Intent detail = shadowOf(main).getNextStartedActivity();
        // Other screens the activity started first are skipped. If no detail screen was started,
        // detail ends up null and the next line throws, which fails the test.
        while (detail != null && !BookDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("5001", detail.getStringExtra(BookDetailActivity.BOOK_ID_EXTRA));
        assertEquals(13, ((BookDetailSource) detail.getSerializableExtra(BookDetailActivity.BOOK_SRC_EXTRA)).sourceType);
    }

    @Test
    public void aLinkOfAnotherSchemeOpensNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/detail/bid=5001"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent next;
        // Drains every recorded start; none may be BookDetailActivity.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(BookDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /**
     * Starts the splash screen with the clock at hour:minute, the 22:00-06:00 timer on and night
     * mode first set to nightBefore; returns night mode after the start.
     */
    private boolean nightAfterStartAt(int hour, int minute, boolean nightBefore) {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        config.setOpenNightTiemr(true);
        config.setIsNightTiemrOpenHour(22);
        config.setIsNightTiemrOpenMin(0);
        config.setIsNightTiemrCloseHour(6);
        config.setIsNightTiemrCloseMin(0);
        config.setNight(nightBefore);
        UserDataStore.getInstance().saveReadConfig(config);

        TimeZone saved = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Shifts the default zone so that local time reads hour:minute. For example, UTC 10:15
        // (615 min) with target 23:30 (1410 min) gives an offset of 795 min, or 47,700,000 ms. A
        // target of 05:59 gives -256 min. Seconds are not shifted.
        int nowMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        int offset = (hour * 60 + minute - nowMinutes) * 60000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        try {
            // Only create() runs, and the night flag is read right after it. The zone is restored
            // in finally, so later code sees the real one even if create throws.
            Robolectric.buildActivity(SplashActivity.class).create();
        } finally {
            TimeZone.setDefault(saved);
        }
        return UserDataStore.getInstance().getReadConfig().isNight();
    }

    @Test
    public void theNightTimerWindowCrossingMidnightSetsNightInsideAndDayOutside() {
        // 23:30 and 05:59 lie inside the window on either side of midnight and turn night on.
        // 12:00 and 06:01 lie outside it and turn night off; 06:01 is one minute past the close.
        assertTrue(nightAfterStartAt(23, 30, false));
        assertTrue(nightAfterStartAt(5, 59, false));
        assertFalse(nightAfterStartAt(12, 0, true));
        assertFalse(nightAfterStartAt(6, 1, true));
    }

    @Test
    public void theHiddenCommandSwitchesToTheReleaseServersAndDropsTheUser() throws Exception {
        UserInfor user = new UserInfor();
        user.userId = "100000";
        user.u = "session";
        // A saved userId and u are enough for isLoggedIn to report true, as asserted.
        UserDataStore.getInstance().saveUserInfor(user);
        assertTrue(UserAccountManager.getInstance().isLoggedIn());

        CommandActivity command = Robolectric.buildActivity(CommandActivity.class).setup().get();
        ((EditText) command.findViewById(R.id.et_command)).setText(" Release ");
        command.findViewById(R.id.btn_confirm).performClick();
        // The click's work may go through the looper, so the test waits until the screen finishes.
        await(command::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(command).getResultCode());
        // After the command, server type is 2, the debug flag is off and the saved user is gone.
        assertEquals(2, AppConfigStore.getInstance().getServerType());
        assertFalse(Flags.debugEnabled);
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
    }
}
