/*
 * Opens a local .txt book in the reader, either from a shelf id extra or from an ACTION_VIEW file
 * or content URI, and links page turns to read-aloud playback. The static open methods first
 * obtain storage read permission, then start this activity. loadBookFromIntent resolves bookId
 * before the base activity is set up, and a book that cannot be resolved finishes the activity.
 * Page turns are reported to LocalReadPresenter. While ListenController is active, onPlaybackEnded
 * and onPageTurned together hand each new page to playback.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.LocalBookReadView;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.pageturn.PageTouchListener;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.PermissionDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reader for local .txt books. It is opened either by shelf id or by an ACTION_VIEW intent with a
 * file or content URI.
 */
public class LocalReadActivity extends BaseReadActivity implements PageTouchListener {
    /**
     * Intent extra key for the shelf id read in loadBookFromIntent.
     */
    public static final String EXTRA_LOCAL_BOOK_ID = "Local_book_id";
    public long bookId;
    private boolean invalidBook = false;
    /**
     * Set when playback of a page ends; cleared once a page turn hands the next page to playback,
     * or when listening stops.
     */
    private boolean waitingForPage = false;

    @Override
    protected BaseReadController createViewManager() {
        return createLocalReadController();
    }

    @Override
    protected ReadController createEventManager() {
        return createLocalReadPresenter();
    }

    /**
     * The book is resolved before super.onCreate so invalidBook is already known, and initViews
     * skips setup when it is true. finish() does not stop this method, so super.onCreate still
     * runs, and the catalog and touch listener are set up only for a valid book.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        invalidBook = !loadBookFromIntent(getIntent());
        if (invalidBook) {
            finish();
        }
        super.onCreate(savedInstanceState);
        if (!invalidBook) {
            ((LocalReadPresenter) eventManager).loadCatalogItems();
            ((LocalBookReadView) ((LocalReadController) viewManager).getReadView()).setPageTouchListener(this);
        }


    }


    protected LocalReadController createLocalReadController() {
        return new LocalReadController(this);
    }

    /**
     * Reads viewManager, so the presenter gets a controller only if createViewManager has already
     * run.
     */
    protected LocalReadPresenter createLocalReadPresenter() {
        return new LocalReadPresenter(this, (LocalReadController) viewManager);
    }

