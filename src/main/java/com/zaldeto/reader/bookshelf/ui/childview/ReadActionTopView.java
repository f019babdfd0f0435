/*
 * Top action bar for the reading screen: it builds the bar, sends every button press through one
 * click handler, and runs a countdown for the current reading task that updates once per second.
 * The host must call bindActivity before any click or timer work, because almost every path reads
 * the bound activity and book id. Download, reward and task clicks only act when that activity is
 * a GenuineReadActivity. The countdown is a single Runnable posted on the view's Handler that
 * reposts itself each second, and startTaskTimer, onPause and detaching first remove any pending
 * post of it.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.DownloadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineViewManager;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.BaseTopView;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;

import java.util.Locale;

public class ReadActionTopView extends BaseTopView implements View.OnClickListener {

    private ImageView downloadButton;
    private ImageView moreButton;
    private ImageView rewardButton;
    private ImageView signButton;
    private RelativeLayout taskLayout;
    private ProgressBar taskProgress;
    private TextView taskTimeText;
    private TextView discountText;
    private ImageView taskIcon;
    /**
     * Bound to the looper of the thread that constructs the view, so work posted from
     * QueueThreadPool comes back here for toasts, activity starts and view changes.
     */
    private Handler handler = new Handler();
    /**
     * Null until bindActivity runs; onClick, onBackClick and the timer all dereference or
     * type-check it.
     */
    private BaseReadActivity activity;
    private String bookId;
    /**
     * Created only on the first bindActivity call, so a later rebind with another book id keeps
     * the popup made for the first one; refreshMoreMenu needs it to exist.
     */
    private ReadMoreMenuPopup moreMenu;
    private View rootView;

    public ReadActionTopView(Context context) {
        super(context);
    }

    public ReadActionTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadActionTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Inflated with attachToRoot false; the base class receives the returned view and places
        // it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_readaction_topview, parent, false);
        downloadButton = (ImageView) rootView.findViewById(R.id.iv_download);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        rewardButton = (ImageView) rootView.findViewById(R.id.iv_reward);
        signButton = (ImageView) rootView.findViewById(R.id.iv_sign);
        downloadButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        taskLayout = (RelativeLayout) rootView.findViewById(R.id.rl_task);
        taskTimeText = (TextView) rootView.findViewById(R.id.tv_task);
        discountText = (TextView) rootView.findViewById(R.id.tv_discount);
        taskProgress = (ProgressBar) rootView.findViewById(R.id.pb_task);
        // Initial maximum only; every tick of taskTimerRunnable replaces it with the task's own
        // total.
        taskProgress.setMax(1800);
        taskIcon = (ImageView) rootView.findViewById(R.id.iv_task);
        taskLayout.setOnClickListener(this);
        // The back button comes from the base class and is routed to the protected onBackClick so
        // the exit rule lives in one place.
        getBackBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View iv) {
                onBackClick();
            }
        });
        return rootView;
    }

    @Override
    public int getBackIconRes() {
        return R.mipmap.read_return;
    }

    @Override
    public int getBackBgRes() {
        return R.drawable.btn_read_commonlayout_selector;
    }

    @Override
    protected int getBgColor() {
        return ContextCompat.getColor(getContext(), R.color.bg_readaction_color);
    }

    /**
     * Chooses the action from the clicked view's id; download, reward and task need a
     * GenuineReadActivity, and the more button needs the popup that bindActivity creates.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_download && activity instanceof GenuineReadActivity) {//非正版下载没做
            // The time-limited lookup runs on a pool thread; both outcomes are posted back through
            // handler because toasts and DownloadActivity.start are UI work.
            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (TimeLimitedManager.getInstance(activity).getActiveTimeLimited(bookId) != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(activity, activity.getString(R.string.toast_book_detail_activity_time_limited_cannot_download));
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadActivity.start(activity, bookId, ((GenuineEventManager)((GenuineReadActivity) activity).eventManager).record);
                            }
                        });

                    }
                }
            });
            // Reported right away, before the background check has decided between the toast and
            // the download screen.
            StatReporter.reportEventPair(activity, "Click", "name", "reader4");
        } else if (view.getId() == R.id.iv_reward && activity instanceof GenuineReadActivity) {//非正版打赏没做
            // Rewarding needs an account; otherwise the login screen opens and no dialog is shown.
            if (!UserAccountManager.getInstance().isLoggedIn()) {
                LoginActivity.startWithFrom(activity, 23);
            } else {
                // The book name comes from the event manager's readInfo, so that state must be
                // loaded before the reward button is pressed.
                RewardDialog dialog = new RewardDialog(activity, bookId, ((GenuineEventManager)((GenuineReadActivity) activity).eventManager).readInfo.bookName, new BookDetailSource(3, ""));
                dialog.show();
            }
        } else if (view.getId() == R.id.iv_more && moreMenu != null) {
            // Each press toggles the popup: it shows it when hidden and dismisses it when showing.
            if (!moreMenu.isShowing()) {
                // Example: margin 10 px, popup width 300, button width 48 gives 10 - 300 + 48 =
                // -242 px, a negative horizontal offset measured from the more button.
                int xoff = (int) activity.getResources().getDimension(R.dimen.marginR_bookread_actionbarmore) - moreMenu.getPopupWidth() + moreButton.getWidth();
                int yoff = (int) activity.getResources().getDimension(R.dimen.marginT_bookread_actionbarmore);
                moreMenu.showAtOffset(moreButton, xoff, yoff);
            } else {
                moreMenu.dismiss();
            }
        } else if (view.getId() == R.id.rl_task && activity instanceof GenuineReadActivity) {//非正版任务没做
            // A null task does nothing, and so does any status other than DONE, DOING or FINISHED.
            Task curTask = ((GenuineReadActivity) activity).currentTask;
            if (curTask != null) {
                if (curTask.getStatus() == Task.TASK_STATUS_DONE) {
                    // DONE tasks from the three new-user reading ids open the new-user task center
                    // instead of being handled here.
                    if(curTask.getTaskId() == Task.NEW_USER_READER10 || curTask.getTaskId() == Task.NEW_USER_READER20 || curTask.getTaskId() == Task.NEW_USER_READER30){
                        ActivityUtils.startActivity(activity, NewUserTaskCenterActivity.class);
                    }else{
                        // isDestroyed reports true once the activity is null or finishing.
                        TaskManager.ins().checkHandleTaskBackground(curTask.getTaskId(), true, true, false, false, new TaskManager.TaskCallback() {
                            @Override
                            public boolean isDestroyed() {
                                return activity == null || activity.isFinishing();
                            }

                            @Override
                            public void onSuccess(FinishTask finishTask) {
                                if (handler != null) {
                                    // Posting the runnable redraws the task area once more with
                                    // whatever status the task now has; on failure the server
                                    // message is also shown.
                                    handler.post(taskTimerRunnable);
                                }
                            }

                            @Override
                            public void onFail(int errornum, String msg) {
                                if (handler != null) {
                                    handler.post(taskTimerRunnable);
                                }
                                ToastUtils.showToast(activity, msg);
                            }
                        });
                    }
                } else if (curTask.getStatus() == Task.TASK_STATUS_DOING) {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.tip_readaction_task_doing);
                } else if (curTask.getStatus() == Task.TASK_STATUS_FINISHED) {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.tip_readaction_task_finished);
                }
            }
        } else if (view.getId() == R.id.iv_sign) {
            // Signing in needs an account; when logged in, the new-user mode flag decides which
            // task center opens.
            if (!UserAccountManager.getInstance().isLoggedIn()) {
                LoginActivity.startWithFrom(activity, 26);
            } else {
                if(TaskManager.ins().isInNewUserTaskMode()){
                    ActivityUtils.startActivity(activity,NewUserTaskCenterActivity.class);
                }else{
                    ActivityUtils.startActivity(activity,TaskCenterActivity.class);
                }
                StatReporter.reportEventPair(activity, "Click", "name", "reader16");
            }
        }
    }

    /**
     * 点击返回按钮响应
     */
    protected void onBackClick() {
        // A non-genuine activity, or a null record, always finishes directly.
        if (activity instanceof GenuineReadActivity) {
            NovelRecord record = ((GenuineEventManager)((GenuineReadActivity) activity).eventManager).record;
            //书不在书架时交给视图管理器处理退出
            if (record != null && !record.isInBookshelf() && activity instanceof GenuineReadActivity) {
                ((GenuineViewManager)((GenuineReadActivity) activity).viewManager).showExitDialog();
                return;
            }
        }
        activity.finish();
    }

    public void refreshMoreMenu() {
        moreMenu.refreshState();
    }

    /**
     * Sets the activity and book id that later clicks and ticks read, so it must be called before
     * them.
     */
    public void bindActivity(BaseReadActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
        if (moreMenu == null) {
            moreMenu = new ReadMoreMenuPopup(this.activity, this.bookId);
        }
        // Outside GenuineReadActivity the download, reward and sign buttons are hidden, and
        // nothing in this view makes them visible again.
        if (!(this.activity instanceof GenuineReadActivity)) {
            downloadButton.setVisibility(GONE);
            rewardButton.setVisibility(GONE);
            signButton.setVisibility(GONE);
        }
    }

    /**
     * Removing pending posts first means a restart from here replaces the running chain instead of
     * adding a second one.
     */
    public void startTaskTimer() {
        handler.removeCallbacks(taskTimerRunnable);
        // For a logged-out user or a non-genuine activity, the task layout's visibility is left as
        // it was.
        if(activity instanceof GenuineReadActivity && UserAccountManager.getInstance().isLoggedIn()){
            // The task area shows and ticks at once only when a task exists and is not FINISHED;
            // otherwise it is hidden.
            if (((GenuineReadActivity) activity).currentTask != null && ((GenuineReadActivity) activity).currentTask.getStatus() != Task.TASK_STATUS_FINISHED) {
                taskLayout.setVisibility(View.VISIBLE);
                handler.post(taskTimerRunnable);
            }else{
                taskLayout.setVisibility(GONE);
            }
        }

    }

    /**
     * Closes the popup and stops the ticking; after a pause nothing restarts the timer until
     * startTaskTimer or refresh is called.
     */
    public void onPause() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        handler.removeCallbacks(taskTimerRunnable);
    }

    /**
     * Each tick reads the remaining seconds from the activity and the total from TaskHandler, then
     * shows elapsed time as progress. Example: total 600, remaining 125 gives progress 475 and
     * text "02:05", and the tick is posted again after 1000 ms. At zero or below it stops
     * reposting.
     */
    private Runnable taskTimerRunnable = new Runnable()

    {
        @Override
        public void run() {
            if (activity instanceof GenuineReadActivity) {
                GenuineReadActivity genuineActivity = (GenuineReadActivity) activity;
                int remainingTime = genuineActivity.getRemainingSeconds();
                Task task = genuineActivity.currentTask;
                int totalTime = TaskHandler.ins().getDefaultReadProgress(task);
                taskProgress.setMax(totalTime);
                taskProgress.setProgress(totalTime - remainingTime);
                if (remainingTime > 0) {
                    // Minutes are remaining / 60 padded to two digits, so 6000 seconds or more
                    // gives three digits.
                    String min = String.format(Locale.getDefault(), "%02d", remainingTime / 60);
                    String second = String.format(Locale.getDefault(), "%02d", remainingTime % 60);
                    taskTimeText.setVisibility(View.VISIBLE);
                    taskProgress.setVisibility(View.VISIBLE);
                    taskIcon.setImageResource(R.mipmap.read_task_time);
                    taskTimeText.setText(min + ":" + second);
                    handler.postDelayed(taskTimerRunnable, 1000L);
                } else {
                    // With time used up, a FINISHED task hides the whole layout; any other status
                    // keeps the bar visible with the unfinished text and waits for a later post to
                    // redraw.
                    if (task.getStatus() == Task.TASK_STATUS_FINISHED) {
                        taskLayout.setVisibility(GONE);
                        taskTimeText.setVisibility(View.GONE);
                        taskProgress.setVisibility(View.GONE);
                        taskIcon.setImageResource(R.mipmap.read_task_open);
                        taskTimeText.setText(activity.getString(R.string.tv_readaction_task_finish));

                    } else {
                        taskTimeText.setVisibility(View.VISIBLE);
                        taskProgress.setVisibility(View.VISIBLE);
                        taskIcon.setImageResource(R.mipmap.read_task_time);
                        taskTimeText.setText(activity.getString(R.string.tv_readaction_task_unfinish));
                    }
                }
            }
        }
    };

    /**
     * Restarts the task countdown and then updates the sign icon.
     */
    public void refresh() {
        startTaskTimer();
        updateSignIcon();
    }

    /**
     * Shows the sign-in icon for the daily sign task, any new-user sign task, or the two new-user
     * hongbao ids; otherwise, including when there is no sign task, it shows the gift icon.
     */
    public void updateSignIcon() {
        Task task = TaskHandler.ins().getSignTask();
        if (task != null && task.getTaskId() == Task.EVERYDAY_SIGN) {
            signButton.setImageResource(R.mipmap.read_nav_sign_in);
        } else if (task != null && TaskHandler.ins().isNewUserSignTask(task.getTaskId())) {
            signButton.setImageResource(R.mipmap.read_nav_sign_in);
        } else if (task != null && task.getTaskId() == Task.NEW_USER_START_HONGBAO) {
            signButton.setImageResource(R.mipmap.read_nav_sign_in);
        } else if (task != null && task.getTaskId() == Task.NEW_USER_END_HONGBAO) {
            signButton.setImageResource(R.mipmap.read_nav_sign_in);
        } else {
            signButton.setImageResource(R.mipmap.bookshelf_navigation_gift);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting chain so it no longer runs for a view that is off screen.
        if (taskTimerRunnable != null) {
            handler.removeCallbacks(taskTimerRunnable);
        }
    }

    /**
     * 设置折扣tip是否可见
     */
    public void setDiscountVisible(final boolean visible) {
        // Posted through handler so callers on any thread can use it; the change happens on the
        // handler's thread, after any work already queued there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(visible){
                    discountText.setVisibility(VISIBLE);
                }else{
                    discountText.setVisibility(GONE);
                }
            }
        });

    }

}
