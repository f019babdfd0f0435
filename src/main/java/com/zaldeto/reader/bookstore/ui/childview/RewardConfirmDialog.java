/*
 * Asks the user to confirm a reward of a configured gift to a book and submits it to the server.
 * The constructor demands a context and a RewardConfig, fills the image, name, amount and
 * description from that config, and makes the dialog closable only by its cancel icon or a
 * successful submit. Tapping confirm sends a reward request built from the book id, the config
 * amount and the optional source, while the submitting flag drops repeat taps until the response
 * arrives. On success it refreshes tasks and assets, reports to the listener and closes; on
 * failure it reports and stays open for another try.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfig;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

/**
 * 说明：其他-奖励功能-（打赏-确认）弹窗
 */
public class RewardConfirmDialog extends Dialog implements View.OnClickListener {

    private ImageView picView = null;
    private TextView nameView = null;
    private TextView countView = null;
    private TextView descView = null;
    private ImageView cancelView = null;
    private TextView confirmView = null;
    /**
     * Told whether the request succeeded or failed; it may stay null, in which case results are
     * only toasted.
     */
    private RewardDialog.OnRewardListener listener = null;

    private RewardConfig rewardConfig = null;
    private String bookId = null;
    private Context context = null;
    /**
     * True from the moment a request is sent until its success or failure callback runs.
     */
    private boolean submitting = false;
    /**
     * Optional origin of the reward; its type and id are copied into the request when present.
     */
    private BookDetailSource rewardSource;

    public RewardConfirmDialog(Context context, String bookId, RewardConfig rewardConfig, BookDetailSource rewardSource) {
        super(context, R.style.center_dialog);
        setContentView(R.layout.dialog_reward_confirm);
        this.context = context;
        // A null context or config throws here rather than failing later inside initViews or
        // submitReward.
        if (this.context == null) throw new RuntimeException("RewardConfirmDialog constructor error: " +
                "context is null");
        this.bookId = bookId;
        this.rewardConfig = rewardConfig;
        this.rewardSource = rewardSource;
        if (this.rewardConfig == null) throw new RuntimeException("RewardConfirmDialog constructor error: " +
                "rewardConfig is null");
        // The back key and outside touches are ignored, so the dialog closes only via the cancel
        // icon or after a successful reward.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        picView = (ImageView) findViewById(R.id.iv_reward_pic);
        if (picView != null) {
            // The placeholder image is shown while loading and also when the configured picture
            // fails to load.
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(rewardConfig.pic)
                    .setPlaceholder(R.mipmap.bookdetail_exceptional_dumpling)
                    .setErrorResId(R.mipmap.bookdetail_exceptional_dumpling)
                    .setTarget(picView)
                    .build();
            ImageLoader.getInstance().loadImage(context, imageRequest);
        }
        nameView = (TextView) findViewById(R.id.tv_reward_name);
        if (nameView != null) nameView.setText(rewardConfig.name);
        countView = (TextView) findViewById(R.id.tv_reward_count);
        if (countView != null) {
            // The amount is filled into a formatted string resource rather than shown raw.
            String countStr = context.getString(R.string.tv_reward_confirm_dialog_count, rewardConfig.amount);
            countView.setText(countStr);
        }
        descView = (TextView) findViewById(R.id.tv_reward_desc);
        if (descView != null) descView.setText(rewardConfig.desc);
        cancelView = (ImageView) findViewById(R.id.iv_cancel);
        if (cancelView != null) cancelView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        if (confirmView != null) confirmView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Centres the dialog, stretches it to full width and lets its height follow the content.
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        onWindowAttributesChanged(params);
        mWindow.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1f;
        mWindow.setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                submitReward();
                break;
            default:
                break;
        }
    }

    /** 向服务器提交打赏数据 */
    private void submitReward() {
        // A second tap while a request is in flight is ignored, so only one reward is sent per
        // attempt.
        if (submitting) return;
        submitting = true;
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(context,
                context.getString(R.string.dialog_loading_waitting), true);
        loadingDialog.show();
        RewardBookParam param = new RewardBookParam();
        param.bookId = bookId;
        // The request carries the configured amount as its ballot value.
        param.ballot = rewardConfig.amount;
        if (rewardSource != null) {
            // The source type is sent whenever a source exists, but the source id only when it is
            // non-empty.
            param._cs = rewardSource.sourceType;
            if (!TextUtils.isEmpty(rewardSource.sourceId)) {
                param._ci = rewardSource.sourceId;
            }
        }
        BookstoreApi.rewardBook(new HttpResponseListener<RewardBookResult>(RewardBookResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object object) {
                        handleSuccess((RewardBookResult) object);
                    }

                    // Clears the guard and the loading dialog first, then shows the toast,
                    // triggers a background check of the daily reward task, requests fresh account
                    // assets and informs the listener, and closes only if the dialog is still
                    // showing.
                    public void handleSuccess(RewardBookResult result) {
                        submitting = false;
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToast(context, context.getString(R.string.toast_reward_confirm_dialog_success));
                        TaskManager.ins().checkHandleTaskBackground(Task.EVERYDAY_REWARDNOVEL,
                                true, true, false);
                        AssetsInfoManager.getInstance().requestAssetsInfo(null);
                        if (listener != null) listener.onRewardSuccess();
                        if (isShowing()) dismiss();
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        // The dialog stays open and the guard is cleared, so the user can tap
                        // confirm again.
                        submitting = false;
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToast(context, context.getString(R.string.toast_reward_confirm_dialog_failed));
                        if (listener != null) listener.onRewardFailed();
                    }
                }), context, param);
    }

    public void setListener(RewardDialog.OnRewardListener listener) {
        this.listener = listener;
    }
}
