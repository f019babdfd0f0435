/*
 * Shows a bottom-anchored, full-window dialog for writing a comment with text and emoji, then
 * posts it to the bookstore API. The constructor binds the views, opens the keyboard, measures the
 * keyboard and filler heights after a delay, and registers a broadcast receiver that calls
 * submitComment when a "SUBMIT_COMMENT_DIALOG" action arrives. The emoji panel takes the
 * keyboard's place using those measured heights, so the layout keeps its size when switching
 * between them. On submit, isSubmitting blocks duplicate requests, and the success path hands a
 * locally built BookComment to the submit listener before dismissing. dismiss() hides the panels
 * and unregisters the receiver, and show() registers it again if needed.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mapping.bookreview.SubmitReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mapping.comment.ReplyBookComment;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentResult;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/**
 * 章节评论对话框：输入评论（支持表情）并提交
 */

public class ChapterCommentDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Limit in LengthLimitFilter.countLength units; the hint shows (600 - length) / 2 as the
     * remaining count, so a length of 100 displays 250.
     */
    private static final int MAX_CONTENT_LENGTH = 600;

    /**
     * commentType decides which endpoint submitComment uses; it starts as TYPE_COMMENT, which
     * routes to submitBookComment.
     */
    private static final int TYPE_COMMENT = 1001;
    private static final int TYPE_REVIEW = 1002;

    private View blankView = null;
    private LinearLayout editLayout = null;
    private TextView replyTitleView = null;
    private ImageView emojiButton = null;
    private EmojiEditText editText = null;
    private TextView hintView = null;
    private TextView sendView = null;
    private EmojiPanelView emojiPanelView = null;
    private boolean isReply = false;
    private String replyNick = "";
    private String replyContent = "";
    private String bookId = null;
    private String reviewId = null;
    private String chapterId = null;
    private String toCommentId = null;
    private CommentDialog.CancelListener cancelListener = null;
    private CommentDialog.SubmitListener submitListener = null;
    /**
     * Set before a request starts and cleared only in the failure callbacks; after a success the
     * dialog dismisses itself, so the flag stays true for this instance.
     */
    private boolean isSubmitting = false;
    private Activity activity = null;
    private int commentType = TYPE_COMMENT;
    /**
     * Filled in by the delayed measurement in initViews; until that runs it is 0, and
     * showEmojiPanel gives the panel that height.
     */
    private int keyboardPanelHeight = 0;
    private BookDetailSource detailSource;
    private MyBroadcast commentReceiver;
    private TextView autoReturnView;

    /**
     * setContentView must run before bindViews, because bindViews resolves every view with
     * findViewById.
     */
    public ChapterCommentDialog(Activity activity, boolean isReply, String bookId, BookDetailSource detailSource) {
        super(activity, R.style.CommentDialogStyle);
        setContentView(R.layout.dialog_chapter_comment);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        this.activity = activity;
        this.isReply = isReply;
        this.bookId = bookId;
        this.detailSource = detailSource;
        bindViews();
        initViews();
        registerCommentReceiver();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is widened to MATCH_PARENT in both directions with bottom gravity, so the
        // blank view above the input row covers the rest of the screen and can catch taps that
        // close the dialog.
        onWindowAttributesChanged(params);
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 1.0f;
        window.setAttributes(params);
        // dismiss() unregisters the receiver and sets this field to null, so showing the same
        // instance again re-registers it before the dialog appears.
        if (commentReceiver == null) {
            registerCommentReceiver();
        }
        super.show();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) { //获取焦点后显示输入布局并播放动画
            if (editLayout != null) {
                editLayout.setVisibility(View.VISIBLE);
                // The slide-in animation runs each time the window regains focus, not only on the
                // first show.
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.edittext_bottom_in);
                editLayout.startAnimation(anim);
            }
        }
    }

    /**
     * The receiver is registered on the host activity, not on the dialog, so it must be
     * unregistered through dismiss(). submitBookComment passes the same "SUBMIT_COMMENT_DIALOG"
     * string to the login screen.
     */
    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SUBMIT_COMMENT_DIALOG");
        commentReceiver = new MyBroadcast();
        commentReceiver.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                // The action is checked again here, so an intent without this exact action does
                // not trigger a submit.
                if (intent != null && "SUBMIT_COMMENT_DIALOG".equals(intent.getAction())) {
                    submitComment();
                }
            }
        });
        activity.registerReceiver(commentReceiver, filter);
    }

    /**
     * Wires click and text listeners, installs the length filter and sets the initial hint,
     * send-button state and auto-return checkbox. The edit text and hint view are dereferenced
     * later in this method without a null check.
     */
    private void bindViews() {
        blankView = findViewById(R.id.view_blank);
        if (blankView != null) {
            blankView.setOnClickListener(this);
        }
        editLayout = (LinearLayout) findViewById(R.id.ll_edit_comment);
        replyTitleView = (TextView) findViewById(R.id.tv_comment_reply_title);
        emojiButton = (ImageView) findViewById(R.id.iv_comment_emoji);
        editText = (EmojiEditText) findViewById(R.id.et_comment);
        hintView = (TextView) findViewById(R.id.tv_edit_hint);
        sendView = (TextView) findViewById(R.id.tv_comment_send);
        emojiPanelView = (EmojiPanelView) findViewById(R.id.emoji_panel_view);
        if (emojiPanelView != null) {
            emojiPanelView.setOnEmojiItemClickListener(emojiItemListener);
        }
        if (replyTitleView != null) {
            replyTitleView.setVisibility(isReply ? View.VISIBLE : View.GONE);
        }
        if (emojiButton != null) {
            emojiButton.setOnClickListener(this);
        }
        if (editText != null) {
            editText.setOnClickListener(this);
            editText.addTextChangedListener(new CommentTextWatcher());
            String toastMessage = activity.getString(R.string.toast_comment_dialog_comment_content_max_length);
            LengthLimitFilter filter = new LengthLimitFilter(activity, MAX_CONTENT_LENGTH, toastMessage);
            // Each accepted length change rewrites the hint with the same halved remaining count
            // that the initial hint uses.
            filter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
                @Override
                public void onLengthChanged(int length) {
                    String format = getContext().getString(R.string.tip_chaptercomment_max_count, (MAX_CONTENT_LENGTH - length) / 2);
                    hintView.setText(Html.fromHtml(format));
                }
            });
            // setFilters replaces the whole filter array, so the length filter is the only input
            // filter on the edit text.
            editText.setFilters(new InputFilter[]{filter});
            editText.setToastMessage(toastMessage);
        }
        if (sendView != null) {
            sendView.setOnClickListener(this);
        }

        // Send starts disabled; CommentTextWatcher enables it once the trimmed text is non-empty.
        if (sendView != null) {
            sendView.setEnabled(false);
        }

        // Same formula as the length listener, applied to whatever text the edit box holds at
        // construction.
        String sentence = getContext().getString(R.string.tip_chaptercomment_max_count, (MAX_CONTENT_LENGTH - LengthLimitFilter.countLength(editText.getText().toString())) / 2);
        hintView.setText(Html.fromHtml(sentence));

        autoReturnView = (TextView) findViewById(R.id.tv_autoreturn);
        autoReturnView.setOnClickListener(this);
        // The checkbox icon mirrors the stored auto-return preference; setBounds is needed because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws the drawable only
        // within the bounds already set.
        if (UserDataStore.getInstance().getReadConfig().isAutoReturnAfterComment()) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.global_checkbox_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            autoReturnView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.global_checkbox_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            autoReturnView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void initViews() {
        // Must be assigned before showKeyboard() on the next lines, which uses it.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //初始化的时候就弹出键盘来
        showKeyboard();

        if (editText != null) {
            // After a 500 ms delay and one more queued pass, the blank view's height and the area
            // the keyboard covers are read. These two numbers are what showEmojiPanel later uses
            // to size the emoji panel and pin the filler.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandBlank();
                    blankView.post(new Runnable() {
                        public void run() {
                            blankHeight = blankView.getHeight();
                            keyboardPanelHeight = getKeyboardHeight(activity);
                        }
                    });
                }
            }, 500);
        }
        // Without cached level info, the check runs after fetchUserLevel returns; with cached info
        // it runs right away and may lock the input at once.
        if (UserDataStore.getInstance().getUserLevelInfo() == null) {
            fetchUserLevel(); //获取用户等级，决定是否禁言
        } else {
            //再次判断是不是已经被禁言
            if (!CommentViewHelper.isCommentAllowed(getContext())) {
                disableCommentInput();
            }
        }
    }

    /**
     * The emoji button toggles the panel; tapping the text field closes the panel and brings the
     * keyboard back; tapping the blank area behaves like the back key.
     */
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_comment_emoji) { //打开表情
            if (emojiPanelView != null) {
                if (emojiPanelView.isShown()) {
                    hideEmojiPanel();
                } else {
                    showEmojiPanel();
                }
            }
        } else if (vId == R.id.et_comment) {
            hideEmojiPanel();
        } else if (vId == R.id.tv_comment_send) { //提交评论
            submitComment();
        } else if (vId == R.id.view_blank) {
            onBackPressed();
        } else if (vId == R.id.tv_autoreturn) { //自动返回
            // The auto-return toggle is saved immediately, without waiting for a submit;
            // submitBookComment reads it on success to decide whether to finish the activity.
            ReadConfig config = UserDataStore.getInstance().getReadConfig();
            config.setAutoReturnAfterComment(!config.isAutoReturnAfterComment());
            UserDataStore.getInstance().saveReadConfig(config);
            if (config.isAutoReturnAfterComment()) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.global_checkbox_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                autoReturnView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.global_checkbox_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                autoReturnView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private InputMethodManager inputMethodManager;

    /**
     * Inserts a tapped emoji only if the combined length stays within the limit. For example, a
     * text of length 590 plus an emoji of length 12 gives 602, which is over 600, so a toast is
     * shown and nothing is inserted.
     */
    private EmojiPanelView.OnEmojiItemClickListener emojiItemListener = new EmojiPanelView.OnEmojiItemClickListener() {
        @Override
        public void onEmojiClick(int index, String data) {
            String text = editText.getText().toString();
            int nLength = LengthLimitFilter.countLength(text);
            int nLengthData = LengthLimitFilter.countLength(data);
            if (nLength + nLengthData > MAX_CONTENT_LENGTH) {
                ToastUtils.showToast(activity, activity.getString(R.string.toast_comment_dialog_comment_content_max_length));
                return;
            }
            if (editText != null && !TextUtils.isEmpty(data)) {
                editText.setEmojiText(data);
            }
        }

        @Override
        public void onDeleteClick() {
            if (editText != null) {
                // Delete is sent as a down and up key pair through the edit text's input
                // connection, so it goes through the same path as the keyboard's delete key.
                editText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    /***
     * 展开表情包面板
     */
    private void showEmojiPanel() {
        // The panel takes the measured keyboard height and the filler is pinned to its measured
        // height with weight 0. The dialog therefore keeps its layout when the keyboard goes away,
        // and ALWAYS_HIDDEN keeps the keyboard from reopening while the panel is up.
        emojiPanelView.getLayoutParams().height = keyboardPanelHeight;
        hideKeyboard();
        emojiPanelView.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setBlankHeight(blankHeight);
        emojiButton.setImageResource(R.mipmap.global_keyboard_icon);
    }

    /***
     * 隐藏表情板
     */
    private void hideEmojiPanel() {
        // The keyboard and resize mode are restored only if the panel was actually showing; the
        // icon is reset to the emoji glyph in either case.
        if (emojiPanelView.isShown()) {
            emojiPanelView.hide();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showKeyboard();
            // After 200 ms the filler's weight goes back to 1, so it again takes whatever space
            // the keyboard leaves.
            editText.postDelayed(new Runnable() {
                public void run() {
                    expandBlank();
                }
            }, 200);
        }
        emojiButton.setImageResource(R.mipmap.global_expression_icon);
    }

    /**
     * Measured filler height, set once in initViews and reused by showEmojiPanel.
     */
    private int blankHeight; //填充区域的高度

    /**
     * 获取键盘等占用的高度
     *
     * @param activity 上下文
     * @return 占用高度
     */
    private int getKeyboardHeight(Activity activity) {
        // Screen height minus the top of the visible frame minus the visible frame's height. For
        // example, 1920 - 72 - 1048 = 800 pixels taken by the keyboard or other bars.
        int screenHeight = getScreenHeight(activity);
        int statusHeight = getStatusBarHeight(activity);
        int visibleHeight = getVisibleFrameHeight(activity);
        return screenHeight - statusHeight - visibleHeight;
    }

    private int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics gm = new DisplayMetrics();
        display.getMetrics(gm);
        return gm.heightPixels;
    }

    /**
     * The top edge of the activity's visible display frame is taken as the status bar height.
     */
    private int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    private int getVisibleFrameHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    /***
     * 隐藏表情板和键盘
     */
    private void hidePanels() {
        // Called from dismiss() so that neither the keyboard nor the emoji panel is left open
        // after the dialog closes.
        hideKeyboard();
        emojiPanelView.hide();
    }

    /***
     * 显示键盘
     */
    private void showKeyboard() {
        if (editText != null) {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /***
     * 隐藏键盘
     */
    private void hideKeyboard() {
        if (editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /***
     * 调整填充区域的高度
     *
     * @param height 目标高度
     */
    private void setBlankHeight(int height) {
        // Weight is set to 0 so the fixed height takes effect instead of the weighted share in the
        // LinearLayout.
        if (blankView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blankView.getLayoutParams();
            params.height = height;
            params.weight = 0;
            blankView.setLayoutParams(params);
        }
    }

    /***
     * 展开填充区域
     */
    private void expandBlank() {
        if (blankView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blankView.getLayoutParams();
            // Sets weight 1 on the existing params object; unlike setBlankHeight, there is no
            // setLayoutParams call here.
            params.weight = 1;
        }
    }

    @Override
    public void dismiss() {
        hidePanels();
        // The field is set to null after unregistering, so a second dismiss() skips
        // unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
        // registered.
        if (commentReceiver != null) {
            activity.unregisterReceiver(commentReceiver);
            commentReceiver = null;
        }
        super.dismiss();
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        if (editText == null) {
            return;
        }
        // The text is trimmed first, so whitespace-only input sends nothing.
        final String commentText = editText.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            return;
        }
        if (commentType == TYPE_COMMENT) {
            submitBookComment(commentText);
        } else if (commentType == TYPE_REVIEW) {
            submitReviewComment(commentText);
        }
    }

    /**
     * The login check comes before the duplicate check. A logged-out user is sent to the login
     * screen with "SUBMIT_COMMENT_DIALOG" as the flag, and nothing is posted.
     */
    private void submitBookComment(final String commentText) {
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFlagAndFrom(activity, "SUBMIT_COMMENT_DIALOG", 9);
            return;
        }
        if (isSubmitting) {
            return;
        }
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(activity,
                activity.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();
        isSubmitting = true;
        SubmitCommentParam param = new SubmitCommentParam();
        param.bookId = bookId;
        param.content = commentText;
        param.chapterId = chapterId;
        param.toCommentId = toCommentId;
        if (detailSource != null) {
            param._cs = detailSource.sourceType;
            // An empty sourceId leaves _ci unset. _cs is always copied.
            if (!TextUtils.isEmpty(detailSource.sourceId)) param._ci = detailSource.sourceId;
        }
        BookstoreApi.submitComment(new HttpResponseListener<SubmitCommentResult>(
                SubmitCommentResult.class, new HttpResponseListener.ResponseCallback() {
            public void onSuccessResponse(Object obj) {
                SubmitCommentResult result = (SubmitCommentResult) obj;
                handleSubmitSuccess(result);
            }

            // Notifies the listener, closes the loading dialog, shows the server's reason and
            // clears isSubmitting so the user can try again.
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (submitListener != null) {
                    submitListener.onSubmitFailed();
                }
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, failedResult.getReason());
                isSubmitting = false;
            }

            // The cancel listener gets an empty string here, while onCancel passes the typed text.
            // The submit listener receives a comment built locally rather than the server result,
            // and if auto-return is on the host activity is finished after the dialog closes.
            public void handleSubmitSuccess(SubmitCommentResult result) {
                if (cancelListener != null) {
                    cancelListener.onCancel("");
                }
                if (submitListener != null) {
                    submitListener.onSubmitSuccess(buildComment(commentText));
                }
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, activity.getString(R.string.toast_comment_dialog_comment_success));
                if (isShowing()) {
                    dismiss();
                }
                if (UserDataStore.getInstance().getReadConfig().isAutoReturnAfterComment()) {
                    activity.finish();
                }
            }
        }), activity, param);
    }

    /**
     * Same flow as submitBookComment, but it sends a review id instead of a chapter id, sends no
     * source fields, and never finishes the activity on success.
     */
    private void submitReviewComment(final String commentText) {
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFlagAndFrom(activity, "SUBMIT_COMMENT_DIALOG", 9);
            return;
        }

        if (isSubmitting) {
            return;
        }
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(activity,
                activity.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();
        isSubmitting = true;
        SubmitReviewCommentParam param = new SubmitReviewCommentParam();
        param.bookId = bookId;
        param.reviewId = reviewId;
        param.content = commentText;
        param.toCommentId = toCommentId;

        BookstoreApi.submitReviewComment(new HttpResponseListener<SubmitCommentResult>(
                SubmitCommentResult.class, new HttpResponseListener.ResponseCallback() {
            public void onSuccessResponse(Object obj) {
                SubmitCommentResult result = (SubmitCommentResult) obj;
                handleSubmitSuccess(result);
            }

            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (submitListener != null) {
                    submitListener.onSubmitFailed();
                }
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, failedResult.getReason());
                isSubmitting = false;
            }

            public void handleSubmitSuccess(SubmitCommentResult result) {
                if (cancelListener != null) {
                    cancelListener.onCancel("");
                }
                if (submitListener != null) {
                    submitListener.onSubmitSuccess(buildComment(commentText));
                }
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(activity, activity.getString(R.string.toast_comment_dialog_comment_success));
                if (isShowing()) {
                    dismiss();
                }
            }
        }), activity, param);
    }

    /***
     * 根据提交的评论信息，拼装出评论结构，展示使用
     *
     * @return book_comments
     */
    private BookComment buildComment(String commentText) {
        // Builds a display copy of the comment. create_time is in seconds, for example
        // 1700000000123 ms becomes 1700000000. If no user info is stored, the id, avatar and
        // nickname become empty strings.
        UserInfor infor = UserDataStore.getInstance().getUserInfor();
        BookComment comment = new BookComment();
        comment.isEnableReply = false;
        comment.user_id = infor != null ? infor.userId : "";
        comment.imageid = infor != null ? infor.avatar : "";
        comment.nickname = infor != null ? infor.nick : "";
        comment.create_time = System.currentTimeMillis() / 1000;
        comment.content = commentText;
        comment.chapter_id = chapterId;
        // The quoted reply uses replyNick and replyContent from the setters; it is added only when
        // isReply was true at construction.
        if (isReply) { //如果要回复其他评论，要添加额外的
            ReplyBookComment toComment = new ReplyBookComment();
            toComment.nickname = replyNick;
            toComment.content = replyContent;
            comment.to_comment = toComment;
        }
        return comment;
    }

    /**
     * Passes the trimmed draft to the cancel listener; the value is null if there is no edit text.
     */
    public void onCancel(DialogInterface dialog) { // 取消回调
        if (cancelListener != null) {
            cancelListener.onCancel(getInputText());
        }
    }

    public void setReplyNick(String nick) { // 设置回复某人
        this.replyNick = nick;
        // The title text updates right away, but its visibility was fixed in bindViews from
        // isReply.
        if (replyTitleView != null && activity != null) {
            replyTitleView.setText(activity.getString(R.string.tv_comment_dlg_title_reply, this.replyNick));
        }
    }

    public void setReplyContent(String content) { // 设置回复某评论内容
        this.replyContent = content;
    }

    public void setBookId(String bookId) { // 设置评论书籍ID
        this.bookId = bookId;
    }

    public void setEmojiText(String emojiText) {
        if (editText != null && !TextUtils.isEmpty(emojiText)) {
            editText.setEmojiText(emojiText);
        }
    }

    private String getInputText() {
        if (editText != null) {
            return editText.getText().toString().trim();
        } else {
            return null;
        }
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setToCommentId(String commentId) {
        this.toCommentId = commentId;
    }

    public void setCancelListener(CommentDialog.CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setSubmitListener(CommentDialog.SubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * Locks the emoji button, text field and send button, and swaps in the hint for disabled
     * commenting along with a zero-count length hint.
     */
    private void disableCommentInput() {
        if (emojiButton != null) {
            emojiButton.setEnabled(false);
        }
        if (editText != null) {
            editText.setEnabled(false);
            editText.setHint(activity.getString(R.string.et_comment_dialog_disenable_comment_hint));
        }
        if (sendView != null) {
            sendView.setEnabled(false);
        }
        if (hintView != null) {
            hintView.setText(getContext().getString(R.string.comment_length_hint, 0));
        }
    }

    /***
     * 用户等级信息获取，如果用户被禁言，则需要进行相关配置
     */
    private void fetchUserLevel() {
        // A failed request is ignored, so the input stays enabled. A successful one caches the
        // level info and runs the same permission check that initViews uses for cached data.
        AccountApi.getUserLevelInfo(new HttpResponseListener<>(GetUserLevelInfoResult.class, new
                HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object obj) {
                        GetUserLevelInfoResult result = (GetUserLevelInfoResult) obj;
                        handleUserLevel(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {

                    }

                    public void handleUserLevel(GetUserLevelInfoResult result) {
                        if (result != null && result.dataJson != null) {
                            UserDataStore.getInstance().saveUserLevelInfo(result.dataJson);
                            //再次判断是不是已经被禁言
                            if (CommentViewHelper.isCommentAllowed(getContext()) == false) {
                                //输入栏限制，评论无法提交
                                if (editText != null) {
                                    String text = editText.getText().toString();
                                    // Input is locked only if nothing has been typed yet, so a
                                    // draft entered while the request was in flight stays
                                    // editable.
                                    if (TextUtils.isEmpty(text) == true) {
                                        disableCommentInput();
                                    }
                                }
                            }
                        }
                    }

                }), activity, new HttpBaseParam());
    }

    private class CommentTextWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Send turns red and enabled only while the trimmed text is non-empty, and gray and
         * disabled otherwise.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editText != null) {
                String text = editText.getText().toString().trim();
                boolean hasText = !TextUtils.isEmpty(text);
                int color = hasText ? R.color.global_theme_red : R.color.gray_8D8D8D;
                if (sendView != null) {
                    sendView.setTextColor(activity.getResources().getColor(color));
                    sendView.setEnabled(hasText);
                }
            }
        }

        public void afterTextChanged(Editable s) {

        }
    }

}
