/*
 * Centered dialog that lets the user pick a star rating for a book and submit it. The rating bar
 * sets selectedScore, and the submit button sends it only when it is non-zero. Submission requires
 * login: a logged-out user is sent to the login screen, and a broadcast carrying the
 * SUBMIT_BOOK_SCORE_DIALOG action later resubmits the stored score. The receiver is registered at
 * construction, unregistered in onStop and re-registered by show() if needed. A submitting flag
 * blocks duplicate requests; success dismisses the dialog, while failure allows another attempt.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookScoreParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookScoreResult;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/**
 * 提交打分对话框
 */
public class SubmitBookScoreDialog extends Dialog implements View.OnClickListener, CustomRatingBar.OnRatingChangeListener {
    private TextView messageView = null;
    private CustomRatingBar ratingBar = null;
    private ImageView cancelView = null;
    private TextView submitView = null;
    private Context context = null;
    private String bookId = null;
    private int scoreMode = 0; // 为0时选分后修改提示语
    /**
     * A value of 0 means no rating has been picked, and onClick refuses to submit it. The value is
     * kept so the login broadcast can resubmit it.
     */
    private int selectedScore = 0;

    private SubmitScoreListener listener = null;
    private MyBroadcast receiver;
    /**
     * Set when a request starts and reset only on failure, since success dismisses the dialog.
     */
    private boolean submitting = false; // 打分提交中

    public SubmitBookScoreDialog(Context context, String bookId, int scoreMode) {
        super(context, R.style.center_dialog);
        setContentView(R.layout.dialog_submit_book_score);

        this.context = context;
        if (this.context == null) {
            throw new RuntimeException("SubmitBookScoreDialog constructor error: context is null");
        }
        this.bookId = bookId;
        this.scoreMode = scoreMode;

        setCancelable(true);
        setCanceledOnTouchOutside(true); //点击外部是否可以被取消
        initViews();

        // Registered before show() so a login finished while this dialog exists still leads to
        // resubmission.
        registerScoreReceiver();
    }

    /**
     * 注册Login广播
     */
    private void registerScoreReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SUBMIT_BOOK_SCORE_DIALOG");
        receiver = new MyBroadcast();
        receiver.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                // The action string is the same flag submitScore passes to LoginActivity.
                if ("SUBMIT_BOOK_SCORE_DIALOG".equals(action)) {
                    // 登录成功，重新提交分数
                    submitScore(selectedScore);
                }
            }

        });
        // Registered on the dialog's context, so it must be unregistered on that same context in
        // onStop.
        context.registerReceiver(receiver, intentFilter);
    }

    private void initViews() {
        messageView = findViewById(R.id.tv_message);
        ratingBar = findViewById(R.id.ratingBar_give_mark);
        if (ratingBar != null) {
            ratingBar.setOnRatingChangeListener(this);
        }
        cancelView = findViewById(R.id.iv_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        submitView = findViewById(R.id.tv_submit);
        if (submitView != null) {
            submitView.setOnClickListener(this);
        }

        setMessage(context.getString(R.string.tv_submit_book_score_dialog_click_to_gave_a_mark));
    }

    @Override
    public void show() {
        Window window = getWindow();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        onWindowAttributesChanged(p);
        // 设置位置：这里设置位置为显示在窗口中心
        window.setGravity(Gravity.CENTER);
        p.x = 0;
        p.y = 0;
        // 充满整个窗口
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 窗口透明度设置为不透明
        p.alpha = 1.0f;
        window.setAttributes(p);

        // onStop nulls the receiver, so a dialog shown again after being dismissed registers a
        // fresh one here.
        if (receiver == null) {
            registerScoreReceiver();
        }
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            // Nulling the field lets show() register again and keeps a later onStop from
            // unregistering twice.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 设置文字
     *
     * @param message
     */
    private void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // A score of 0 means no rating was picked; a toast is shown and nothing is sent.
                if (selectedScore == 0) {
                    // 未选分值提醒
                    ToastUtils.showToast(context, context.getString(R.string.toast_submit_book_score_dialog_zero_score));
                    return;
                }

                // 提交分值
                submitScore(selectedScore);
                break;
        }
    }

    /**
     * 提交分数
     *
     * @param score
     */
    private void submitScore(final int score) {
        // Login is checked before the submitting flag, so a logged-out attempt never sets it and
        // the score is resent through the broadcast.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            // 未登录，进入登录页面
            LoginActivity.startWithFlagAndFrom(context, "SUBMIT_BOOK_SCORE_DIALOG", 12);
            return;
        }

        // A tap while a request is in flight is ignored.
        if (submitting) {
            return;
        }

        // loading
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(context, context.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();

        submitting = true;
        final BookScoreParam param = new BookScoreParam();
        param.bookId = bookId;
        param.score = score;
        HttpResponseListener<BookScoreResult> listener =
            new HttpResponseListener<BookScoreResult>(BookScoreResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object object) {
                    handleBookScoreResult((BookScoreResult) object);
                }

				public void handleBookScoreResult(BookScoreResult result) {
					// The listener gets the score from the response, not the value that was
					// submitted.
					if (result != null && result.dataJson != null) {
						if (SubmitBookScoreDialog.this.listener != null) {
							SubmitBookScoreDialog.this.listener.onSubmitSuccess(result.dataJson.score);
						}
					}

					// 关闭loading
					LoadingDialogUtils.dismissDialog(loadingDialog);

					// 提示
					ToastUtils.showToast(context, context.getString(R.string.toast_submit_book_score_dialog_success));

					//关闭 dialog
					if (isShowing()) {
						// Dismissing triggers onStop, which unregisters the receiver; submitting
						// stays true, so this instance sends nothing more.
						SubmitBookScoreDialog.this.dismiss();
					}
				}

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    // The listener is notified before the loading dialog closes and the server's
                    // reason is shown as a toast.
                    if (SubmitBookScoreDialog.this.listener != null) {
                        SubmitBookScoreDialog.this.listener.onSubmitFailed();
                    }

                    // 关闭loading
                    LoadingDialogUtils.dismissDialog(loadingDialog);

                    // 提示
                    ToastUtils.showToast(context, result.getReason());

                    // 可以继续提交
                    submitting = false;
                }
            });
        BookstoreApi.submitBookScore(listener, context, param);
    }

    /**
     * 提交分值回调
     */
    public interface SubmitScoreListener {
        public void onSubmitSuccess(double score);

        public void onSubmitFailed();
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setOnSubmitListener(SubmitScoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRatingChanged(float ratingCount) {
        if (ratingCount > 0) {
            // Converted by adding 5 and truncating: 3 stars give 8 and 2.5 stars give 7. A rating
            // of 0 leaves the previous score in place.
            selectedScore = (int) (5 + ratingCount);
            // 修改提示语
            if (scoreMode == 0) {
                // The prompt text changes after a rating only when scoreMode is 0.
                setMessage(context.getString(R.string.tv_submit_book_score_dialog_book_score));
            }
        }
    }
}
