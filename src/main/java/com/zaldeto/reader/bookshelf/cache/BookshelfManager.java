/*
 * Keeps the reader's bookshelf: imported local files live in one store and novel reading records
 * in another, and the two are merged into one sorted list for display. Records carry an
 * in-bookshelf flag and a rect flag. The add methods insert or update a record, notify the server
 * when a user is logged in, and set the synced flag. syncBookshelf uploads the rect-zero bookshelf
 * records as JSON. The server's book list is then reconciled on a queue thread by
 * mergeServerRecords, which saves, inserts and deletes local records, asks the server to delete
 * newer local deletions, and preloads a next chapter for auto-order books.
 */
package com.zaldeto.reader.bookshelf.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener.ResponseCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.dao.LocalBookDAO;
import com.zaldeto.reader.bookshelf.dao.NovelRecordDao;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.DeleteBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.DeleteBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.EndpageRecommend;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelf;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架管理
 *
 */
public class BookshelfManager {
    /**
     * Receives the outcome of syncBookshelf. After a successful merge, onSynced runs on the queue
     * worker thread, not the calling thread. Its count is the number of already known books whose
     * latest chapter title changed.
     */
    public interface SyncListener {
        void onSynced(int count);

        void onSyncFailed(String reason);
    }

    private static BookshelfManager instance;
    /**
     * Upper limit on records kept outside the bookshelf; it is only enforced when saveRecord
     * stores an out-of-bookshelf record.
     */
    private static final int MAX_RECORD_COUNT = 20;

    private NovelRecordDao recordStore;
    private LocalBookDAO localStore;

    /**
     * Set true by addOrUpdateBook, addRecord and addRecommendedBook, and cleared only by
     * resetSynced; syncBookshelf itself never changes it.
     */
    private boolean synced;

    private BookshelfManager(Context context) {
        localStore = new LocalBookDAO(context);
        recordStore = new NovelRecordDao(context);
        synced = false;
    }

    public static BookshelfManager getInstance(Context context) {
        // 全局只需要创建和使用一个实例，应用生命周期内不释放
        if (instance == null) {
            // The passed context is never used. The single instance is built on
            // BaseApplication.getContext(), so it lives for the whole app and never holds an activity.
            instance = new BookshelfManager(BaseApplication.getContext());
        }
        return instance;
    }

    /**
     * Closes both stores but leaves the cached instance in place, so getInstance keeps returning
     * this same object afterwards.
     */
    public void close() {
        localStore.close();
        recordStore.close();
    }

