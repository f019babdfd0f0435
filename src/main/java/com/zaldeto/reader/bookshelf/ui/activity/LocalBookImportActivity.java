/*
 * Lets the user browse storage for .txt files, or scan a directory tree for them, and add the
 * chosen files to the local bookshelf. Browsing starts at homeDir and can climb as far as topDir.
 * Tapping a row either opens a directory or toggles a file in selectedFiles, which is keyed by
 * list position. Starting a scan switches to select mode and runs a ScanThread that posts each
 * found file to ImportHandler, which fills the list and a progress dialog on the main thread.
 * Importing builds LocalBook entries on a pool thread and then posts back so the shelf list is
 * reloaded.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.LocalFileAdapter;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.ui.commonview.ScanImportDialog;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.PermissionDialogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocalBookImportActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * The mode decides what the toolbar subtitle action does and whether the list shows a
     * directory listing or scan results.
     */
    private static final int MODE_SCAN = 0x65;
    private static final int MODE_SELECT = 0x66;

    private int mode = MODE_SCAN;

    /**
     * In scan mode the subtitle starts a scan. In select mode it toggles between selecting every
     * unadded file and clearing the selection. Example: if the adapter reports 5 unadded files and
     * 3 are selected, 5 != 3, so all are selected; with 5 of 5 selected, the selection is cleared.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mode == MODE_SCAN) {
                startScan();
            } else if (mode == MODE_SELECT) {
                selectedCount = fileAdapter.getUnaddedCount();
                selectAll(selectedCount != selectedFiles.size());
            }
        }
    };
    /**
     * Message codes handled by ImportHandler on the main thread.
     */
    private static final int MSG_START_SCAN = 0x03E9;
    private static final int MSG_FILE_FOUND = 0x03EA;
    private static final int MSG_SCAN_TICK = 0x03EB;
    private static final int MSG_SCAN_FINISHED = 0x03EC;
    private static final int MSG_SHOW_SCAN_DIALOG = 0x03ED;
    private static final int MSG_IMPORT_SUCCESS = 0x03EE;
    private ImportHandler handler = new ImportHandler(this);
    /**
     * Set true when the scan thread starts and false by the dialog's stop button. MSG_FILE_FOUND
     * and MSG_SCAN_TICK are ignored while it is false, so files still queued after a stop are not
     * shown.
     */
    private boolean scanning = false;
    private LocalFileAdapter fileAdapter;

    private File homeDir;
    private File topDir;
    private File currentDir;

    private TextView pathText;
    private ListView dirListView;
    private View parentPathView;
    private View importButton;

    /**
     * Keys are positions in fileAdapter, so the map only fits the current list contents; it is
     * cleared whenever the list is reloaded or the mode changes.
     */
    private HashMap<Integer, File> selectedFiles;
    /**
     * Files found by the running scan, in the order ImportHandler received them; emptied when the
     * scan finishes.
     */
    private ArrayList<File> scannedFiles;
    /**
     * Books already on the shelf, used to stop their files from being selected; refreshed after
     * each import.
     */
    private List<LocalBook> shelfBooks;
    private int selectedCount;

    private ScanThread scanThread;
    private ScanImportDialog scanDialog;

    /**
     * Passed to listFiles during a scan so that only names ending in .txt (any case) and
     * directories reach classifyFile, which applies the size and name checks.
     */
    private FilenameFilter txtFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            File file = new File(dir.getAbsolutePath() + "/" + filename);
            return filename.toLowerCase().endsWith(".txt") || file.isDirectory();
        }
    };

    /**
     * Opens the importer once both storage read and write are granted; otherwise it asks for them,
     * and the activity opens from the permission callback if both are then granted. If context is
     * not a BaseFragmentActivity, nothing is requested and nothing opens.
     */
    public static void open(final Context context) {

        if(PermissionUtils.hasPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)){
            launchActivity(context);
            return;
        }
        requestStoragePermission(context);
    }

    private static void launchActivity(Context context) {
        Intent intent = new Intent(context,LocalBookImportActivity.class);
        context.startActivity(intent);
    }

    private static void requestStoragePermission(final Context context) {
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = ((BaseFragmentActivity) context);
            activity.setPermissionCallback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    onPermissionResult(permissions, grantResults,activity);
                }
            });

            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    /**
     * grantResults is read by index, matching the write-then-read order in which
     * requestStoragePermission asks. Both must be granted, so a single result counts as a denial.
     */
    private static void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, Activity context) {
        if(grantResults.length > 1){
            if(grantResults[0] == PERMISSION_GRANTED && grantResults[1] == PERMISSION_GRANTED){
                launchActivity(context);
                return;
            }
        }

        // If a rationale would be shown for any of the permissions, the system-denied dialog
        // appears and its settings action asks again; otherwise a denied dialog with no follow-up
        // action is shown.
        boolean shouldShowPermissionRatio = false;
        for (String permission : permissions) {
            shouldShowPermissionRatio = PermissionUtils.shouldShowRationale(context,permission);
            if (shouldShowPermissionRatio) {
                break;
            }
        }

        if (shouldShowPermissionRatio) {
            PermissionDialogHelper.showSystemPermissionDeniedDialog(context, permissions, new PermissionDialogHelper.PermissionCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onGoSettings() {
                    PermissionUtils.requestPermissions(context, permissions);
                }
            });
        } else {
            PermissionDialogHelper.showPermissionDeniedDialog(context, permissions, new PermissionDialogHelper.PermissionCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onGoSettings() {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_local_import));
        setSubTitle(getString(R.string.title_scan));

        // initPaths must run before initFileList, which opens homeDir and relies on topDir.
        initPaths();
        initFileList();
    }

    @Override
    public void initViews() {
        dirListView = (ListView) findViewById(R.id.listview_dir);
        pathText = (TextView) findViewById(R.id.tv_current_path);
        parentPathView = findViewById(R.id.tv_goto_parent_path);
        importButton = findViewById(R.id.btn_import);

        createScanDialog();
    }

    @Override
    public void initData() {
        parentPathView.setOnClickListener(this);
        importButton.setOnClickListener(this);
        setSubTitleClickListener(actionClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_localbook_import;
    }

    /**
     * Prefers /mnt/sdcard, with its parent as the highest directory the user may climb to;
     * otherwise uses the external storage root, with the file-system root as the limit. Example:
     * with /mnt/sdcard present, the parent link can reach /mnt.
     */
    private void initPaths() {
        File file = new File("/mnt/sdcard");
        if (file.exists() && file.isDirectory()) {
            homeDir = file;
            topDir = file.getParentFile();
        } else {
            homeDir = Environment.getExternalStorageDirectory();
            topDir = new File("/");
        }
    }

    private void initFileList() {
        selectedFiles = new HashMap<>();
        scannedFiles = new ArrayList<>();
        shelfBooks = BookshelfManager.getInstance(this).getLocalBooks();
        if (topDir != null) {
            currentDir = homeDir;

            fileAdapter = new LocalFileAdapter(this, homeDir, shelfBooks);
            dirListView.setAdapter(fileAdapter);
            dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Directory rows are opened; file rows are toggled in or out of the selection.
                    File selectFile = fileAdapter.getFile(position);
                    DebugLog.error("onItemClick", "selectFile:" + selectFile);
                    if (selectFile.isDirectory()) {
                        navigateTo(selectFile);
                    } else {
                        toggleSelection(view, selectFile, position);
                    }
                }
            });
            pathText.setText(currentDir.getAbsolutePath());
        }
    }

    /**
     * Reloads the list for newDir and hides the parent link only at topDir. The selection is
     * cleared because its keys are list positions that no longer refer to the same files.
     */
    private void navigateTo(File newDir) {
        currentDir = newDir;
        pathText.setText(currentDir.getAbsolutePath());
        fileAdapter.loadFiles(newDir);
        fileAdapter.notifyDataSetChanged();
        parentPathView.setVisibility(topDir.equals(currentDir) ? View.INVISIBLE : View.VISIBLE);
        selectedFiles.clear();
    }

    /**
     * Changes the row's checked mark and the map entry together, then hands the adapter the key
     * set so redrawn rows keep their marks.
     */
    private void toggleSelection(View itemView, File selectFile, int position) {

        // books already on the shelf cannot be selected
        if (null != findShelfBook(selectFile)) {
            return;
        }

        if (selectedFiles.containsKey(position)) {
            fileAdapter.setItemChecked(itemView, false);
            selectedFiles.remove(position);
        } else {
            fileAdapter.setItemChecked(itemView, true);
            selectedFiles.put(position, selectFile);
        }
        fileAdapter.setSelectedSet(selectedFiles.keySet());
        refreshSelectAllLabel();
    }

    /**
     * Only in select mode: the subtitle reads deselect-all when every unadded file counted by the
     * adapter is selected, and select-all otherwise.
     */
    private void refreshSelectAllLabel() {
        if(mode == MODE_SELECT){
            selectedCount = fileAdapter.getUnaddedCount();
            setSubTitle(selectedCount == selectedFiles.size() ? getString(R.string.deselect_all):getString(R.string.select_all));
        }
    }

    /**
     * Matches by exact absolute path string; returns null when the file is not on the shelf.
     */
    private LocalBook findShelfBook(File file) {
        LocalBook foundBook = null;
        for (LocalBook book : shelfBooks) {
            if (book.getFilePath().equals(file.getAbsolutePath())) {
                foundBook = book;
                break;
            }
        }
        return foundBook;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_parent_path:
                goToParent();
                break;
            case R.id.btn_import:
                importSelected();
                break;
        }
    }

    /**
     * Back-key navigation stops at homeDir as well as topDir, so the back key never climbs above
     * the starting directory, while the parent link can reach topDir. It returns false at either
     * boundary so onBackPressed can leave the screen. Example: with home /mnt/sdcard, back from
     * /mnt/sdcard/books goes to /mnt/sdcard, and back again closes the screen.
     */
    private boolean goUpIfPossible() {
        boolean result = false;
        // check reach boundary
        if (!homeDir.equals(currentDir) && !topDir.equals(currentDir)) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                navigateTo(parent);
                result = true;
            }
        }
        return result;
    }

    /**
     * With an empty selection only a toast is shown. The selected files are copied into a new list
     * before the pool task runs, so later changes to selectedFiles on the main thread do not reach
     * the task.
     */
    private void importSelected() {
        if (selectedFiles.size() == 0) {
            ToastUtils.showToast(this,R.string.message_imported_no_select);
        } else {
            final ArrayList<File> selectedFileList = new ArrayList<>();
            selectedFileList.addAll(selectedFiles.values());
            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<LocalBook> newBooks = new ArrayList<>();
                    for (File file : selectedFileList) {
                        LocalBook localBook = BookshelfManager.getInstance(LocalBookImportActivity.this).findLocalBook(file);
                        // When findLocalBook returns null (the file is not on the shelf yet), a book
                        // with the file's name and path and progress -1 is collected and added.
                        if(localBook == null ){
                            LocalBook newBook = new LocalBook();
                            newBook.setBookName(SdCardFileUtils.getFileNameWithoutExtension(file));
                            newBook.setFilePath(file.getAbsolutePath());
                            newBook.setModDate(new Date());
                            newBook.setProgress(-1);
                            newBooks.add(newBook);
                        }
                    }
                    // Only files not found on the shelf are passed, so importing files that were
                    // already added adds nothing.
                    BookshelfManager.getInstance(LocalBookImportActivity.this).addLocalBooks(newBooks);
                    // Posted whether or not any new book was added.
                    Message message = handler.obtainMessage();
                    message.what = MSG_IMPORT_SUCCESS;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Parent-link navigation: unlike goUpIfPossible, it stops only at topDir, so it can climb
     * above homeDir.
     */
    private boolean goToParent() {
        boolean result = false;
        // check reach boundary
        if (!topDir.equals(currentDir)) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                navigateTo(parent);
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs on the main thread through MSG_IMPORT_SUCCESS. Reloading shelfBooks makes findShelfBook
     * and the adapter treat the imported files as added.
     */
    private void reloadAfterImport() {
        //重新加载已有书架书列表
        shelfBooks = BookshelfManager.getInstance(this).getLocalBooks();
        fileAdapter.setLocalBooks(shelfBooks);
        selectedCount = fileAdapter.getUnaddedCount();
        Toast.makeText(this, R.string.message_imported_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Leaving select mode returns to scan mode and reloads currentDir, which replaces the scan
        // results with the directory listing. Outside select mode, back moves up a directory
        // before it closes the screen.
        if (mode == MODE_SELECT) {
            setScanMode(false);
            navigateTo(currentDir);
        } else if(!goUpIfPossible()){
            super.onBackPressed();
        }
    }

    /**
     * true enters select mode with the parent link hidden; false restores scan mode. In both cases
     * the selection is cleared because the list contents are about to change.
     */
    private void setScanMode(boolean selectMode) {
        if (selectMode) {
            parentPathView.setVisibility(View.GONE);
            mode = MODE_SELECT;
            setSubTitle(getString(R.string.select_all));
        } else {
            parentPathView.setVisibility(View.VISIBLE);
            mode = MODE_SCAN;
            setSubTitle(getString(R.string.title_scan));
        }
        selectedFiles.clear();
    }

    /**
     * The scan starts from currentDir. Select mode is entered first, so the subtitle becomes the
     * select-all action while results arrive.
     */
    private void startScan() {
        setScanMode(true);
        scanThread = new ScanThread(currentDir);
        scanThread.start();
    }

    /**
     * Selecting walks the adapter's list in order and stops at the first entry that is not a
     * regular file. It skips shelf books and files already selected; afterwards the key set is
     * passed to the adapter and the list is redrawn.
     */
    private void selectAll(boolean select) {
        if (select) {
            for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                File file = fileAdapter.getFiles().get(i);
                if (!file.isFile())
                    break;
                if (findShelfBook(file) == null && !selectedFiles.containsValue(file))
                    selectedFiles.put(i, file);
            }
        } else {
            selectedFiles.clear();
        }
        refreshSelectAllLabel();
        fileAdapter.setSelectedSet(selectedFiles.keySet());
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the dialog on demand when none exists yet.
     */
    private void showScanDialog() {
        if (scanDialog == null) {
            createScanDialog();
        }
        scanDialog.show();
    }

    /**
     * The dialog cannot be dismissed with the back key, so its stop button is the way out. The
     * button cancels the scan thread, clears scanning so queued results are ignored, and closes
     * the dialog.
     */
    private void createScanDialog() {
        scanDialog = new ScanImportDialog(LocalBookImportActivity.this);
        scanDialog.setStopListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanThread != null) {
                    scanThread.cancel();
                    scanning = false;
                }
                if (scanDialog != null && scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }
            }
        });
        scanDialog.setCancelable(false);

    }

    private volatile int scanCount = 0;
    private String latestFileName;

    /**
     * Shows the number of files found so far and, once any file has been found, the name of the
     * latest one.
     */
    private void updateScanDialog() {
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.setInfo(getString(R.string.scan_info, scannedFiles.size()));
            if (!TextUtils.isEmpty(latestFileName)) {
                scanDialog.setLastInfo(getString(R.string.scan_latest_info, latestFileName));
            }
        }
    }

    /**
     * Walks the directory tree off the main thread and reports each book file to handler in its
     * own message; all list and dialog updates happen in ImportHandler.
     */
    private class ScanThread extends Thread {
        private File startDir;
        /**
         * Set by cancel from the main thread and checked before each directory and each entry, so
         * a stop ends the walk at the next check.
         */
        private boolean cancelled;

        private static final int TYPE_BOOK_FILE = 0x03E9;
        private static final int TYPE_DIRECTORY = 0x03EA;
        private static final int TYPE_OTHER = 0x03EB;

        public ScanThread(File dir) {
            startDir = dir;
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * MSG_SCAN_FINISHED removes the delayed show message if it is still pending, so a scan
         * that finishes within 200 ms shows no dialog. MSG_SCAN_FINISHED is also sent after a
         * cancel.
         */
        @Override
        public void run() {
            scanning = true;
            scanCount = 0;
            //开始连接messagequeue,启动延迟任务，显示进度条
            handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_DIALOG, 200);
            scanBreadthFirst(startDir);
            handler.sendEmptyMessage(MSG_SCAN_FINISHED);
        }

        /**
         * 递归算法
         * @param root
         */
        private void scanRecursive(File root) {
            if(cancelled)
                return;
            // Depth-first: each subdirectory is fully scanned before the next entry of its parent,
            // so recursion depth follows directory depth.
            File[] list = root.listFiles(txtFilter);
            if (list != null) {
                for (File file : list) {
                    if(cancelled)
                        break;
                    int type = classifyFile(file);
                    if (type == TYPE_BOOK_FILE) {
                        Message message = handler.obtainMessage(MSG_FILE_FOUND);
                        message.obj = file;
                        handler.sendMessage(message);
                    } else if (type == TYPE_DIRECTORY) {
                        scanRecursive(file);
                    }
                }
            }
        }

        /**
         * 广度优先算法
         * @param root
         */
        private void scanBreadthFirst(File root){
            // Directories are queued and scanned level by level from root, so files nearer root
            // are reported first.
            Queue<File> queue=new LinkedList<>();
            queue.offer(root);
            while(queue.size()!=0&&!cancelled){
                File currentRoot=queue.poll();
                File[] arr = currentRoot.listFiles(txtFilter);
                if(arr!=null){
                    for(File file:arr){
                        if(cancelled)
                            break;
                        int type = classifyFile(file);
                        if(type==TYPE_BOOK_FILE){
                            Message message = handler.obtainMessage(MSG_FILE_FOUND);
                            message.obj = file;
                            handler.sendMessage(message);
                        }else if(type==TYPE_DIRECTORY){
                            queue.offer(file);
                        }
                    }
                }
            }

        }

        /**
         * The "log" test is case-sensitive, while the .txt test ignores case. Example: an 8 KB
         * notes.txt and a 50 KB catalog.txt are both TYPE_OTHER, while a 50 KB Novel.TXT is
         * TYPE_BOOK_FILE. Directories whose names do not start with a dot are descended into.
         */
        private int classifyFile(File file) {
            /**
             * 文件，排除带有log的txt文件
             */
            if (file.isFile() && !file.getName().contains("log")
                    && !file.getName().startsWith(".")
                    && file.length() > 10 * 1024 //过滤10k以下的txt文件
                    && file.getName().toLowerCase().endsWith(".txt")) {
                return TYPE_BOOK_FILE;

            } else if (file.isDirectory() && !file.getName().startsWith(".")) {
                return TYPE_DIRECTORY;
            }
            return TYPE_OTHER;
        }

    }

    /**
     * Holds the activity weakly, so messages that arrive after it has been collected are dropped
     * instead of keeping it alive.
     */
    static class ImportHandler extends Handler {
        WeakReference<LocalBookImportActivity> activityRef;

        ImportHandler(LocalBookImportActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LocalBookImportActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_IMPORT_SUCCESS:
                        activity.reloadAfterImport();
                        break;
                    case MSG_START_SCAN:
                        activity.startScan();
                        //发送定时更新的message
                        sendEmptyMessageDelayed(MSG_SCAN_TICK, 1000);
                        break;
                    // Repeats every 1500 ms only while a scan runs with its dialog showing;
                    // otherwise the cycle ends.
                    case MSG_SCAN_TICK:
                        if (activity.scanning && activity.scanDialog != null && activity.scanDialog.isShowing()) {
                            activity.updateScanDialog();
                            sendEmptyMessageDelayed(MSG_SCAN_TICK, 1500);
                        }
                        break;
                    // Each found file is appended, and the adapter gets the scanned list and the
                    // current selection before redrawing. The path line shows the running count
                    // instead of a path.
                    case MSG_FILE_FOUND:
                        if (activity.scanning) {
                            if (msg.obj != null) {
                                File file = (File) msg.obj;
                                activity.scannedFiles.add(file);
                                activity.latestFileName = file.getName();
                                activity.fileAdapter.setFiles(activity.scannedFiles);
                                activity.fileAdapter.setSelectedSet(activity.selectedFiles.keySet());
                                activity.fileAdapter.notifyDataSetChanged();
                                activity.pathText.setText(activity.getString(R.string.scan_result, activity.scannedFiles.size()));
                            }
                            if (activity.scanDialog != null && activity.scanDialog.isShowing())
                                activity.updateScanDialog();
                        }
                        break;
                    // Pending tick and dialog-show messages are dropped so neither fires after the
                    // scan, and scannedFiles is emptied for the next scan.
                    case MSG_SCAN_FINISHED:
                        removeMessages(MSG_SCAN_TICK);
                        removeMessages(MSG_SHOW_SCAN_DIALOG);
                        if (activity.scanDialog != null && activity.scanDialog.isShowing())
                            activity.scanDialog.dismiss();
                        activity.scannedFiles.clear();
                        break;
                    case MSG_SHOW_SCAN_DIALOG:
                        activity.showScanDialog();
                        break;
                }
            }
        }
    }
}
