/*
 * Runs the reader screen for one book named by intent extras, on top of BaseReadActivity. The
 * extras are read into public fields before the base onCreate builds the view and event managers,
 * which this class then casts back to GenuineViewManager and GenuineEventManager throughout. The
 * static start methods check storage permissions, request them when needed, and then copy a
 * GenuineReadParams into those extras. Page turns and touches from the read view come back through
 * PageTouchListener and drive chapter preloading, per-chapter statistics, listen-along playback
 * and the end page. A timed read task runs on a Handler between onResume and onPause, and login,
 * orientation and new-intent events rebuild the whole screen from the current intent.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.pageturn.PageTouchListener;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.cache.ReadSettingReportManager;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.receiver.ImproveInfoReceiver;
import com.zaldeto.reader.bookshelf.receiver.ReaderLoginReceiver;
import com.zaldeto.reader.bookshelf.ui.childview.RedeemSucceedDialog;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.db.callback.StringCallback;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

/**
 * 正版书阅读页面
 * <p/>
 * 继承 BaseReadActivity，正版书特有的：登录与完善资料广播、阅读任务计时、听书处理等。
 */
public class GenuineReadActivity extends BaseReadActivity implements PageTouchListener, ReaderLoginReceiver.ReaderLoginListener, StringCallback {

	/**
	 * Request code checked in onActivityResult: a result with this code only tells the view
	 * manager that login changed, and skips both the base handling and the share SDK callback.
	 */
	public static final int REQUEST_LOGIN = 200;
	/**
	 * Extra keys written by launchReader and launchReaderForResult and read back by
	 * readIntentExtras, so both sides must use these constants.
	 */
	public static final String EXTRA_BOOK_ID = "INENTKEY_BOOKID";
	public static final String EXTRA_BOOK_NAME = "INENTKEY_BOOKNAME";
	public static final String EXTRA_BOOK_COVER_URL = "INENTKEY_BOOKCOVERURL";
	public static final String EXTRA_AUTHOR_NAME = "INENTKEY_AUTHOR_NAME";
	public static final String EXTRA_CHAPTER_INDEX = "INTENTKEY_CHAPTER_INDEX";
	public static final String EXTRA_FROM = "INTENTKEY_FROM";
	public static final String EXTRA_BOOK_SRC = "INTENTKEY_BOOKSRC";

	/**
	 * Book identity copied from the intent by readIntentExtras; unregisterReceivers resets these
	 * to empty strings and from to "detail", so they only hold a book between a reload and the
	 * next teardown.
	 */
	public String bookId;
	public String bookName;
	public String coverUrl;
	/**
	 * These initial values only last until onCreate, because readIntentExtras overwrites them,
	 * with null when a string extra is missing.
	 */
	public String authorName = "";
	public String from = "detail";
	public BookDetailSource bookSource;

	/**
	 * -1 means no chapter was requested; it is both the extra's default and the index the
	 * two-argument start passes.
	 */
	private int chapterIndex = -1;

	/**
	 * Set in registerReceivers and cleared in unregisterReceivers; null means not registered,
	 * which switchImproveInfoReceiver uses to avoid registering twice.
	 */
	private ReaderLoginReceiver loginReceiver;
	private ImproveInfoReceiver improveInfoReceiver;

	/**
	 * Set by onPlaybackEnded so that the next turned page with loaded content resumes listening in
	 * handleListenOnPage, which clears it again.
	 */
	private boolean pendingListen = false;
	/**
	 * When set, onLoginSucceeded and onLoginCancelled restore orientation 0 and clear it; only the
	 * path that shows a redeem dialog after login leaves it set.
	 */
	public boolean loginPending = false;

	/**
	 * Wall-clock milliseconds of the last task sync, set at creation and after each successful
	 * syncTasks; onResume passes it to TaskManager.needRefreshTask to decide whether to sync
	 * again.
	 */
	private long lastSyncTime = 0;
	public Task currentTask;
	/**
	 * Countdown state in TimeUtils seconds: taskStartSeconds is when the timer was armed and
	 * taskDurationSeconds how many seconds were left then; getRemainingSeconds works from both,
	 * and taskMessageWhat is the only message code the handler reacts to.
	 */
	private int taskStartSeconds;
	private int taskDurationSeconds;
	private int taskMessageWhat = 1;