    // 获取所有书架书籍（本地书籍和阅读记录）
    public List<BaseBook> getAllBooks() {
        List<LocalBook> localBooks = getLocalBooks();
        List<NovelRecord> records = getRecords();
        List<TimeLimitedRecord> timeLimitedRecords = TimeLimitedManager.getInstance(BaseApplication.getContext()).getTimeLimitedList();
        // Each time-limited entry is matched to records by bid. A match is marked preloaded, and
        // its sync time and last-open time are replaced by the entry's start and end times. If two
        // entries share a bid, the later one in the list wins. Nothing in this method writes these
        // changes back to the store.
        if (timeLimitedRecords != null) {
            for (int i = 0; i < timeLimitedRecords.size(); i++) {
                TimeLimitedRecord timeLimitedRecord = timeLimitedRecords.get(i);
                DebugLog.error("getAllBookShelfBooks", "TimeLimitedRecord:" + timeLimitedRecord);
                for (int j = 0; j < records.size(); j++) {
                    if (timeLimitedRecord.getBid().equals(records.get(j).getBid())) {
                        records.get(j).setPreloaded(true);
                        DebugLog.error("getAllBookShelfBooks", "setInTimeLimited true!" + records.get(j).getBookName());
                        records.get(j).setSyncTime(timeLimitedRecord.getStartTime());
                        records.get(j).setLastOpenTime(timeLimitedRecord.getEndTime());
                    }
                }
            }
        }
        DebugLog.error("getAllBookShelfBooks", "records:" + records.size());
        List<BaseBook> allBooks = new ArrayList<BaseBook>();
        allBooks.addAll(localBooks);
        allBooks.addAll(records);
        // 排序：选中的优先，其次按 LatestReadDate、ModDate 中较晚者倒序，相同则按书名
        Collections.sort(allBooks, new Comparator<BaseBook>() {
            @Override
            public int compare(BaseBook lhs, BaseBook rhs) {
                // Starts at 1, so a null lhs sorts after anything; a null rhs returns -1, which
                // also sends the null toward the end.
                int ret = 1;
                if (lhs != null) {
                    if (rhs == null) {
                        return -1;
                    }
                    // Selected books always come ahead of unselected ones before any date is
                    // looked at.
                    if (lhs.isSelected() && !rhs.isSelected()) {
                        return -1;
                    }
                    if (!lhs.isSelected() && rhs.isSelected()) {
                        return 1;
                    }

                    // A missing date counts as 0, so a book with neither date sorts after every
                    // dated book.
                    long readDate = 0;
                    if (null != lhs.getLatestReadDate()) {
                        readDate = lhs.getLatestReadDate().getTime();
                    }

                    long modDate = 0;
                    if (null != lhs.getModDate()) {
                        modDate = lhs.getModDate().getTime();
                    }
                    // The later of the two dates ranks the book. Read at 1000 and modified at 2000
                    // gives 2000, so this book beats one read at 1500 with no mod date.
                    long lhsRelDate = Math.max(readDate, modDate);

                    readDate = 0;
                    if (null != rhs.getLatestReadDate()) {
                        readDate = rhs.getLatestReadDate().getTime();
                    }
                    modDate = 0;
                    if (null != rhs.getModDate()) {
                        modDate = rhs.getModDate().getTime();
                    }
                    long rhsRelDate = Math.max(readDate, modDate);

                    // A positive difference means lhs is newer and goes first (-1), giving
                    // newest-first order. Equal times fall back to ascending book name, which
                    // needs a non-null name on lhs.
                    long compareResult = lhsRelDate - rhsRelDate;
                    if (compareResult == 0) {
                        ret = lhs.getBookName().compareTo(rhs.getBookName());
                    } else {
                        if (compareResult > 0) {
                            ret = -1;
                        } else {
                            ret = 1;
                        }
                    }
                }
                return ret;
            }
        });

        return allBooks;
    }

    public List<NovelRecord> getRecords() {
        return recordStore.getActiveBookshelfRecords();
    }

    public boolean addBook(BookIntroduction introduction) {
        return addOrUpdateBook(introduction, false);
    }

    /**
     * Looks the record up by book id. A new record is built from the introduction with rect 1 when
     * addToBookshelf is set and 0 otherwise. An existing one is refreshed from the introduction
     * and always reset to rect 0. Both paths leave the record in the bookshelf. Returns true only
     * when the store insert or update succeeded, but the server call and the synced flag happen
     * either way.
     */
    public boolean addOrUpdateBook(BookIntroduction introduction, boolean addToBookshelf){
        boolean ret = false;
        // A null introduction or an empty id returns false with no store or server call.
        if (introduction == null || TextUtils.isEmpty(introduction.id)) {
            return ret;
        }

        NovelRecord record = getRecord(introduction.id);
        if (record == null) {
            record = NovelRecord.fromIntroduction(introduction);
            record.setRect(addToBookshelf?1:0);
            if (saveRecord(record, true)) {
                ret = true;
            }
        } else {
            record.setInBookshelf(true);
            record.setTotalChapters(introduction.chapterNum);
            record.setLatestTitle(introduction.chapterName);
            NovelRecord.copyIntroductionDetails(introduction, record);
            record.setRect(0);
            if (updateRecord(record) > 0) {
                ret = true;
            }
        }
        if (UserAccountManager.getInstance().isLoggedIn()) {
            addBookToServer(record.getBid());
        }
        synced = true;
        return ret;
    }

