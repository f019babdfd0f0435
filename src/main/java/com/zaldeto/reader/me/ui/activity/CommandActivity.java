/*
 * A debug command screen, opened for a result, reads one typed word and maps it to an action. The
 * three server words set the logging flags, store a server type in AppConfigStore, then call
 * switchServer. switchServer wipes cached user, bookshelf, bookstore, search and browse data on a
 * pool thread. Back on the main thread it shows a toast and finishes with RESULT_OK. The printlog
 * word turns tracing on and finishes at once. Unknown or blank input leaves the screen open.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookstore.dao.BookstoreBannerDao;
import com.zaldeto.reader.bookstore.dao.RecommendDao;
import com.zaldeto.reader.bookstore.dao.SearchHistoryDao;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.cachedb.BrowseHistoryDAO;

/**
 * 命令行
 */
public class CommandActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    // 正式版
    public static final String RELEASE_SERVER_TYPE = "release";
    // 预发布版
    public static final String PRERELEASE_SERVER_TYPE = "prerelease";
    // 调试版
    public static final String DEBUG_SERVER_TYPE = "debug";
    // 输出日志
    public static final String PRINT_LOG_COMMAND = "printlog";
    /**
     * 命令输入框
     */
    private EditText commandInput = null;
    /**
     * 确定按钮
     */
    private Button confirmButton = null;

    /**
     * Created with no looper argument while the activity is built on the UI thread, so it is bound
     * to the main looper; runnables posted from the pool thread in switchServer therefore run on
     * the UI thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Launched for a result so the caller learns through RESULT_OK that a command took effect; a
     * null activity is ignored.
     */
    public static void start(Activity activity, int requestCode) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, CommandActivity.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("Command");
    }

    @Override
    public void initViews() {
        commandInput = (EditText) findViewById(R.id.et_command);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void initData() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_command;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            applyCommand();
        }
    }

    /**
     * 获取命令
     */
    private String getCommandText() {
        return commandInput.getText().toString();
    }

    /**
     * 执行命令
     */
    private void applyCommand() {
        // The empty check runs on the raw text, and the switch uses the lower-cased, trimmed form.
        // For example " Release " matches the release case, while "   " passes the empty check,
        // becomes "" and falls to default, doing nothing.
        String command = getCommandText();
        if (TextUtils.isEmpty(command)) {
            ToastUtils.showToast(this,
                    getString(R.string.toast_command_activity_input_command));
        } else {
            switch (command.toLowerCase().trim()) {
                case RELEASE_SERVER_TYPE: {
                    // Each server case sets the log flags and stores its server type number before
                    // switchServer clears data, so the new settings are already stored by the time
                    // cleanup starts.
                    Flags.debugEnabled = false;
                    Flags.verboseEnabled = false;
                    AppConfigStore.getInstance().setServerType(2);
                    switchServer(RELEASE_SERVER_TYPE);
                }
                break;
                case PRERELEASE_SERVER_TYPE: {
                    Flags.debugEnabled = false;
                    Flags.verboseEnabled = true;
                    AppConfigStore.getInstance().setServerType(3);
                    switchServer(PRERELEASE_SERVER_TYPE);
                }
                break;
                case DEBUG_SERVER_TYPE: {
                    // Only the debug flag is set here; verboseEnabled keeps whatever value an
                    // earlier command or default left it with.
                    Flags.debugEnabled = true;
                    AppConfigStore.getInstance().setServerType(1);
                    switchServer(DEBUG_SERVER_TYPE);
                }
                break;
                case PRINT_LOG_COMMAND: {
                    // Turns tracing on and persists the print-log setting, then closes immediately
                    // with RESULT_OK; unlike the server cases, no data is cleared.
                    Flags.traceEnabled = true;
                    AppConfigStore.getInstance().setPrintLog(true);
                    ToastUtils.showToast(this, "print log");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换服务器
     *
     * @param serverType 服务器类型
     */
    private void switchServer(final String serverType) {
        // Shows a loading dialog, then runs the cleanup off the UI thread through QueueThreadPool.
        // If the activity is already finishing when cleanup ends, the dialog is not dismissed here
        // and no result is set; otherwise the result, toast and finish are posted to the main
        // thread.
        final Dialog dialog = LoadingDialogUtils.buildLoadingDialog(this,
                getString(R.string.dialog_loading_waitting), true);
        dialog.show();
        QueueThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                UserDataStore.getInstance().clearUserData();// 清除用户数据
                BookshelfManager.getInstance(CommandActivity.this).clearAll();// 清除用户的书架数据库记录
                new BookstoreBannerDao(CommandActivity.this).deleteAllBanners();
                new RecommendDao(CommandActivity.this).deleteAllRecommends();
                new SearchHistoryDao(CommandActivity.this).deleteAll();
                new BrowseHistoryDAO(CommandActivity.this).clear();
                // Both survey flags are raised only after all stores have been cleared, so they
                // are the last settings written by the cleanup.
                AppConfigStore.getInstance().setSurveyChanged(true);
                AppConfigStore.getInstance().setNeedShowSurvey(true);
                if (!isFinishing()) {
                    LoadingDialogUtils.dismissDialog(dialog);
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // serverType is always one of the three constants passed from
                            // applyCommand; any other value would show no toast but would still
                            // set RESULT_OK and finish.
                            if (RELEASE_SERVER_TYPE.equals(serverType)) {
                                ToastUtils.showToast(CommandActivity.this,
                                        getString(R.string.toast_command_activity_switch_to_release_server));
                            } else if (PRERELEASE_SERVER_TYPE.equals(serverType)) {
                                ToastUtils.showToast(CommandActivity.this,
                                        getString(R.string.toast_command_activity_switch_to_pre_release_server));
                            } else if (DEBUG_SERVER_TYPE.equals(serverType)) {
                                ToastUtils.showToast(CommandActivity.this,
                                        getString(R.string.toast_command_activity_switch_to_debug_server));
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });

                }

            }

        });
    }
}
