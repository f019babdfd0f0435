/*
 * A bottom-anchored dialog for writing and posting a comment on a book or on a book review, with
 * an emoji panel that takes the soft keyboard's place. Construction binds the views, opens the
 * keyboard, measures the keyboard area after a delay, checks whether commenting is allowed
 * (loading the user level first if none is cached) and registers a broadcast receiver. The send
 * button and that receiver both call submitInput, which picks the request by submitMode. A
 * successful request reports a locally built BookComment to the SubmitListener and dismisses the
 * dialog; dismiss unregisters the receiver registered at construction.
 */
package com.zaldeto.reader.bookstore.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mapping.bookreview.SubmitReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mapping.comment.ReplyBookComment;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentResult;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/**
 * Acts as its own cancel listener and as the click listener for the blank area, emoji button,
 * input box and send button; onClick dispatches by view id.
 */
public class CommentDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Passed to LengthLimitFilter as the cap; the hint counts one Chinese character as two units,
     * so the initial hint shows 600 / 2 = 300.
     */
    private static final int MAX_LENGTH = 600;

    // 提交模式
    private static final int MODE_COMMENT = 1001; // 普通评论
    /**
     * submitInput uses this mode to choose the request: MODE_COMMENT goes to
     * BookstoreApi.submitComment, MODE_REVIEW to submitReviewComment. Only the four-argument
     * constructor sets MODE_REVIEW.
     */
    private static final int MODE_REVIEW = 1002; // 书评的评论

    /**
     * Spacer above the input bar. Tapping it acts like back. Its height switches between a fixed
     * keyboardHeight (emoji panel showing) and weight 1 (keyboard showing) so the input bar stays
     * in place.
     */
    private View blankView = null;

    private LinearLayout editContainer = null;

    private TextView replyTitleView = null;
    private ImageView emojiButton = null;
    private EmojiEditText inputEdit = null;
    private TextView hintText = null;
    private TextView sendButton = null;

    private EmojiPanelView emojiPanel = null;

    private InputMethodManager inputMethodManager;

    /**
     * Fixed at construction; controls whether the reply title is visible and whether
     * buildLocalComment attaches a to_comment built from replyNickname and replyContent.
     */
    private boolean isReply = false;

    private String replyNickname = "";// 被回复人昵称

    private String replyContent = "";// 被回复的内容

    private String bookId = null;

    private String reviewId = null;

    private String chapterId = null;

    /**
     * Sent as toCommentId in both request types; it stays null unless setToCommentId is called.
     */
    private String toCommentId = null;

    private CancelListener cancelListener = null;

    private SubmitListener submitListener = null;

    /**
     * Set just before a request is sent and cleared only on failure. After a success it stays true
     * while the dialog closes, so a second send or a login broadcast arriving during the request
     * is ignored.
     */
    private boolean isSubmitting = false; // 记录是否在提交评论的过程中

    private Activity activity = null;

    private int submitMode = MODE_COMMENT;

    /**
     * Height given to the emoji panel, taken from the screen area the keyboard covers; it stays 0
     * until the delayed measurement in initInputState runs.
     */
    private int panelHeight = 0; // 表情面板高度

    /**
     * Blank view height measured while the keyboard is open; showEmojiPanel pins the blank view to
     * it so the input bar does not move when the keyboard is replaced by the panel.
     */
    private int keyboardHeight;

    /**
     * Cleared only by disableComment; while false the length hint always shows 0.
     */
    private boolean commentEnabled = true; // 是否允许发表评论

    /**
     * Registered on the activity in the constructor and unregistered in dismiss, so it lives
     * exactly as long as the dialog is open.
     */
    private MyBroadcast receiver;// 注册监听用户登陆后发表评论广播

    /**
     * Receives the trimmed input text when the dialog is cancelled, and an empty string after a
     * successful submit, so the caller can keep or clear a draft.
     */
    public interface CancelListener {
        /**
         * 在点击dialog弹窗、系统返回键等动作触发dismiss后调用
         * 
         * @param text 当前输入框的text
         */
        public void onCancel(String text);
    }

    /**
     * onSubmitSuccess receives a comment assembled locally from cached user data and the typed
     * text, not data returned by the server.
     */
    public interface SubmitListener {
        public void onSubmitSuccess(BookComment comment);

        public void onSubmitFailed();
    }

    /**
     * Plain book-comment dialog. setContentView must run before initViews so findViewById finds
     * the views, and initViews must run before initInputState, which uses inputEdit and blankView.
     */
    public CommentDialog(Activity activity, boolean isReply, String bookId) {
        super(activity, R.style.CommentDialogStyle);
        setContentView(R.layout.dialog_comment);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        this.activity = activity;
        this.isReply = isReply;
        this.bookId = bookId;
        initViews();
        initInputState();
        registerSubmitReceiver();
    }

    /**
     * Review-comment variant: the same setup sequence, plus reviewId and MODE_REVIEW so that
     * submitInput posts to the review endpoint.
     */
    public CommentDialog(Activity activity, boolean isReply, String bookId, String reviewId) {
        super(activity, R.style.CommentDialogStyle);
        setContentView(R.layout.dialog_comment);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        this.activity = activity;
        this.isReply = isReply;
        this.bookId = bookId;
        this.reviewId = reviewId;
        submitMode = MODE_REVIEW;
        initViews();
        initInputState();
        registerSubmitReceiver();
    }

    /**
     * Stretches the window to full width and height, anchored at the bottom, before showing it.
     * This lets the blank view fill the area above the input bar and catch outside taps.
     */
    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        onWindowAttributesChanged(params);
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alpha = 1f;
        window.setAttributes(params);
        super.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Replays the slide-in animation on the input container every time the dialog window
        // regains focus.
        if (hasFocus && editContainer != null) {
            editContainer.setVisibility(View.VISIBLE);
            editContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.edittext_bottom_in));
        }
    }

    /**
     * 注册监听用户登陆后，发送评论广播
     */
    private void registerSubmitReceiver() {
        // The action string is the same one passed as the flag to LoginActivity when a logged-out
        // user sends. A broadcast with this action calls submitInput again with the text still in
        // the box.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SUBMIT_COMMENT_DIALOG");
        receiver = new MyBroadcast();
        receiver.setListener(new MyBroadcast.OnReceiveListener() {

            @Override
            public void onBroadcastReceived(Context paramContext, Intent intent) {
                if (intent != null && "SUBMIT_COMMENT_DIALOG".equals(intent.getAction())) {
                    submitInput();
                }
            }
        });
        activity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Binds views and listeners. Each view is null-checked except hintText, which the length
     * listener and the final line use directly.
     */
    private void initViews() {
        blankView = findViewById(R.id.view_blank);
        if (blankView != null) {
            blankView.setOnClickListener(this);
        }

        editContainer = (LinearLayout) findViewById(R.id.ll_edit_comment);

        replyTitleView = (TextView) findViewById(R.id.tv_comment_reply_title);
        emojiButton = (ImageView) findViewById(R.id.iv_comment_emoji);
        inputEdit = (EmojiEditText) findViewById(R.id.et_comment);
        hintText = (TextView) findViewById(R.id.tv_edit_hint);
        sendButton = (TextView) findViewById(R.id.tv_comment_send);
        emojiPanel = (EmojiPanelView) findViewById(R.id.emoji_panel_view);

        if (emojiPanel != null) {
            emojiPanel.setOnEmojiItemClickListener(emojiListener);
        }

        if (replyTitleView != null) {
            replyTitleView.setVisibility(isReply ? View.VISIBLE : View.GONE);
        }

        if (emojiButton != null) {
            emojiButton.setOnClickListener(this);
        }

        if (inputEdit != null) {
            inputEdit.setOnClickListener(this);
            inputEdit.addTextChangedListener(new SendStateWatcher());

            String toastMsg = activity.getString(R.string.toast_comment_dialog_comment_content_max_length);
            // The filter caps input at MAX_LENGTH and shows toastMsg when the cap is hit; its
            // length callback drives the hint below.
            LengthLimitFilter maxSymbolFilter = new LengthLimitFilter(activity, MAX_LENGTH, toastMsg);
            maxSymbolFilter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
                @Override
                public void onLengthChanged(int length) {
                    int symbols = 0;
                    if (commentEnabled) {
                        // The hint shows the reported length halved, e.g. 600 shows 300 and 37
                        // shows 18 because of integer division; it shows 0 once commenting is
                        // disabled.
                        symbols = length / 2; // 按照1个汉字 = 2个字符
                    }
                    hintText.setText(getContext().getString(R.string.comment_length_hint, symbols));
                }
            });
            // setFilters replaces any filters the layout gave the input, so this length filter is
            // the only one active.
            InputFilter[] filters = {
                    maxSymbolFilter,
            };
            inputEdit.setFilters(filters);
            inputEdit.setOnFocusChangeListener(new EditFocusListener());
            inputEdit.setToastMessage(toastMsg);
        }

        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }

        // Send starts disabled; SendStateWatcher enables it once the box holds non-blank text.
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }

        hintText.setText(getContext().getString(R.string.comment_length_hint, MAX_LENGTH / 2));
    }

    /**
     * ADJUST_RESIZE makes the window shrink above the keyboard. After 500 ms, when the keyboard
     * has had time to open, the blank view gets weight 1, and a post defers reading its height and
     * the keyboard area to a later turn of the message queue.
     */
    private void initInputState() {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showKeyboard();
        if (inputEdit != null) {
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandBlankView();
                    blankView.post(new Runnable() {
                        @Override
                        public void run() {
                            keyboardHeight = blankView.getHeight();
                            // Screen height minus the status bar (visible-frame top) minus the
                            // visible-frame height is the area the keyboard covers, e.g. 1920 - 60
                            // - 1160 = 700 px for the panel.
                            panelHeight = getKeyboardHeight(activity);
                        }
                    });
                }
            }, 500);
        }

        // 如果还未获取到用户等级信息，则加载后再进行判断
        if (UserDataStore.getInstance().getUserLevelInfo() == null) {
            loadUserLevel();
        } else if (!CommentViewHelper.isCommentAllowed(getContext())) {
            disableComment();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.iv_comment_emoji) {
            if (emojiPanel != null) {
                if (emojiPanel.isShown()) {
                    hideEmojiPanel();
                } else {
                    showEmojiPanel();
                }
            }
        } else if (viewId == R.id.et_comment) {
            // Tapping the input while the emoji panel is open switches back to the keyboard.
            hideEmojiPanel();
        } else if (viewId == R.id.tv_comment_send) {
            submitInput();
        } else if (viewId == R.id.view_blank) {
            // Dialog.onBackPressed cancels the dialog because it is cancelable, which reaches
            // onCancel and hands the current text to the CancelListener.
            onBackPressed();
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmojiPanel() {
        // Sizes the panel to the measured keyboard area and hides the keyboard. ALWAYS_HIDDEN
        // stops the keyboard from reopening, and pinning the blank view to keyboardHeight keeps
        // the input bar at the same height; the button icon switches to a keyboard.
        ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
        layoutParams.height = panelHeight;
        hideKeyboard();
        emojiPanel.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setBlankViewHeight(keyboardHeight);
        emojiButton.setImageResource(R.mipmap.global_keyboard_icon);
    }

    /**
     * Only an open panel triggers the switch back: restore ADJUST_RESIZE, reopen the keyboard, and
     * after 200 ms let the blank view fill again. The icon is reset in every case.
     */
    private void hideEmojiPanel() {
        if (emojiPanel.isShown()) {
            emojiPanel.hide();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showKeyboard();
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandBlankView();
                }
            }, 200);
        }

        emojiButton.setImageResource(R.mipmap.global_expression_icon);
    }

    /**
     * Uses the same subtraction as above. It is valid only while the keyboard is open, which is
     * why initInputState calls it after a delay.
     */
    private int getKeyboardHeight(Activity activity) {
        int frameHeight = getScreenHeight(activity);
        int statusBarHeight = getStatusBarHeight(activity);
        int visibleFrameHeight = getVisibleFrameHeight(activity);
        return frameHeight - statusBarHeight - visibleFrameHeight;
    }

    /**
     * 屏幕高度(不含虚拟按键)
     */
    private int getScreenHeight(Activity activity) {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 状态栏高度
     */
    private int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        // The top of the activity's visible display frame is used as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * 可见窗口高度
     */
    private int getVisibleFrameHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Closes the keyboard and the emoji panel together; dismiss calls it before the window goes
     * away.
     */
    private void closeInputPanels() {
        hideKeyboard();
        emojiPanel.hide();
    }

    private void showKeyboard() {
        if (inputEdit != null) {
            // Focus is requested first so the keyboard attaches to this input.
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, 0);
        }
    }

    private void hideKeyboard() {
        if (inputEdit != null) {
            // Uses the input's window token, so this only has an effect while the input is
            // attached to the dialog window.
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    private void setBlankViewHeight(int height) {
        if (blankView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) blankView.getLayoutParams();
            lp.height = height;
            // Weight is zeroed so the fixed height is used instead of a share of the leftover
            // space.
            lp.weight = 0;
            blankView.setLayoutParams(lp);
        }
    }

    private void expandBlankView() {
        if (blankView != null) {
            LinearLayout.LayoutParams blankParams = (LinearLayout.LayoutParams) blankView.getLayoutParams();
            // Changes the params in place without calling setLayoutParams, so weight 1 applies
            // when the parent next lays out, letting the blank view fill everything above the
            // input bar.
            blankParams.weight = 1;
        }
    }

    @Override
    public void dismiss() {
        // Panels are closed before super.dismiss while the input still has a window token; the
        // receiver registered in the constructor is released here.
        closeInputPanels();
        activity.unregisterReceiver(receiver);
        super.dismiss();
    }

    private void submitInput() {
        if (inputEdit != null) {
            // Text is trimmed, and blank input is ignored without a message, whichever path called
            // this.
            String content = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                if (submitMode == MODE_COMMENT) {
                    submitComment(content);
                } else if (submitMode == MODE_REVIEW) {
                    submitReviewComment(content);
                }
            }
        }
    }

    /**
     * 发表评论
     */
    private void submitComment(final String content) {
        // A logged-out user is sent to login with the broadcast action as the flag; the typed text
        // stays in the box and is submitted again when that broadcast arrives.
        if (!UserAccountManager.getInstance().isLoggedIn()) { // 检查用户是否处于登陆状态
            LoginActivity.startWithFlagAndFrom(activity, "SUBMIT_COMMENT_DIALOG", 13);
            return;
        }

        // Drops repeat sends while a request is in flight; the login check comes first so a
        // logged-out user is still redirected.
        if (isSubmitting) {
            return;
        }
        // 显示进度条
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(
                activity, activity.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();

        // Set only after the loading dialog is shown; from here on, only onFailedResponse clears
        // it.
        isSubmitting = true;
        SubmitCommentParam param = new SubmitCommentParam();
        param.bookId = bookId;
        param.content = content;
        param.chapterId = chapterId;
        param.toCommentId = toCommentId;
        param._cs = 1;

        HttpResponseListener<SubmitCommentResult> httpListener = new HttpResponseListener<>(
                SubmitCommentResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((SubmitCommentResult) result);
            }

            public void handleSuccess(SubmitCommentResult result) {

                // On success the CancelListener gets an empty string first so a stored draft is
                // cleared. The SubmitListener then gets the local comment, the loading dialog
                // closes, a toast shows, and the dialog dismisses.
                if (cancelListener != null) {
                    cancelListener.onCancel("");
                }
                if (CommentDialog.this.submitListener != null) {
                    CommentDialog.this.submitListener.onSubmitSuccess(buildLocalComment(content));
                }

                // 关闭进度条
                LoadingDialogUtils.dismissDialog(loadingDialog);

                ToastUtils.showToast(
                        activity, activity.getString(R.string.toast_comment_dialog_comment_success));
                // The dialog may already have been dismissed while the request was running; the
                // check keeps dismiss from running a second time.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // On failure the typed text is kept, the server's reason is shown, and
                // isSubmitting is cleared so the user can send again.
                if (CommentDialog.this.submitListener != null) {
                    CommentDialog.this.submitListener.onSubmitFailed();
                }
                // 关闭进度条
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, result.getReason());
                isSubmitting = false;
            }
        });
        BookstoreApi.submitComment(httpListener, activity, param);
    }

    /**
     * 发表评论
     */
    private void submitReviewComment(final String content) {
        if (!UserAccountManager.getInstance().isLoggedIn()) { // 检查用户是否处于登陆状态
            LoginActivity.startWithFlagAndFrom(activity, "SUBMIT_COMMENT_DIALOG", 13);
            return;
        }

        if (isSubmitting) {
            return;
        }
        // 显示进度条
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(
                activity, activity.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();

        isSubmitting = true;

        SubmitReviewCommentParam param = new SubmitReviewCommentParam();
        param.bookId = bookId;
        param.reviewId = reviewId;
        param.content = content;
        param.toCommentId = toCommentId;

        HttpResponseListener<SubmitCommentResult> listener = new HttpResponseListener<>(SubmitCommentResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((SubmitCommentResult) result);
            }

            public void handleSuccess(SubmitCommentResult result) {

                // Same success order as plain comments: clear the draft, notify the listener,
                // close loading, toast, then dismiss if still showing.
                if (cancelListener != null) {
                    cancelListener.onCancel("");
                }
                if (submitListener != null) {
                    submitListener.onSubmitSuccess(buildLocalComment(content));
                }

                // 关闭进度条
                LoadingDialogUtils.dismissDialog(loadingDialog);

                ToastUtils.showToast(
                        activity, activity.getString(R.string.toast_comment_dialog_comment_success));
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // Same failure handling as plain comments, so a retry is possible.
                if (submitListener != null) {
                    submitListener.onSubmitFailed();
                }
                // 关闭进度条
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, result.getReason());
                isSubmitting = false;
            }
        });

        BookstoreApi.submitReviewComment(listener, activity, param);
    }

    /**
     * 本地组装评论数据
     */
    private BookComment buildLocalComment(String content) {
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        BookComment comment = new BookComment();
        comment.isEnableReply = false;
        comment.user_id = userInfor != null ? userInfor.userId : "";
        comment.imageid = userInfor != null ? userInfor.avatar : "";
        comment.nickname = userInfor != null ? userInfor.nick : "";
        comment.create_time = System.currentTimeMillis() / 1000;
        comment.content = content;
        // A reply carries the target's nickname and content as they were passed to the setters,
        // empty strings if the setters were never called.
        if (isReply) {
            ReplyBookComment replyComment = new ReplyBookComment();
            replyComment.nickname = replyNickname;
            replyComment.content = replyContent;
            comment.to_comment = replyComment;
        }
        return comment;
    }

    /**
     * Runs for back presses, blank taps and outside touches; it is not called by a plain dismiss,
     * such as the one after a successful send.
     */
    @Override
    public void onCancel(DialogInterface dlg) {
        if (cancelListener != null) {
            // 传递当前输入框中的内容
            cancelListener.onCancel(getInputText());
        }
    }

    /**
     * The title text is updated at once, but its visibility was fixed at construction by isReply.
     */
    public void setReplyNickname(String nickname) {
        this.replyNickname = nickname;
        if (replyTitleView != null && activity != null) {
            replyTitleView.setText(activity.getString(R.string.tv_comment_dlg_title_reply, replyNickname));
        }
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Inserts at the input through EmojiEditText; null or empty text is ignored.
     */
    public void insertEmoji(String emoji) {
        if (inputEdit != null && !TextUtils.isEmpty(emoji)) {
            inputEdit.setEmojiText(emoji);
        }
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * initViews attaches it to the panel.
     */
    private EmojiPanelView.OnEmojiItemClickListener emojiListener = new EmojiPanelView.OnEmojiItemClickListener() {
        @Override
        public void onEmojiClick(int position, String text) {
            if (inputEdit != null && !TextUtils.isEmpty(text)) {
                inputEdit.setEmojiText(text);
            }
        }

        @Override
        public void onDeleteClick() {
            if (inputEdit != null) {
                // Deletes through the input connection as a DEL key down/up pair, the same path a
                // keyboard backspace takes.
                inputEdit.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                inputEdit.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    /**
     * Trimmed text for the CancelListener; null only when the input view was not found.
     */
    private String getInputText() {
        return inputEdit != null ? inputEdit.getText().toString().trim() : null;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setToCommentId(String toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Attached to the input in initViews, but it does nothing on focus changes.
     */
    private class EditFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * The send button is enabled and red only while the trimmed text is non-empty, and gray and
     * disabled otherwise. Each edit re-evaluates this.
     */
    private class SendStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (inputEdit != null) {
                boolean enable = false;
                if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    enable = true;
                }
                int textColor = enable ? R.color.global_theme_red : R.color.gray_8D8D8D;
                if (sendButton != null) {
                    sendButton.setTextColor(activity.getResources().getColor(textColor));
                    sendButton.setEnabled(enable);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Locks every input control and changes the hint. The length hint shows 0, and commentEnabled
     * keeps later length callbacks at 0 too.
     */
    private void disableComment() {
        commentEnabled = false;
        if (emojiButton != null) {
            emojiButton.setEnabled(false);
        }
        if (inputEdit != null) {
            inputEdit.setEnabled(false);
            inputEdit.setHint(activity.getString(R.string.et_comment_dialog_disenable_comment_hint));
        }
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
        if (hintText != null) {
            hintText.setText(getContext().getString(R.string.comment_length_hint,0));
        }
    }

    /**
     * 加载用户等级信息
     */
    private void loadUserLevel() {
        HttpBaseParam httpBaseParam = new HttpBaseParam();

        HttpResponseListener<GetUserLevelInfoResult> userLevelListener = new HttpResponseListener<>(
                GetUserLevelInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleUserLevel((GetUserLevelInfoResult) result);
            }

            public void handleUserLevel(GetUserLevelInfoResult levelResult) {
                if (levelResult != null && levelResult.dataJson != null) {
                    // 保存用户等级等信息到本地
                    UserDataStore.getInstance().saveUserLevelInfo(levelResult.dataJson);
                    if (!CommentViewHelper.isCommentAllowed(getContext())) {
                        if (inputEdit != null) {
                            String inputText = inputEdit.getText().toString();
                            if (TextUtils.isEmpty(inputText)) {   // 无权限评论且未输入内容时禁用评论
                                disableComment();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
            }
        });

        AccountApi.getUserLevelInfo(userLevelListener, activity, httpBaseParam);
    }
}