    /**
     * An unknown bid inserts the given record into the bookshelf as it is. A known one keeps its
     * stored data and only takes the new chapter count when it is positive, and the new latest
     * title when it is non-empty, so an incomplete record cannot blank existing fields.
     */
    public boolean addRecord(NovelRecord record) {
        boolean ret = false;
        if (record == null || TextUtils.isEmpty(record.getBid())) {
            return ret;
        }

        NovelRecord oldRecord = getRecord(record.getBid());
        if (oldRecord == null) {
            if (saveRecord(record, true)) {
                ret = true;
            }
        } else {
            oldRecord.setInBookshelf(true);
            if (record.getTotalChapters() > 0) {
                oldRecord.setTotalChapters(record.getTotalChapters());
            }
            if (!TextUtils.isEmpty(record.getLatestTitle())) {
                oldRecord.setLatestTitle(record.getLatestTitle());
            }

            record.setRect(0);
            if (updateRecord(oldRecord) > 0) {
                ret = true;
            }
        }

        if (UserAccountManager.getInstance().isLoggedIn()) {
            addBookToServer(record.getBid());
        }

        synced = true;
        return ret;
    }

    /**
     * Same insert-or-update flow as addOrUpdateBook, fed by an end-page recommendation. An
     * existing record also gets the recommendation's author and both category names, and either
     * path ends with rect 0.
     */
    public boolean addRecommendedBook(EndpageRecommend recommend) {
        boolean ret = false;
        if (recommend == null || TextUtils.isEmpty(recommend.id)) {
            return ret;
        }

        NovelRecord record = getRecord(recommend.id);
        if (record == null) {
            record = NovelRecord.fromRecommend(recommend);
            record.setRect(0);
            if (saveRecord(record, true)) {
                ret = true;
            }
        } else {
            record.setInBookshelf(true);
            record.setAuthorName(recommend.authorName);
            record.setTopCategoryName(recommend.categoryName);
            record.setCategoryName(recommend.typeName);
            record.setRect(0);
            if (updateRecord(record) > 0) {
                ret = true;
            }
        }

        if (UserAccountManager.getInstance().isLoggedIn()) {
            addBookToServer(record.getBid());
        }

        synced = true;
        return ret;
    }

    /**
     * An empty or null bid is ignored and no store call is made.
     */
    public void updateRect(String bid, int rect){
        if(!TextUtils.isEmpty(bid)){
            recordStore.updateRect(bid,rect);
        }
    }