	/**
	 * Built with no looper argument, so it runs on the thread that creates the activity. It also
	 * carries the delayed runnables from onLoginSucceeded, so onPause removing all its callbacks
	 * cancels those as well.
	 */
	private Handler taskTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message only fires if the read task is still unfinished. Once it is reported,
			// currentTask moves on to the next read task, and its timer is scheduled here.
			if (msg.what == taskMessageWhat && currentTask != null && !TaskManager.ins().getTaskFinished
					(currentTask.getTaskId())) {
				TaskManager.ins().checkHandleTaskBackground(currentTask.getTaskId(), false, true, false);
				TaskHandler.ins().reportTaskDone(currentTask.getTaskId());
				refreshCurrentTask();
				scheduleTaskTimer();
			}
		}
	};

	// ==================== Template Method ====================

	@Override
	protected BaseReadController createViewManager() {
		// Every cast of viewManager in this class assumes the object built here is a
		// GenuineViewManager.
		return buildViewManager();
	}

	@Override
	protected ReadController createEventManager() {
		// buildEventManager casts and passes viewManager, so the view manager must already exist,
		// and bookSource must already have been read from the intent.
		return buildEventManager();
	}

	// ==================== Lifecycle ====================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras must be read before super.onCreate, because the managers are in use right after
		// it and the event manager is built with bookSource.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		((GenuineEventManager) eventManager).reloadData();
		((GenuineViewManager) viewManager).getBookReadView().setPageTouchListener(this);
		// Starts the sync clock at creation, so the first onResume compares against this moment.
		lastSyncTime = System.currentTimeMillis();
	}

	/**
	 * Protected factories let a subclass supply its own managers, which must still extend the
	 * Genuine types because of the casts.
	 */
	protected GenuineViewManager buildViewManager() {
		return new GenuineViewManager(this);
	}

	protected GenuineEventManager buildEventManager() {
		return new GenuineEventManager(this, (GenuineViewManager) viewManager, bookSource);
	}

	// ==================== Intent 解析 ====================

	private void readIntentExtras() {
		// Every call re-reads all extras, so a missing string extra becomes null and a missing
		// book source becomes null, replacing the values unregisterReceivers set.
		bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
		bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
		coverUrl = getIntent().getStringExtra(EXTRA_BOOK_COVER_URL);
		authorName = getIntent().getStringExtra(EXTRA_AUTHOR_NAME);
		chapterIndex = getIntent().getIntExtra(EXTRA_CHAPTER_INDEX, -1);
		from = getIntent().getStringExtra(EXTRA_FROM);
		bookSource = (BookDetailSource) getIntent().getSerializableExtra(EXTRA_BOOK_SRC);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new launch into this instance rebuilds the screen for the new book instead of creating
		// another activity.
		reloadFromIntent(intent);
	}

	/**
	 * Full rebuild shared by onNewIntent, orientation changes and login. The intent is stored
	 * first so readIntentExtras inside reloadManagers sees it, and the receivers are torn down,
	 * which also resets the book fields, before the managers and layout are rebuilt and the data
	 * reloaded.
	 */
	void reloadFromIntent(Intent intent) {
		setIntent(intent);
		unregisterReceivers();
		reloadManagers();
		// A new content view brings a new read view, which is why the page touch listener is
		// attached again at the end.
		setContentView(getLayoutResId());
		((GenuineViewManager) viewManager).reloadLayout(false);
		((GenuineEventManager) eventManager).reloadData();
		((GenuineViewManager) viewManager).getBookReadView().setPageTouchListener(this);
	}

	@Override
	void reloadManagers() {
		// Extras are refreshed before the base rebuilds the managers, so the new managers see the
		// new book.
		readIntentExtras();
		super.reloadManagers();
	}

	// ==================== 广播 ====================

	@Override
	void registerReceivers() {
		// Both receivers are created fresh. The improve-info receiver reports to the view manager,
		// so the view manager has to implement ImproveInfoListener or this cast throws.
		super.registerReceivers();
		loginReceiver = new ReaderLoginReceiver(this);
		registerReceiver(loginReceiver, new IntentFilter("ACTION_READER_LOGIN"));
		improveInfoReceiver = new ImproveInfoReceiver((ImproveInfoReceiver.ImproveInfoListener) viewManager);
		registerReceiver(improveInfoReceiver, ImproveInfoReceiver.createReaderFilter());
	}

	/** Whether the improve-info receiver is registered now. */
	public boolean improveInfoReceiverRegistered;
	/** True while a dialog over the reader holds the read-mode lock. */
	public boolean readModeLocked;

	/**
	 * 1 registers the improve-info receiver, 0 unregisters it. Returns whether it is registered
	 * afterwards.
	 */
	public boolean switchImproveInfoReceiver(int on) {
		// Any value other than 1 takes the unregister path. A second request to register does
		// nothing because the receiver reference is not null.
		if (on == 1) {
			if (improveInfoReceiver == null) {
				improveInfoReceiver = new ImproveInfoReceiver((ImproveInfoReceiver.ImproveInfoListener) viewManager);
				registerReceiver(improveInfoReceiver, ImproveInfoReceiver.createReaderFilter());
			}
			return true;
		}
		// Exceptions from unregisterReceiver are ignored, and the reference is cleared either way,
		// so a later call with 1 registers again.
		if (improveInfoReceiver != null) {
			try {
				unregisterReceiver(improveInfoReceiver);
			} catch (Exception ignored) {
			}
			improveInfoReceiver = null;
		}
		return false;
	}

	/**
	 * 1: a dialog over the reader takes the read-mode lock, which stops auto reading and page
	 * turning; returns true when this call took it. 0 releases it.
	 */
	public boolean setReadModeLock(int lock) {
		// Any value other than 1 releases. Taking the lock while it is held returns false and
		// leaves the view alone, while releasing always clears the flag and unlocks page turning,
		// even if no lock was held; auto scrolling stopped here is not restarted on release.
		GenuineViewManager manager = (GenuineViewManager) viewManager;
		if (lock == 1) {
			if (readModeLocked) {
				return false;
			}
			readModeLocked = true;
			if (manager.getBookReadView() != null && manager.getBookReadView().isAutoReading()) {
				manager.getBookReadView().stopAutoScroll();
			}
			manager.lockPageTurn();
			return true;
		}
		readModeLocked = false;
		manager.unlockPageTurn();
		return false;
	}

	@Override
	protected void unregisterReceivers() {
		// Besides unregistering, this resets the book fields and the pending listen flag, so the
		// activity holds no book until readIntentExtras runs again. unregisterReceiver throws for
		// a receiver that is not registered, so each call is wrapped, which also lets onDestroy
		// call this after a reload has already done so.
		super.unregisterReceivers();
		bookId = "";
		bookName = "";
		coverUrl = "";
		authorName = "";
		chapterIndex = -1;
		from = "detail";
		bookSource = null;
		pendingListen = false;
		try {
			unregisterReceiver(loginReceiver);
		} catch (Exception ignored) {
		}
		try {
			unregisterReceiver(improveInfoReceiver);
		} catch (Exception ignored) {
		}
		loginReceiver = null;
		improveInfoReceiver = null;
	}

	// ==================== onResume / onPause ====================

	@Override
	protected void onResume() {
		super.onResume();
		// Tasks are synced only when TaskManager reports the last sync as stale.
		if (TaskManager.needRefreshTask(false, lastSyncTime)) {
			syncTasks();
		}
		((GenuineEventManager) eventManager).onPause();
		((GenuineEventManager) eventManager).refreshRecord();
		// onPause cleared the timer, so the current read task is fetched again and its countdown
		// re-armed from the saved progress.
		refreshCurrentTask();
		((GenuineViewManager) viewManager).updateSignIcon();
		scheduleTaskTimer();
		((GenuineViewManager) viewManager).updateGiftIcon();
		((GenuineViewManager) viewManager).lockPageTurn();
		((GenuineViewManager) viewManager).unlockPageTurn();
		// The message listener and the bottom bar update depend on isGenderMatched, and onPause
		// removes the listener under the same check.
		if (UserAccountManager.getInstance().isGenderMatched()) {
			IMMessageDao.addListener(this);
			((GenuineViewManager) viewManager).updateBottomBar();
		}
	}

	@Override
	protected void onPause() {
		// The pending timer is removed before the remaining seconds are saved. For example, a
		// 300-second task paused after 120 seconds saves 180, and the next onResume counts down
		// from 180.
		taskTimerHandler.removeCallbacksAndMessages(null);
		saveTaskProgress();
		super.onPause();
		if (UserAccountManager.getInstance().isGenderMatched()) {
			IMMessageDao.removeListener(this);
		}
	}

	// ==================== Getters ====================

	@Override
	public String getBookId() {
		return bookId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	
	public String getBookName() {
		return bookName;
	}

	
	public String getAuthorName() {
		return authorName;
	}

	
	public int getChapterIndex() {
		return chapterIndex;
	}

	@Override
	public void initData() {
	}

	// ==================== 返回键 ====================

	@Override
	public boolean hasCustomBackHandling() {
		// Back first closes an open ticket popup. Otherwise, when a reading record exists but the
		// book is not on the shelf, an exit dialog is shown instead of leaving; returning true
		// consumes the back press.
		if (viewManager != null && ((GenuineViewManager) viewManager).isTicketPopupShowing()) {
			((GenuineViewManager) viewManager).dismissTicketPopup();
			return true;
		}
		if (((GenuineEventManager) eventManager).record != null && BookshelfManager.getInstance(this)
				.getShelfRecord(bookId) == null) {
			((GenuineViewManager) viewManager).showExitDialog();
			return true;
		}
		return super.hasCustomBackHandling();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN) {
			((GenuineViewManager) viewManager).onLoginStatusChanged();
		} else {
			// Other results go to the base class and then to UMShareAPI, which uses them to finish
			// share and social-login flows.
			super.onActivityResult(requestCode, resultCode, data);
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	// ==================== 任务系统 ====================

	
	public int getRemainingSeconds() {
		// Counts down from the duration captured when the timer was armed and never goes below
		// zero: a duration of 300 with 120 seconds elapsed gives 180, and 400 seconds elapsed
		// gives 0.
		int elapsed = TimeUtils.getCurrentSeconds() - taskStartSeconds;
		int remaining = taskDurationSeconds - elapsed;
		if (remaining <= 0) {
			return 0;
		}
		return remaining;
	}

	private void scheduleTaskTimer() {
		// Returns early when the user info's u is empty, when there is no current task, or when
		// TaskManager reports the task finished. Saved progress holds the remaining seconds
		// written by saveTaskProgress; without it, TaskHandler supplies the task's default length,
		// and Integer.parseInt throws on non-numeric progress.
		if (TextUtils.isEmpty(UserDataStore.getInstance().getUserInfor().u) || currentTask == null ||
				TaskManager.ins().getTaskFinished(currentTask.getTaskId())) {
			return;
		}
		String progress = currentTask.getProgress();
		if (!TextUtils.isEmpty(progress)) {
			taskDurationSeconds = Integer.parseInt(progress);
		} else {
			taskDurationSeconds = TaskHandler.ins().getDefaultReadProgress(currentTask);
		}
		taskStartSeconds = TimeUtils.getCurrentSeconds();
		// Since the start time was set just above, the delay is the whole duration in
		// milliseconds; a duration of zero or less fires at once.
		taskTimerHandler.sendEmptyMessageDelayed(taskMessageWhat, getRemainingSeconds() * 1000);
	}

	private void saveTaskProgress() {
		// Tasks at or past TASK_STATUS_FINISHED are skipped by comparing the status number. The
		// remaining seconds are stored as a string, the format scheduleTaskTimer parses back.
		if (TextUtils.isEmpty(UserDataStore.getInstance().getUserInfor().u) || currentTask == null || currentTask
				.getStatus() >= Task.TASK_STATUS_FINISHED) {
			return;
		}
		TaskManager.ins().updateProgress(currentTask.getTaskId(), String.valueOf(getRemainingSeconds()));
	}

	private void refreshCurrentTask() {
		// currentTask becomes null when TaskHandler has no read task, and scheduleTaskTimer then
		// does nothing; the view manager's task timer is started either way.
		currentTask = TaskHandler.ins().getCurrentReadTask();
		((GenuineViewManager) viewManager).startTaskTimer();
	}

	// ==================== 启动入口 ====================

	public static void start(Context context, GenuineReadParams params) {
		// Without a chapter index the reader gets -1, meaning no chapter was requested.
		start(context, params, -1);
	}

	
	public static void start(Context context, GenuineReadParams params, int chapterIndex) {
		// Missing params or an empty book id abort without a launch. With both storage permissions
		// granted the reader opens at once; otherwise the permission path is taken with
		// requestCode -1, which means a plain startActivity.
		if (params == null || TextUtils.isEmpty(params.bookId)) {
			return;
		}
		if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.hasPermission(context, Manifest.permission
				.READ_EXTERNAL_STORAGE)) {
			launchReader(context, params, chapterIndex);
		} else {
			startWithPermissionCheck(context, params, chapterIndex, -1);
		}
	}

	/**
	 * For-result variant; requestCode must be 0 or more, because a negative value is taken as a
	 * plain launch by startWithPermissionCheck and handlePermissionResult.
	 */
	public static void start(Activity activity, GenuineReadParams params, int chapterIndex, @IntRange(from = 0)
	int requestCode) {
		if (params == null || TextUtils.isEmpty(params.bookId)) {
			return;
		}
		if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.hasPermission(activity, Manifest.permission
				.READ_EXTERNAL_STORAGE)) {
			launchReaderForResult(activity, params, chapterIndex, requestCode);
		} else {
			startWithPermissionCheck(activity, params, chapterIndex, requestCode);
		}
	}

	/**
	 * 缺少存储权限时先申请权限，申请结果回来后再启动阅读页
	 */
	private static void startWithPermissionCheck(Context context, @NonNull GenuineReadParams params,
			int chapterIndex, int requestCode) {
		// Permissions can only be requested from a BaseFragmentActivity, which routes the result
		// to the callback set here, and the reader is launched from that callback. For any other
		// context, or when shouldRequestPermission is false for both permissions, the reader
		// launches directly; a for-result launch also needs an Activity context, or nothing
		// starts.
		if (context instanceof BaseFragmentActivity) {
			final BaseFragmentActivity baseActivity = (BaseFragmentActivity) context;
			if (PermissionUtils.shouldRequestPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || PermissionUtils
					.shouldRequestPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				baseActivity.setPermissionCallback(new PermissionUtils.PermissionCallback() {
					@Override
					public void onRequestPermissionsResult(int permRequestCode, @NonNull String[] permissions,
							@NonNull int[]
									grantResults) {
						// The callback captures params, chapterIndex and requestCode, so the
						// launch after the permission dialog makes the same choice the caller
						// made.
						handlePermissionResult(permissions, grantResults, baseActivity, params, chapterIndex,
								requestCode);
					}
				});
				PermissionUtils.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE});
				return;
			}
		}
		if (requestCode < 0) {
			launchReader(context, params, chapterIndex);
		} else if (context instanceof Activity) {
			launchReaderForResult((Activity) context, params, chapterIndex, requestCode);
		}
	}

	/**
	 * 权限回调 → 启动阅读页
	 */
	private static void handlePermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, Activity
			activity, @NonNull GenuineReadParams params, int chapterIndex, int requestCode) {
		// Chooses the launch the same way as startWithPermissionCheck: a negative requestCode
		// starts normally, any other starts for result.
		if (requestCode < 0) {
			launchReader(activity, params, chapterIndex);
		} else {
			launchReaderForResult(activity, params, chapterIndex, requestCode);
		}
	}

	/**
	 * Writes the extras readIntentExtras expects. The book source is added only when present, so
	 * the reader otherwise reads null for it.
	 */
	private static void launchReader(Context context, @NonNull GenuineReadParams params, int chapterIndex) {
		Intent intent = new Intent(context, GenuineReadActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, params.bookId);
		intent.putExtra(EXTRA_BOOK_NAME, params.bookName);
		intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
		intent.putExtra(EXTRA_FROM, params.from);
		intent.putExtra(EXTRA_BOOK_COVER_URL, params.coverUrl);
		intent.putExtra(EXTRA_AUTHOR_NAME, params.authorName);
		if (params.bookSource != null) {
			intent.putExtra(EXTRA_BOOK_SRC, params.bookSource);
		}
		context.startActivity(intent);
	}

	private static void launchReaderForResult(Activity activity, @NonNull GenuineReadParams params, int chapterIndex,
			int requestCode) {
		// Same extras as launchReader, so the two methods must be changed together.
		Intent intent = new Intent(activity, GenuineReadActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, params.bookId);
		intent.putExtra(EXTRA_BOOK_NAME, params.bookName);
		intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
		intent.putExtra(EXTRA_FROM, params.from);
		intent.putExtra(EXTRA_BOOK_COVER_URL, params.coverUrl);
		intent.putExtra(EXTRA_AUTHOR_NAME, params.authorName);
		if (params.bookSource != null) {
			intent.putExtra(EXTRA_BOOK_SRC, params.bookSource);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动阅读页所需的参数
	 */
	public static class GenuineReadParams {
		/**
		 * Filled by callers and copied field by field into the launch extras; start rejects it
		 * when bookId is empty.
		 */
		public String bookId;
		public String bookName;
		public String coverUrl;
		public String authorName;
		public String from;
		public BookDetailSource bookSource;
		/** Only the shelf sets it, and to null; the reader opens a chapter by the index passed to start. */
		public String chapterId;
		public String extra;
	}

	// ==================== 页面变化 ====================

	@Override
	public void onPageTurnStart(boolean isNext) {
		// Runs as a turn begins and returns when the read view is gone. Neighbouring chapters are
		// compared with the event manager's currentInfo.index, and negative indexes are skipped:
		// with the current index at 5, a backward turn whose next page lies in chapter 6 preloads
		// chapter 6 with code 2. Genuine info is shown again on every turn start, whether or not a
		// preload was requested.
		GenuineBookReadView bookReadView = ((GenuineViewManager) viewManager).getBookReadView();
		if (bookReadView == null) {
			return;
		}
		PageData nextPage = bookReadView.getNextPageData();
		PageData curPage = bookReadView.getCurPageData();
		PageData prePage = bookReadView.getPrePageData();

		// A neighbouring page that lies in a different chapter from the current one is preloaded.
		// The direction codes match requestChapter in onPageTurned: 2 with a backward turn,
		// 1 with a forward one.
		if (!((GenuineEventManager) eventManager).chapters.isEmpty() && !isNext && nextPage != null &&
				nextPage.chapter != null && nextPage.chapter.index > ((GenuineEventManager) eventManager).currentInfo.index && nextPage.chapter.index >= 0) {
			((GenuineEventManager) eventManager).preloadChapter(nextPage.chapter.chapterId, 2);
		} else if (!((GenuineEventManager) eventManager).chapters.isEmpty() && isNext && prePage != null &&
				prePage.chapter != null &&
				prePage.chapter.index < ((GenuineEventManager) eventManager).currentInfo.index && prePage.chapter.index >= 0) {
			((GenuineEventManager) eventManager).preloadChapter(prePage.chapter.chapterId, 1);
		}

		((GenuineViewManager) viewManager).showGenuineInfo();
	}

	@Override
	public void onEdgeReached(boolean isNext) {
	}

	@Override
	public void onPageTurned(boolean isNext) {
		// Turn callbacks after the activity is destroyed are ignored, and so is a turn when the
		// read view or its current page is missing.
		if (ActivityUtils.isActivityDestroyed(this)) {
			return;
		}
		GenuineBookReadView bookReadView = ((GenuineViewManager) viewManager).getBookReadView();
		if (bookReadView == null) {
			return;
		}
		PageData curPage = bookReadView.getCurPageData();
		if (curPage == null) {
			return;
		}

		// Chapter state -1 has no content yet, so the chapter is requested with 1 for a forward
		// turn and 2 for a backward one; state 4 hides the info views instead.
		if (curPage.chapter != null && curPage.chapter.state == -1) {
			((GenuineEventManager) eventManager).requestChapter(curPage.chapter.chapterId, isNext ? 1 : 2);
		} else if (curPage.chapter != null && curPage.chapter.state == 4) {
			((GenuineViewManager) viewManager).hideInfoViews();
		}

		((GenuineViewManager) viewManager).refreshAfterPageChange();
		((GenuineEventManager) eventManager).savePagePosition(false);
		// The page position is saved on every turn, and onPageReady decides for itself whether
		// this page counts for statistics.
		onPageReady(curPage);

		// Listening only continues while ListenController is active.
		if (ListenController.getInstance().isActive()) {
			handleListenOnPage(curPage);
		}
	}

	public void onPageReady(PageData curPage) {
		// 只在章节首页且内容正常时统计
		if (curPage == null || curPage.chapter == null || curPage.chapter.state != 0 || curPage.pageIndex != 0) {
			// State 0 is the normal-content state and pageIndex 0 the chapter's first page, so a
			// chapter is counted again each time the reader lands on its start, including after
			// turning back onto it.
			return;
		}

		// The stored chapter-read count is incremented first, and the new total goes to
		// TaskHandler.onReadChapter.
		int chapterRead = UserDataStore.getInstance().incrementChapterReadCount();
		reportChapterRead(chapterRead);
		reportReadEvent(curPage);

		// Reading settings are reported only when ReadSettingReportManager allows it, under the
		// key from buildStatisticsKey.
		if (ReadSettingReportManager.getInstance().shouldReport()) {
			ReadSettingReportManager.getInstance().reportSetting(buildStatisticsKey());
		}
	}

	private void reportChapterRead(int count) {
		TaskHandler.ins().onReadChapter(this, count);
	}

	private void reportReadEvent(PageData curPage) {
		// The chapter index is used directly as a position in the catalog list, so an index past
		// its end skips the event: index 3 with three entries reports nothing. cPrice is that
		// catalog entry's price.
		if (((GenuineEventManager) eventManager).chapters == null || curPage.chapter.index >= ((GenuineEventManager) eventManager).chapters.size()) {
			return;
		}
		HashMap<String, String> dataMap = new HashMap<>();
		dataMap.put("bid", bookId);
		dataMap.put("cid", curPage.chapter.chapterId);
		dataMap.put("index", curPage.chapter.index + "");
		dataMap.put("cPrice", ((GenuineEventManager) eventManager).chapters.get(curPage
				.chapter.index).price + "");
		dataMap.put("from", from);
		StatReporter.reportEventMap(this, "Read", dataMap);
	}

	private void handleListenOnPage(PageData curPage) {
		Chapter chapter = curPage.chapter;
		// Acts only after onPlaybackEnded set pendingListen, and a negative state waits for the
		// chapter to load. State 0 consumes the flag and plays the page, or ends playback again
		// when the page has no sentences, which sets the flag so the next page is tried; any other
		// state stops listening.
		if (!pendingListen || chapter == null || chapter.state < 0) {
			return;
		}
		if (chapter.state == 0) {
			pendingListen = false;
			if (curPage.sentences == null || curPage.sentences.isEmpty()) {
				onPlaybackEnded();
			} else {
				ListenController.getInstance().play(((GenuineViewManager) viewManager).getBookReadView
						().getCurPageData());
			}
		} else {
			ListenController.getInstance().stop();
		}
	}

	// ==================== 触摸事件 ====================

	@Override
	public void onPageTouchEvent(MotionEvent event) {
		// Nothing is done until the read view, the current page and its chapter are present.
		GenuineBookReadView bookReadView = ((GenuineViewManager) viewManager).getBookReadView();
		if (bookReadView == null || bookReadView.getCurPageData() == null || bookReadView.getCurPageData().chapter == null
				|| bookReadView.getCurPageData().chapter.state == 4) {
			return;
		}
		// Only relevant while the event manager has a record and pendingPayState is true; a null
		// flag counts as false.
		if (((GenuineEventManager) eventManager).record == null || ((GenuineEventManager) eventManager).pendingPayState == null || !
				((GenuineEventManager) eventManager).pendingPayState) {
			return;
		}
		// Action 1 is MotionEvent.ACTION_UP, so only a finger lift counts, and only while the
		// current chapter index lies inside the catalog list.
		if (event.getAction() != 1 || ((GenuineEventManager) eventManager).currentInfo.index >= ((GenuineEventManager) eventManager)
				.chapters.size()) {
			return;
		}
		ChapterCatalog catalog = ((GenuineEventManager) eventManager).chapters.get(((GenuineEventManager) eventManager)
				.currentInfo.index);
		// Bought or free chapters persist the reading record before the end page opens.
		// EndpageActivity receives the first catalog entry's book status, or 1 when the list is
		// empty, together with the chapter's comment count and name.
		if (catalog.isbuyed || catalog.isFree) {
			((GenuineEventManager) eventManager).persistRecord(false);
		}
		EndpageActivity.start(this, ((GenuineEventManager) eventManager).record, ((GenuineEventManager) eventManager).chapters != null && !
						((GenuineEventManager) eventManager).chapters.isEmpty() ?
						((GenuineEventManager) eventManager).chapters.get(0).bookStatus : 1,
				((GenuineEventManager) eventManager).getCommentCount(((GenuineEventManager) eventManager).currentInfo.chapterId),
				((GenuineEventManager) eventManager).currentInfo.chapterId, catalog.getName());
	}

	// ==================== 听书 ====================

	@Override
	public void onPlaybackEnded() {
		// The flag makes handleListenOnPage resume on the next turned page; sentence highlights on
		// the current page are cleared before the base class handles the end.
		pendingListen = true;
		GenuineBookReadView bookReadView = ((GenuineViewManager) viewManager).getBookReadView();
		if (bookReadView != null && bookReadView.getCurPageData() != null && bookReadView.getCurPageData().sentences != null) {
			for (int i = 0; i < bookReadView.getCurPageData().sentences.size(); i++) {
				bookReadView.getCurPageData().sentences.get(i).highlighted = false;
			}
		}

		super.onPlaybackEnded();
	}

	// ==================== VIP 任务 ====================

	public void syncVipTask() {
		// Only users whose level info exists with a non-zero vipLevel sync the daily buy-book
		// task. When the synced task is at TASK_STATUS_DONE it is handled in the background, and
		// failures are ignored.
		if (UserDataStore.getInstance().getUserLevelInfo() == null || UserDataStore.getInstance().getUserLevelInfo
				().vipLevel == 0) {
			return;
		}
		TaskManager.ins().syncTaskById(Task.EVERYDAY_BUY_BOOK, new TaskManager.TaskCallback() {
			@Override
			public boolean isDestroyed() {
				return false;
			}

			@Override
			public void onSuccess(FinishTask finishTask) {
				Task vipTask = TaskManager.ins().getTask(Task.EVERYDAY_BUY_BOOK);
				if (vipTask != null && vipTask.getStatus() == Task.TASK_STATUS_DONE) {
					TaskManager.ins().checkHandleTaskBackground(Task.EVERYDAY_BUY_BOOK, true, true, false);
				}
			}

			@Override
			public void onFail(int code, String msg) {
			}
		}, this);
	}

	// ==================== 屏幕方向 ====================

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Both flags are computed before super.onConfigurationChanged, from the orientation value
		// as it was before that call. A reload happens only for landscape while orientation is 0,
		// or portrait while it is 1.
		boolean toLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation == 0;
		boolean toPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && orientation == 1;
		super.onConfigurationChanged(newConfig);
		if (toLandscape || toPortrait) {
			reloadFromIntent(getIntent());
		}
	}

	// ==================== 登录回调 ====================

	@Override
	public void onLoginSucceeded(boolean showRedeem, int icon, int source) {
		// The screen is rebuilt first so it reflects the new login. Source 8 without a set sex
		// opens ImproveInfoActivity after 1.5 seconds; otherwise a pending login either restores
		// orientation 0 at once or shows the redeem dialog after 1 second, and without a pending
		// login the dialog appears at once. Delayed runnables go through taskTimerHandler, so
		// onPause cancels them.
		reloadFromIntent(getIntent());
		if (source == 8 && !UserAccountManager.getInstance().isSexSet()) {
			taskTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ImproveInfoActivity.start(GenuineReadActivity.this, "ACTION_READER");
				}
			}, 1500);
		} else if (loginPending) {
			if (!showRedeem || icon <= 0) {
				applyOrientation(0);
				loginPending = false;
			} else {
				taskTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new RedeemSucceedDialog(GenuineReadActivity.this, icon).show();
					}
				}, 1000);
			}
		} else if (showRedeem && icon > 0) {
			new RedeemSucceedDialog(GenuineReadActivity.this, icon).show();
		}
	}

	@Override
	public void onLoginCancelled() {
		// Acts only when loginPending is set, restoring orientation 0 just as a successful login
		// without a redeem dialog does.
		if (loginPending) {
			applyOrientation(0);
			loginPending = false;
		}
	}

	// ==================== 任务同步 ====================

	private void syncTasks() {
		// isDestroyed reports isFinishing to TaskManager. On success the sync time is recorded
		// even when the activity is gone, and runOnUiThread keeps the sign icon update on the main
		// thread whatever thread delivers the callback.
		TaskManager.ins().syncTasks(new TaskManager.TaskCallback() {
			@Override
			public boolean isDestroyed() {
				return isFinishing();
			}

			@Override
			public void onSuccess(FinishTask finishTask) {
				lastSyncTime = System.currentTimeMillis();
				if (!ActivityUtils.isActivityDestroyed(GenuineReadActivity.this)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((GenuineViewManager) viewManager).updateSignIcon();
						}
					});
				}
			}

			@Override
			public void onFail(int code, String msg) {
			}
		}, true, this);
	}

	// ==================== onDestroy ====================

	@Override
	protected void onDestroy() {
		// Receivers are unregistered after the base teardown; the wrapped unregister calls
		// tolerate receivers that were already removed.
		super.onDestroy();
		unregisterReceivers();
	}

	// ==================== StringCallback ====================

	@Override
	public void onMessageChanged(final String sessionId) {
		((GenuineViewManager) viewManager).updateBottomBar();
	}
}
