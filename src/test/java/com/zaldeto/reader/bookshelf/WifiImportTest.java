/*
 * Builds WifiImportActivity so its Wi-Fi transfer server is running, then uploads text files to it
 * with OkHttp over loopback. Each test first clears the shelf, then counts the shelf books with a
 * given name. One test checks the upload form page and that two uploads land under their names
 * without the .txt ending. The other test checks that sending the same file twice leaves one shelf
 * entry.
 */
package com.zaldeto.reader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.request.WifiTransferServer;
import com.zaldeto.reader.bookshelf.ui.activity.WifiImportActivity;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A book sent from a computer to the running Wi-Fi server lands on the shelf, once. */
public class WifiImportTest extends CommonTestSupport {

    /**
     * Loopback address on the server's fixed port, so requests reach the server the activity runs
     * inside this test process.
     */
    private static final String BASE = "http://127.0.0.1:" + WifiTransferServer.PORT;

    private Context context;
    private BookshelfManager manager;
    private final OkHttpClient http = new OkHttpClient();

    /**
     * The shelf is cleared before the screen is built, so name counts reflect only this test's
     * uploads.
     */
    @Before
    public void openScreen() {
        context = RuntimeEnvironment.getApplication();
        manager = BookshelfManager.getInstance(context);
        manager.clearAll();
        Robolectric.buildActivity(WifiImportActivity.class).setup();
    }

    /**
     * Sends a multipart form with a single file in the files[] field, as text/plain in UTF-8, and
     * returns the reply body; the response is closed after reading.
     */
    private String upload(String fileName, String text) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files[]", fileName,
                        RequestBody.create(MediaType.parse("text/plain"), text.getBytes(StandardCharsets.UTF_8)))
                .build();
        try (Response response = http.newCall(new Request.Builder().url(BASE + "/upload").post(body).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Counts the local books whose name equals the given name exactly; for example, twice.txt is
     * expected to be stored as twice.
     */
    private int booksNamed(String name) {
        int count = 0;
        for (LocalBook book : manager.getLocalBooks()) {
            if (name.equals(book.getBookName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void uploadedBooksLandOnTheShelfUnderTheirNames() throws Exception {
        try (Response page = http.newCall(new Request.Builder().url(BASE + "/").build()).execute()) {
            // The upload page must contain the files[] field that upload posts to.
            assertTrue(page.body().string().contains("files[]"));
        }
        // A browser sends the file name as UTF-8 and names no charset.
        assertEquals("OK", upload("北窗.txt", "第一章\n北窗下的信。\n"));
        assertEquals("OK", upload("南山.txt", "第一章\n南山的雪。\n"));
        // Both uploads are awaited together, since each one reaches the shelf after its OK reply.
        await(() -> booksNamed("北窗") == 1 && booksNamed("南山") == 1);
    }

    @Test
    public void sendingTheSameFileTwiceKeepsOneShelfEntry() throws Exception {
        assertEquals("OK", upload("twice.txt", "同一本书\n"));
        // The first upload must be on the shelf before the second is sent, so the final count of
        // one shows deduplication and not a race.
        await(() -> booksNamed("twice") == 1);
        assertEquals("OK", upload("twice.txt", "同一本书\n"));
        settle(); // the shelf write of the second upload is queued before its answer
        assertEquals(1, booksNamed("twice"));
    }
}
