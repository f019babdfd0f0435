/*
 * Launches the whole app under Robolectric only when the appStart system property is true. start()
 * from the base class prepares the servers and the app's state. The splash runs on the main
 * looper, and the intent it records is built into MainActivity by hand. The laid-out window is
 * then printed as text and drawn to a PNG. print walks the view tree depth-first, so texts come
 * out in child order.
 */
package com.zaldeto.reader.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.common.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start outside the tests (README): `mvn -q -Dtest=AppStart -DappStart=true test` starts
 * the stand-in servers on loopback, points the app's hosts at them, lets Robolectric create
 * ZaldeToApplication and SplashActivity from the manifest, follows the splash to MainActivity and
 * prints what the main screen shows; its picture goes to target/main-screen.png. Without
 * -DappStart=true it does nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends CommonTestSupport {

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean reads a system property and is false when it is absent or not "true",
        // so a normal test run returns here and passes.
        if (!Boolean.getBoolean("appStart")) {
            return;
        }
        start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of main-looper time lets the splash's delayed start fire. Robolectric only
        // records that start, so it is read back and launched below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getClassName() + " on tab "
                + next.getIntExtra(MainActivity.TAB_ID_KEY, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // settle waits until pools, HTTP and loopers are idle, so the tabs have their answers
        // before the screen is measured.
        settle();
        View root = main.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout gives every view a size. Without it, views keep
        // zero size and draw nothing into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Main screen shows:");
        print(root);

        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/main-screen.png");
        // Creates target/ if it does not exist yet, so the stream can open.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // Both INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