    /**
     * Returns true when the store's insert result is positive. The mod date is stamped with the
     * current time before the insert, so every fresh record has a date for sorting and for sync.
     */
    private boolean saveRecord(NovelRecord newRecord, boolean toBookshelf) {
        boolean ret = false;

        // Room is made before the insert, so the new row is not counted and cannot be removed by
        // this trim.
        if (!toBookshelf) {
            // Not added to bookshelf: keep out-of-bookshelf records within the maximum.
            trimToCapacity(1);
        }
        newRecord.setInBookshelf(toBookshelf);

        newRecord.setModDate(new Date());

        long result = recordStore.insertRecord(newRecord);
        if (result > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Deletes just enough out-of-bookshelf records for inCount more to fit under MAX_RECORD_COUNT.
     * With 20 already stored and inCount 1, 21 exceeds 20, so deleteOldest is asked for 1; with 15
     * stored, nothing happens.
     */
    private void trimToCapacity(int inCount) {
        if ((outOfShelfRecordCount() + inCount) > MAX_RECORD_COUNT) {
            int toDelCount = outOfShelfRecordCount() + inCount - MAX_RECORD_COUNT;
            recordStore.deleteOldest(toDelCount);
        }
    }

    /**
     * Counts by loading the whole out-of-bookshelf list, so each call is a full query;
     * trimToCapacity may run it twice.
     */
    private int outOfShelfRecordCount() {
        int ret = recordStore.getOutOfBookshelfRecords().size();
        return ret;
    }

    /**
     * Refreshes an existing record's chapter count, latest title and introduction details without
     * touching its bookshelf flag or rect. An unknown book is stored outside the bookshelf, which
     * may trim older out-of-bookshelf records. Unlike the add methods, it contacts no server and
     * leaves the synced flag alone.
     */
    public boolean updateBook(BookIntroduction introduction) {
        boolean ret = false;
        if (introduction == null || TextUtils.isEmpty(introduction.id)) {
            return ret;
        }

        NovelRecord record = getRecord(introduction.id);
        //如果未查到该小说的记录，则存为书架外的记录
        if (record == null) {
            record = NovelRecord.fromIntroduction(introduction);
            if (saveRecord(record, false)) {
                ret = true;
            }
        } else {
            record.setTotalChapters(introduction.chapterNum);
            record.setLatestTitle(introduction.chapterName);
            NovelRecord.copyIntroductionDetails(introduction, record);
            if (updateRecord(record) > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Fire-and-forget request. Both outcomes are only logged, so local state does not depend on
     * the server accepting the book.
     */
    private void addBookToServer(final String bookId) {
        AddBookshelfParam param = new AddBookshelfParam();
        param.bookId = bookId;
        BookshelfApi.addBookshelf(new HttpResponseListener<AddBookshelfResult>(AddBookshelfResult.class, new ResponseCallback() {
            @Override
            public void onSuccessResponse(Object responseObjParam) {
                AddBookshelfResult result = (AddBookshelfResult) responseObjParam;
                DebugLog.error("addBookToBookshelf", "onSuccessResponse");
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.error("addBookToBookshelf", "onFailedResponse");
            }
        }), BaseApplication.getContext(), param);
    }

    /**
     * Only bookshelf records with rect 0 are uploaded. When nobody is logged in and there is
     * nothing to upload, onSynced(0) is called at once without a null check, so the listener must
     * be non-null on that path; all later paths tolerate null.
     */
    public void syncBookshelf(final SyncListener listener) {
        //需要同步到服务器的记录
        List<NovelRecord> records = recordStore.getBookshelfRecordsWithRectZero();
        //如果用户未登不录并没有新加的书，则不进行同步
        if (!UserAccountManager.getInstance().isLoggedIn() &&
                (records == null || records.size() == 0)) {
            listener.onSynced(0);
            return;
        }
        // isFirstSync stays true until a successful merge calls setSyncRecorded(true). It is sent
        // as "1" or "0", and the display mode is sent as "1" for list and "2" otherwise.
        boolean isFirstSync = !UserDataStore.getInstance().isSyncRecorded();
        boolean listMode = AppConfigStore.getInstance().isBookshelfList();

        GetBookshelfParam param = new GetBookshelfParam();
        param.bookshelf = buildSyncJson(records);
        param.isFirstSync = isFirstSync ? "1" : "0";
        param.mode = listMode ? "1" : "2";
        // The user id is attached only when logged in, so an anonymous sync still runs when
        // rect-zero records exist.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            param.uid = UserDataStore.getInstance().getUserInfor().userId;
        }
        BookshelfApi.getBookshelf(new HttpResponseListener<GetBookshelfResult>(GetBookshelfResult.class, new ResponseCallback() {
            @Override
            public void onSuccessResponse(Object responseObjParam) {
                GetBookshelfResult result = (GetBookshelfResult) responseObjParam;
                handleSyncResult(result);
            }

            public void handleSyncResult(final GetBookshelfResult result) {
                DebugLog.error("syncBookshelf", "onSuccessResponse");
                // A null dataJson counts as a data format error. Otherwise the merge, which reads
                // and writes the record store, runs on the queue pool, and the first-sync flag is
                // set only after the merge returns.
                if (result.dataJson != null) {
                    QueueThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            int mergeCount = mergeServerRecords(result.dataJson);
                            UserDataStore.getInstance().setSyncRecorded(true);
                            if (listener != null) {
                                listener.onSynced(mergeCount);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onSyncFailed(HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (listener != null) {
                    listener.onSyncFailed(result.getReason());
                }
            }
        }), BaseApplication.getContext(), param);
    }

    /**
     * Reconciles the server's list with every local record by bid and returns how many known books
     * got a new latest title; newly inserted books are not counted. All decisions are made first.
     * Store writes then follow in the order save, insert, local delete, and remote delete, after
     * which preloading starts on another pool.
     */
    private int mergeServerRecords(List<GetBookshelf> serverBooks) {
        List<NovelRecord> myRecords = recordStore.getAllRecords();

        List<NovelRecord> toInsert = new ArrayList<NovelRecord>();
        List<NovelRecord> toDelOnServer = new ArrayList<NovelRecord>();
        List<NovelRecord> toDelOnLocal = new ArrayList<NovelRecord>();
        List<NovelRecord> usedRecords = new ArrayList<NovelRecord>();
        final List<NovelRecord> preloadRecords = new ArrayList<NovelRecord>();

        List<NovelRecord> serverRecords = new ArrayList<NovelRecord>();//接住一下来自服务器的书籍数据
        for (GetBookshelf book : serverBooks) {
            serverRecords.add(NovelRecord.fromBookshelf(book));
        }

        int mergedCount = 0;
        // Matching is a linear scan, so the cost grows with server count times local count; the
        // break stops at the first local record with the same bid.
        for (NovelRecord serverRecord : serverRecords) {
            boolean known = false;
            for (NovelRecord myRecord : myRecords) {
                if (serverRecord.getBid().equals(myRecord.getBid())) {
                    known = true;
                    // A locally deleted book is compared by time, with modTime in seconds scaled
                    // to milliseconds. With modTime 200 (200000 ms) against a server date of
                    // 150000 ms, the deletion is newer and is pushed to the server. With modTime
                    // 100, or with no server date, the book is restored and merged.
                    if (myRecord.isDeleted()) {
                        if (serverRecord.getModDate() != null &&
                                (myRecord.getModTime() * 1000L) > serverRecord.getModDate().getTime()) {
                            // myModTime > serverModTime
                            //本地删除的时间戳 > 服务器返回的更改书籍的时间戳
                            toDelOnServer.add(myRecord);
                        } else {
                            //本地删除时间戳小于或等于服务器返回的书更新的时间戳
                            myRecord.setDeleted(false);
                            // For a restored book, being on the last chapter (index equals total
                            // minus one, e.g. index 9 of 10) is what qualifies it for preloading
                            // after an update.
                            boolean justDownloaded = (myRecord.getChapterIndex() == (myRecord.getTotalChapters() - 1));
                            if (mergeRecord(myRecord, serverRecord)) {
                                mergedCount++;
                                // Preloading needs both a real title change reported by
                                // mergeRecord and auto order on the book.
                                if (myRecord.isAutoOrder() && justDownloaded) {
                                    preloadRecords.add(myRecord);
                                }
                            }
                            // Restored and live matches are saved back even without a title
                            // change, since mergeRecord still copies the other server fields and
                            // resets rect.
                            usedRecords.add(myRecord);
                        }
                    } else {
                        //比较该书上次阅读的章节标题是否为最新章节
                        boolean justDownloaded = (myRecord.getLatestReadTitle() != null &&
                                myRecord.getLatestTitle() != null &&
                                myRecord.getLatestReadTitle().equals(myRecord.getLatestTitle()));
                        // The title comparison above is taken before mergeRecord overwrites the
                        // latest title, so it reflects the state before this sync.
                        if (mergeRecord(myRecord, serverRecord)) {
                            mergedCount++;
                            if (myRecord.isAutoOrder() && justDownloaded) {
                                preloadRecords.add(myRecord);
                            }
                        }
                        usedRecords.add(myRecord);
                    }
                    break;
                }
            }
            // A bid with no local record is inserted as a bookshelf record, with the current time
            // as its mod date if the server sent none.
            if (!known) {
                if (serverRecord.getModDate() == null) {
                    serverRecord.setModDate(new Date());
                }
                serverRecord.setInBookshelf(true);
                toInsert.add(serverRecord);
            }
        }

        // 在用户账号已有记录里找出serverRecords里找不到的项（从而删除此记录）
        if (myRecords != null && myRecords.size() > 0) {
            // Local bookshelf records whose rect is not 1 and that the server no longer lists are
            // removed; rect 1 records are kept. A non-null but empty server list therefore removes
            // every such record.
            for (NovelRecord myRecord : myRecords) {
                if (myRecord.isInBookshelf() && myRecord.getRect() != 1) {
                    boolean expunged = true;
                    for (NovelRecord serverRecord : serverRecords) {
                        if (serverRecord.getBid().equals(myRecord.getBid())) {
                            expunged = false;
                            break;
                        }
                    }
                    if (expunged) {
                        toDelOnLocal.add(myRecord);
                    }
                }
            }
        }

        // Records in toDelOnServer are neither saved nor deleted here. They stay marked deleted
        // until a server reply lets deleteBookOnServer remove them.
        recordStore.saveRecords(usedRecords);
        recordStore.insertRecords(toInsert);
        //删除已经不在服务器上的书籍
        recordStore.deleteRecords(toDelOnLocal);
        deleteRemoteBooks(toDelOnServer);
        //预加载的是一个线程，避免导致阻塞
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                preloadChapters(preloadRecords);
            }
        });

        return mergedCount;
    }

    /**
     * Does nothing when logged out; otherwise each record gets its own task on the pool from
     * ThreadPoolManager.getInstance(5).
     */
    private void preloadChapters(List<NovelRecord> preloadRecords) {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            for (final NovelRecord record : preloadRecords) {
                ThreadPoolManager.getInstance(5).execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadNextChapter(record);
                    }
                });
            }
        }
    }

