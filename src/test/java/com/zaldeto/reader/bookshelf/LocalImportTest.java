/*
 * Writes .txt books under external storage and imports them through LocalBookImportActivity. One
 * test imports from a folder scan, with a file that is too small to be taken. Another imports by
 * touching the folder's row and then the file's row. Each test clears the shelf first, so the book
 * counts it waits for are exact. A last test imports the bundled books and checks the records they
 * create.
 */
package com.zaldeto.reader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.cache.PreImportBookManager;
import com.zaldeto.reader.bookshelf.ui.activity.LocalBookImportActivity;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Local .txt books reach the shelf by a folder scan, and the bundled list on first start. */
public class LocalImportTest extends CommonTestSupport {

    private Context context;
    private BookshelfManager manager;

    /**
     * Empties the shelf so each test's expected count of local books starts from zero.
     */
    @Before
    public void emptyShelf() {
        context = RuntimeEnvironment.getApplication();
        manager = BookshelfManager.getInstance(context);
        manager.clearAll();
    }

    /** A book file the scan accepts: a .txt name without "log", over 10 KB. */
    private static File writeBook(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        StringBuilder text = new StringBuilder();
        while (text.length() < 6000) {
            text.append("第一章 山路\n雨后的山路很滑，他走得很慢。\n");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void scannedFolderBooksLandOnTheShelf() throws Exception {
        // rain.txt is one folder deep and road.txt two, which tests that the scan goes into
        // subfolders; note.txt is far under 10 KB and must be left out.
        File root = Environment.getExternalStorageDirectory();
        File rain = writeBook(new File(root, "novels"), "rain.txt");
        File road = writeBook(new File(root, "novels/more"), "road.txt");
        File small = new File(root, "novels/note.txt");
        try (FileOutputStream out = new FileOutputStream(small)) {
            out.write("too short".getBytes(StandardCharsets.UTF_8));
        }

        LocalBookImportActivity importer = Robolectric.buildActivity(LocalBookImportActivity.class).setup().get();
        final ListView list = (ListView) importer.findViewById(R.id.listview_dir);
        // The subtitle is clicked once before the list holds the two books and once more before
        // import is pressed; the test relies on this order.
        importer.getSubTitleView().performClick();
        // A count of two means the scan found both large books and not note.txt.
        await(() -> list.getAdapter().getCount() == 2);
        importer.getSubTitleView().performClick();
        importer.findViewById(R.id.btn_import).performClick();
        await(() -> manager.getLocalBooks().size() == 2);

        Set<String> paths = new HashSet<>();
        for (LocalBook book : manager.getLocalBooks()) {
            paths.add(book.getFilePath());
        }
        assertTrue(paths.toString(), paths.contains(rain.getAbsolutePath()));
        assertTrue(paths.toString(), paths.contains(road.getAbsolutePath()));
    }

    @Test
    public void aFileChosenByATouchInTheFolderListIsImported() throws Exception {
        File rain = writeBook(new File(Environment.getExternalStorageDirectory(), "novels"), "rain.txt");
        LocalBookImportActivity importer = Robolectric.buildActivity(LocalBookImportActivity.class).setup().get();
        ListView list = (ListView) importer.findViewById(R.id.listview_dir);
        // The folder row is touched to enter the folder, then the file row is touched to choose
        // the book, before import is pressed.
        touchRow(list, "novels");
        touchRow(list, "rain.txt");
        touch(importer.findViewById(R.id.btn_import));
        await(() -> manager.getLocalBooks().size() == 1);
        assertEquals(rain.getAbsolutePath(), manager.getLocalBooks().get(0).getFilePath());
    }

    /** A touch on the row showing this text, at its text. */
    private static void touchRow(ListView list, String text) {
        // Waits for a row with the text to appear, since the folder list fills in later, and then
        // touches that row.
        await(() -> showsText(list, text));
        touch(shown(list, text));
    }

    @Test
    public void bundledBooksArePutOnTheShelfOnFirstStart() {
        // importBooks returns the number of bundled books put on the shelf; two are expected,
        // including records 5001 and 5003.
        assertEquals(2, PreImportBookManager.getInstance().importBooks());
        assertNotNull(manager.getRecord("5001"));
        assertEquals("春日来信", manager.getRecord("5003").getBookName());
        assertTrue(manager.getRecord("5003").isInBookshelf());
    }
}