    /**
     * Returns true only when bookId names a shelf book whose file exists; any exception is logged
     * and reported as false. An intent without an action is read by shelf id, and the default -1
     * for a missing extra fails the id >= 0 check. A shelf entry whose file is gone is removed
     * from the shelf, with a toast naming it.
     */
    private boolean loadBookFromIntent(Intent intent) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(intent.getAction())) {
                bookId = intent.getLongExtra(EXTRA_LOCAL_BOOK_ID, -1);
                if (bookId >= 0) {
                    LocalBook book = BookshelfManager.getInstance(this).getLocalBook(bookId);
                    if (book != null && new File(book.getFilePath()).exists()) {
                        result = true;
                    } else {
                        if (book != null) {
                            ToastUtils.showToast(this, "<" + book.getBookName() +">"+ getString(R.string.message_file_not_exists));
                        }
                        List<LocalBook> removeList = new ArrayList<>();
                        removeList.add(book);
                        BookshelfManager.getInstance(this).removeLocalBooks(removeList);
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    DebugLog.error("xxx", "uri:" + uri + " scheme:" + uri.getScheme());
                    // A file URI must point to a regular .txt file. An existing shelf entry is
                    // reused by path; otherwise a new entry is saved with progress -1, and a
                    // negative id from saveLocalBook counts as failure.
                    if ("file".equals(uri.getScheme())) {
                        File file = new File(uri.getPath());
                        if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                            LocalBook book = BookshelfManager.getInstance(this).findLocalBook(file);
                            if (book != null) {
                                bookId = book.getId();
                                result = true;
                            } else {
                                book = new LocalBook();
                                book.setBookName(SdCardFileUtils.getFileNameWithoutExtension(file));
                                book.setFilePath(file.getAbsolutePath());
                                book.setModDate(new Date());
                                book.setProgress(-1);
                                bookId = BookshelfManager.getInstance(this).saveLocalBook(book);
                                if (bookId >= 0) {
                                    result = true;
                                }
                            }
                        }
                    } else if ("content".equals(uri.getScheme())) {
                        // The text is kept as a .txt book where the Wi-Fi import keeps its uploads, then opened as a file.
                        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Only the last path element of the display name is kept, so the copy
                            // always lands directly in the external storage root. The copy is then
                            // opened through the file branch by a recursive call, which also
                            // registers it on the shelf.
                            File file = new File(Environment.getExternalStorageDirectory(), new File(cursor.getString(0)).getName());
                            SdCardFileUtils.writeStreamToFile(this, getContentResolver().openInputStream(uri), file);
                            result = loadBookFromIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("LocalReadActivity", e.getMessage());
        }
        return result;
    }

    /**
     * waitingForPage is reset so that no pending read-aloud handoff outlives the receivers;
     * onDestroy also calls this after super.onDestroy.
     */
    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        waitingForPage = false;
    }

    @Override
    public void initViews() {
        // Skipped for an invalid book, for which onCreate has already called finish.
        if (!invalidBook)
            super.initViews();
    }

    @Override
    public void initData() {

    }

    /**
     * Only read access is needed here. Without it, the request goes through a BaseFragmentActivity
     * callback, and the book opens once the first result is granted; other contexts get no
     * request.
     */
    public static void openBook(Context context, long bookId) {
        if(PermissionUtils.hasPermission(context,permission.READ_EXTERNAL_STORAGE)){
            launchBook(context, bookId);
            return;
        }

        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = ((BaseFragmentActivity) context);
            activity.setPermissionCallback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    onBookPermissionResult(permissions, grantResults, activity, bookId);
                }
            });
            PermissionUtils.requestPermissions(activity, new String[]{permission.READ_EXTERNAL_STORAGE});
        }
    }

    public static void openBookFromIntent(Context context, Intent intent) {

        if(PermissionUtils.hasPermission(context,permission.READ_EXTERNAL_STORAGE)){
            launchIntent(context, intent);
            return;
        }

        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = ((BaseFragmentActivity) context);
            activity.setPermissionCallback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    onIntentPermissionResult(permissions, grantResults, activity, intent);
                }
            });
            PermissionUtils.requestPermissions(activity, new String[]{permission.READ_EXTERNAL_STORAGE});
        }
    }

    /**
     * On denial, a dialog is shown whose cancel action toasts through the application context
     * rather than the activity.
     */
    private static void onBookPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, Activity activity, long bookId) {
        if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
            launchBook(activity, bookId);
        } else {
            final Context appContext = ZaldeToApplication.getAppContext();
            PermissionDialogHelper.showPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                @Override
                public void onCancel() {
                    ToastUtils.showToast(appContext, appContext.getString(R.string.toast_permission_denied_cannot_read));
                }

                @Override
                public void onGoSettings() {
                }
            });
        }
    }

    /**
     * Mirrors onBookPermissionResult but reopens with the original intent's action and data.
     */
    private static void onIntentPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, Activity activity, Intent intent) {
        if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
            launchIntent(activity, intent);
        } else {
            final Context appContext = ZaldeToApplication.getAppContext();
            PermissionDialogHelper.showPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                @Override
                public void onCancel() {
                    ToastUtils.showToast(appContext, appContext.getString(R.string.toast_permission_denied_cannot_read));
                }

                @Override
                public void onGoSettings() {
                }
            });
        }
    }

    private static void launchBook(Context context, long bookId) {
        Intent intent = new Intent(context, LocalReadActivity.class);
        intent.putExtra(EXTRA_LOCAL_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    /**
     * Only the action and data are copied, so extras are dropped and loadBookFromIntent takes its
     * ACTION_VIEW branch.
     */
    private static void launchIntent(Context context, Intent intent) {
        Intent localIntent = new Intent(context, LocalReadActivity.class);
        localIntent.setAction(intent.getAction());
        localIntent.setData(intent.getData());
        context.startActivity(localIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        // The layout is rebuilt only when the new orientation matches the stored setting:
        // landscape with value 0, or portrait with value 1. Any other change gets only the base
        // handling.
        boolean convertToLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && readConfig.getScrrenOrientation() == 0;
        boolean convertToPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && readConfig.getScrrenOrientation() == 1;
        if (convertToLandscape || convertToPortrait) {
            super.onConfigurationChanged(newConfig);
            setContentView(getLayoutResId());
            ((LocalReadController) viewManager).reloadLayout(false);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPageTouchEvent(MotionEvent event) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // On failure a toast is shown and the activity finishes. On success the presenter reloads
        // the book and the drawer is rebuilt for it.
        if (loadBookFromIntent(intent)) {
            super.onNewIntent(intent);
            ((LocalReadPresenter) eventManager).loadBook();
            ((LocalReadController) viewManager).setupDrawer();
        } else {
            ToastUtils.showToast(this, R.string.message_localbook_open_error);
            finish();
        }
    }

    @Override
    public String getBookId() {
        return String.valueOf(bookId);
    }

    @Override
    public void onPageTurnStart(boolean isNext) {
    }

    @Override
    public void onEdgeReached(boolean edgeDirection) {

    }

    /**
     * After a turn that has page data, the presenter is told the direction. While listening,
     * saveCurrentPage may start playback of the new page.
     */
    @Override
    public void onPageTurned(boolean isNext) {
        BookSettings curBook = ((LocalBookReadView) ((LocalReadController) viewManager).getReadView()).getCurPageData();
        if (curBook != null) {
            ((LocalReadPresenter) eventManager).onSyncFinished(isNext);

            if (ListenController.getInstance().isActive()) {
                saveCurrentPage(curBook);
            }
        }
    }

    /**
     * Acts once per onPlaybackEnded because the flag is cleared first. An empty page then ends
     * playback again; otherwise the page now shown is played.
     */
    private void saveCurrentPage(BookSettings curBookSettings) {
        if (waitingForPage) {
            waitingForPage = false;
            if (curBookSettings.pages == null || curBookSettings.pages.isEmpty()) {
                onPlaybackEnded();
            } else {
                ListenController.getInstance().play(((LocalBookReadView) ((LocalReadController) viewManager).getReadView()).getCurPageData());
            }
        }
    }


    /**
     * Marks that the next page turn should resume playback and clears highlights on the current
     * page. The base handling runs when listening is inactive or the next page has content. If
     * listening is active and no next page with content exists, playback stops and the flag is
     * cleared, so no later turn restarts it.
     */
    @Override
    public void onPlaybackEnded() {
        waitingForPage = true;
        LocalBookReadView readView = (LocalBookReadView) ((LocalReadController) viewManager).getReadView();
        if (readView != null && readView.getCurPageData() != null && readView.getCurPageData().pages != null) {
            for (int i = 0; i < readView.getCurPageData().pages.size(); i++) {
                readView.getCurPageData().pages.get(i).highlighted = false;
            }
        }
        BookSettings readingPage = ((LocalBookReadView) ((LocalReadController) viewManager).getReadView()).getNextPageData();
        if (!ListenController.getInstance().isActive() || (readingPage != null && readingPage.pages != null && !readingPage.pages.isEmpty())) {
            super.onPlaybackEnded();
        } else {
            ListenController.getInstance().stop();
            waitingForPage = false;
        }
    }

}