    /**
     * Loads the catalog and, once the updated catalog arrives, fetches the chapter after the last
     * one read. It buys that chapter when auto order is on and the chapter is not bought yet. The
     * initial onLoaded and both error callbacks do nothing.
     */
    private void downloadNextChapter(final NovelRecord record){
        ReadModel.getInstance().loadCatalog(new BookshelfCallback(){
            @Override
            public void onLoaded(List<ChapterCatalog> chapters) {

            }

            @Override
            public void onUpdated(List<ChapterCatalog> chapters) {
                if(chapters != null && !chapters.isEmpty()){

                    final String cid = record.getLatestReadChapterId();
                    if(!TextUtils.isEmpty(cid)){

                        // indexOf relies on ChapterCatalog.equals matching a catalog built from
                        // only the chapter id. In a 10-chapter catalog, a current index of 3 loads
                        // index 4, while index 9 or a missing id (-1) loads nothing.
                        int curIndex = chapters.indexOf(new ChapterCatalog(cid));
                        if (curIndex >= 0 && curIndex < chapters.size() - 1) {
                            int loadIndex = curIndex + 1;
                            List<ChapterCatalog> loadList = new ArrayList<ChapterCatalog>();
                            ChapterCatalog catalog = chapters.get(loadIndex);
                            loadList.add(catalog);

                            final List<String> cids = new ArrayList<String>();
                            cids.add(catalog.getID());
                            ReadModel.getInstance().loadChapterContent(new ChapterLoadCallback(){
                                @Override
                                public boolean isLoading() {
                                    return true;
                                }

                                @Override
                                public boolean hasMoreChapters() {
                                    return true;
                                }

                                @Override
                                public void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> catalogs, boolean netError) {
                                    // Only the first returned chapter is checked; an empty result
                                    // or one already bought ends here.
                                    if (chapters == null || chapters.isEmpty() || chapters.get(0).isbuyed) {
                                        return;
                                    }
                                    if (record.isAutoOrder()) {
                                        // Buys exactly the one chapter id collected above; the
                                        // auto-order flag is read again when the content arrives.
                                        ReadModel.getInstance().buyChapters(null, record.getBid(), cids, false);
                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg, List<ChapterCatalog> catalogs) {

                                }
                            }, record.getBid(), loadList, true, false);
                        }
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        }, record.getBid(), false, true, true);
    }

    /**
     * Copies server fields into the local record. Returns true only when both latest titles are
     * non-empty and differ, which also sets hasNew. Latest title, status, chapter count and cover
     * are always overwritten, even with empty server values; the update time is copied only when
     * it is positive.
     */
    private boolean mergeRecord(final NovelRecord myRecord, final NovelRecord serverRecord) {
        boolean hasUpdate = false;
        //更新阅读记录--time
        if (serverRecord.getModDate() != null) {
            myRecord.setModDate(serverRecord.getModDate());
        }
        if (!TextUtils.isEmpty(myRecord.getLatestTitle()) && !TextUtils.isEmpty(serverRecord.getLatestTitle()) &&
                !serverRecord.getLatestTitle().equals(myRecord.getLatestTitle())) {
                myRecord.setHasNew(true);
                hasUpdate = true;
            }
        if (serverRecord.getUpchapterTime() > 0) {
            myRecord.setUpchapterTime(serverRecord.getUpchapterTime());
        }

        myRecord.setLatestTitle(serverRecord.getLatestTitle());
        myRecord.setBookStatus(serverRecord.getBookStatus());
        myRecord.setInBookshelf(true);
        myRecord.setTotalChapters(serverRecord.getTotalChapters());
        myRecord.setCover(serverRecord.getCover());
        // The reading position moves as one unit. All six fields come from the server when the
        // local record has no read date or the server's date is strictly later, so offset, chapter
        // id and index never mix two sources.
        if (myRecord.getLatestReadDate() == null ||
                (serverRecord.getLatestReadDate() != null && serverRecord.getLatestReadDate().after(myRecord.getLatestReadDate()))) {
            myRecord.setLatestReadDate(serverRecord.getLatestReadDate());
            myRecord.setLatestReadOffset(serverRecord.getLatestReadOffset());
            myRecord.setLatestReadChapterId(serverRecord.getLatestReadChapterId());
            myRecord.setLatestReadTitle(serverRecord.getLatestReadTitle());
            myRecord.setChapterIndex(serverRecord.getChapterIndex());
            myRecord.setEnabled(serverRecord.isEnabled());
        }
        //将rect设置为0
        myRecord.setRect(0);

        return hasUpdate;
    }

    /**
     * Produces {"data":{"book_1":[...]}} with one object per record, or {"data":{}} when the list
     * is null or empty. Times are in seconds: a deleted record sends its stored modTime, and
     * others send their mod date divided by 1000, or 0 when it is missing. latestreadtime is
     * omitted when there is no read date. A JSONException is only printed, and root is returned as
     * built, which is {} if the failure comes before data is attached.
     */
    private String buildSyncJson(final List<NovelRecord> myRecords) {
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            if (myRecords != null && myRecords.size() > 0) {
                JSONArray jArr = new JSONArray();
                for (NovelRecord record : myRecords) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("bid", record.getBid());
                    if (record.isDeleted()) {
                        jObj.put("mod_time", record.getModTime());
                        jObj.put("isDeleted", true);
                    } else {
                        jObj.put("mod_time", (record.getModDate() == null) ? 0 : (record.getModDate().getTime() / 1000));
                        jObj.put("isDeleted", false);
                    }
                    jObj.put("latestreadtitle", record.getLatestReadTitle());
                    if (record.getLatestReadDate() != null) {
                        jObj.put("latestreadtime", record.getLatestReadDate().getTime() / 1000);
                    }
                    jObj.put("latestreadcindex", record.getChapterIndex());
                    jObj.put("latestreadcid", record.getLatestReadChapterId());
                    jObj.put("latestreadoffset", record.getLatestReadOffset());

                    jArr.put(jObj);
                }
                data.put("book_1", jArr);
            }
            root.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * When logged in, the record is only marked deleted and the server is asked to delete it; the
     * row is removed after a successful reply. When logged out, the row is deleted at once. The
     * chapter cache is evicted in both cases, and an empty id does nothing.
     */
    public void removeBook(final String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (UserAccountManager.getInstance().isLoggedIn()) {
            recordStore.markDeleted(bookId);
            deleteBookOnServer(bookId);
        } else {
            recordStore.deleteByBid(bookId);
        }
        ReadModel.getInstance().evictChapterCache(bookId);
    }

    private void deleteRemoteBooks(List<NovelRecord> records) {
        if (records != null) {
            for (NovelRecord record : records) {
                deleteBookOnServer(record.getBid());
            }
        }
    }

    /**
     * On any successful response, the local row is deleted on the default pool without inspecting
     * the result. A failed response is ignored, so the record stays marked deleted for the next
     * sync to compare.
     */
    private void deleteBookOnServer(final String bookId) {
        DeleteBookshelfParam param = new DeleteBookshelfParam();
        param.bookId = bookId;
        BookshelfApi.deleteBookshelf(new HttpResponseListener<DeleteBookshelfResult>(DeleteBookshelfResult.class, new ResponseCallback() {
            @Override
            public void onSuccessResponse(Object responseObjParam) {
                DeleteBookshelfResult result = (DeleteBookshelfResult) responseObjParam;
                handleDeleteResult(result);
            }

            public void handleDeleteResult(DeleteBookshelfResult result) {
                DefaultThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        recordStore.deleteByBid(bookId);
                    }
                });
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
            }
        }), BaseApplication.getContext(), param);
    }

