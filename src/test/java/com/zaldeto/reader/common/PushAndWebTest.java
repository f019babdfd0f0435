/*
 * Drives two delivery paths end to end under Robolectric. A custom push broadcast must become a
 * notification whose content intent opens the book's detail screen. Bridge calls injected into the
 * web activity must show a toast and add a book to the shelf. setUp runs the shared start() first
 * and then resets the notification bar singleton, so every test body begins with a bar tied to its
 * own application.
 */
package com.zaldeto.reader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Push notifications and the web pages' JS bridge. */
public class PushAndWebTest extends CommonTestSupport {

    /**
     * The application of the current test, read again in setUp because Robolectric builds a new
     * one for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        start();
        app = RuntimeEnvironment.getApplication();
        // The bar is a singleton: let it be built for this test's application.
        NotificationBarManager.reset();
    }

    @Test
    public void aPushMessageShowsANotificationWhoseTapOpensTheBook() throws Exception {
        // JPush delivers a custom message to the receivers the manifest registers for its action.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The body's title must become the notification title and its bookId the extra on the
        // opened intent, so the same literals appear in the assertions below.
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"pushId\":7,\"type\":50,\"platform\":\"jg\","
                + "\"body\":{\"title\":\"新书上架\",\"description\":\"来读吧\",\"bookId\":\"5001\"}}");
        app.sendBroadcast(push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivery to the receiver is not immediate, so the test waits until exactly one
        // notification is posted before reading the first of them.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新书上架", shadowOf(notification).getContentTitle().toString());

        // Sending the PendingIntent stands for the user's tap; the activity it starts is then
        // taken from the shadow application's queue of started activities.
        notification.contentIntent.send();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5001", opened.getStringExtra(BookDetailActivity.BOOK_ID_EXTRA));
    }

    /** Sends one bridge call from the page, the way the page's script reaches the app. */
    private static void callFromPage(CustomWebView webView, String handler, JSONObject data) throws Exception {
        // The bridge reads data as a JSON string nested inside the message, which is why
        // data.toString() is put and not the object.
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data.toString());
        new BridgeWebViewClient(webView).shouldOverrideUrlLoading(webView, "yy://" + Uri.encode(message.toString()));
    }

    @Test
    public void theBridgeShowsToastsAndAddsBooksToTheShelf() throws Exception {
        Intent intent = new Intent(app, OpenWebViewActivity.class)
                .putExtra(OpenWebViewActivity.EXTRA_TITLE, "活动")
                .putExtra(OpenWebViewActivity.EXTRA_URL, "about:blank");
        // about:blank keeps the page empty, so only the native handlers registered on the custom
        // web view are exercised.
        OpenWebViewActivity page = Robolectric.buildActivity(OpenWebViewActivity.class, intent).setup().get();
        CustomWebView webView = (CustomWebView) page.findViewById(R.id.custom_web_view);
        assertNotNull(webView);

        callFromPage(webView, "showToast", new JSONObject().put("msg", "签到成功"));
        await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));

        callFromPage(webView, "onAddBookshelf", new JSONObject().put("id", "5001").put("name", "灯塔守夜人")
                .put("authorName", "林川").put("coverUrl", ""));
        // Every shelf book is checked by name, because the bridge data gives the id and name but
        // the assertion only needs the name to appear once.
        boolean found = false;
        for (BaseBook book : BookshelfManager.getInstance(app).getAllBooks()) {
            found |= "灯塔守夜人".equals(book.getBookName());
        }
        assertTrue(found);
    }
}