    /**
     * Both lookups go through findByBid: this one passes true and getRecord passes false. The add
     * and update paths all use getRecord.
     */
    public NovelRecord getShelfRecord(String bid) {
        return recordStore.findByBid(bid, true);
    }

    public NovelRecord getRecord(String bid) {
        return recordStore.findByBid(bid, false);
    }

    /**
     * Returns the store's update count; callers treat a value above 0 as success.
     */
    public int updateRecord(NovelRecord record) {
        return recordStore.updateRecord(record);
    }

    /**
     * 以下方法为本地书籍相关接口
     */

    public List<LocalBook> getLocalBooks() {
        return localStore.getAllBooks();
    }

    public boolean addLocalBooks(List<LocalBook> books) {
        return localStore.insertBooks(books);
    }

    public LocalBook findLocalBook(File file) {
       return localStore.getBookByPath(file);
    }

    public boolean removeLocalBooks(List<LocalBook> books) {
        return localStore.deleteBooks(books);
    }

    public long saveLocalBook(LocalBook book) {
        return localStore.insertBook(book);
    }

    public LocalBook getLocalBook(long id) {
        return localStore.getBookById(id);
    }

    public int updateLocalBook(LocalBook book) {
        return localStore.updateBook(book);
    }

    /**
     * Sum of the local book count and the bookshelf record count as reported by the two stores.
     */
    public long getTotalCount() {
        return localStore.getBookCount() + recordStore.countBookshelfRecords();
    }

    public boolean isSynced() {
        return synced;
    }

    public void resetSynced() {
        synced = false;
    }

    /**
     * Empties both stores; the synced flag and the first-sync flag in UserDataStore are left as
     * they are.
     */
    public void clearAll() {
        recordStore.clearAll();
        localStore.deleteAllBooks();
    }
}
