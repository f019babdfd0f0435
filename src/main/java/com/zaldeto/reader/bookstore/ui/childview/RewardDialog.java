/*
 * Bottom sheet for tipping a book: it shows the reader's balance, a three-column grid of tip
 * options and up to six avatars from the book's tip ranking. Tip options come from the app-wide
 * cached config. When nothing is cached, they come from a network request whose result is always
 * cached but applied to the views only while the dialog is showing. Tapping an option opens a
 * confirmation dialog when the balance covers the amount. Otherwise it opens a recharge prompt
 * that, after a successful payment, submits the tip directly without confirmation. Either way this
 * dialog is dismissed. Outcomes reach the caller through OnRewardListener, which is also handed on
 * to the confirmation dialog.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfig;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRank;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankResult;
import com.zaldeto.reader.bookstore.ui.activity.RewardRankActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.callback.SimpleCallback;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏对话框
 */
public class RewardDialog extends Dialog implements View.OnClickListener {

    private static final String LOG_TAG = "RewardDialog";

    /* 打赏榜最大个数 */
    private static final int MAX_RANK_COUNT = 6;

    private ImageView blankView = null; // 弹层空白区域
    private TextView balanceView = null; // 余额
    private LinearLayout rewardAvatarBar = null; // 头像栏
    private LinearLayout rewardAvatarList = null; // 头像列表
    private RecyclerView rewardRecyclerView = null; // 列表
    private TextView promptView = null; // 暂时没数据
    /**
     * Null until a cached or fetched config supplies it. The adapter reads this field directly and
     * keeps no copy, so replacing the list must be followed by updateRewardList.
     */
    private ArrayList<RewardConfig> rewardConfigs = null; // 打赏列表
    /**
     * Read once from UserDataStore in refreshBalance and kept at 0 when no assets info is stored,
     * in which case any positive tip amount takes the recharge path.
     */
    private int balance = 0; // 余额
    private OnRewardListener listener = null; // 回调
    private RewardAdapter adapter = null; // 适配器
    private String bookId = null;
    private String bookName = null;
    private Context context = null;
    /**
     * Set true in show() and cleared when the rank request finishes while the dialog is showing.
     * The delayed loading runnable checks it, so the spinner appears only if the rank call is
     * still pending.
     */
    private boolean loadingShown = false; // 是否显示loading状态
    /**
     * Resolved once in the constructor and used as both placeholder and error image for every
     * ranking avatar.
     */
    private int placeholderRes = 0; // 占位图
    /* 来源信息 */
    private BookDetailSource sourceInfo;

    /**
     * Must run on a thread with a Looper, because loadRewardRank creates a plain Handler. Both
     * network requests start here, before show() is called, which is why their callbacks check
     * isShowing() before touching views.
     */
    public RewardDialog(Context context, String bookId, String bookName, BookDetailSource sourceInfo) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_reward);

        this.context = context;
        if (this.context == null) {
            throw new RuntimeException("RewardDialog constructor error: context is null");
        }

        // Views and the adapter are bound before any loading, so refreshBalance and
        // updateRewardList below can find them.
        initViews();

        this.bookId = bookId;
        this.bookName = bookName;
        this.sourceInfo = sourceInfo;

        // 头像占位图
        placeholderRes = AvatarUtils.getSelfDefaultAvatar();

        loadRewardConfigs();
        loadRewardRank();
        setCancelable(true);
        setCanceledOnTouchOutside(true); //点击外部是否可以被取消
        refreshBalance();
        // With a cached config this fills the grid at once; otherwise the empty prompt shows until
        // the fetched list arrives.
        updateRewardList();
    }

    /**
     * 初始化
     */
    private void initViews() {
        blankView = findViewById(R.id.iv_blank);
        if (blankView != null) {
            blankView.setOnClickListener(this);
        }
        balanceView = findViewById(R.id.tv_balance);
        rewardAvatarBar = findViewById(R.id.ll_reward_avatar_bar);
        if (rewardAvatarBar != null) {
            rewardAvatarBar.setOnClickListener(this);
        }
        rewardAvatarList = findViewById(R.id.ll_reward_avatar);
        rewardRecyclerView = findViewById(R.id.recyclerview);
        if (rewardRecyclerView != null) {
            adapter = new RewardAdapter(context);
            // Three columns, so seven or more options need a third row; updateRewardList enlarges
            // the list height in that case.
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            rewardRecyclerView.setLayoutManager(manager);
            rewardRecyclerView.setAdapter(adapter);
        }
        promptView = findViewById(R.id.tv_prompt);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        onWindowAttributesChanged(p);
        // 设置位置：这里设置位置为显示在窗口底部
        window.setGravity(Gravity.BOTTOM);
        p.x = 0;
        p.y = 0;
        // 充满整个窗口
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen, so outside-touch cancelling is backed by the blank area
        // view, whose click dismisses through onClick.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 窗口透明度设置为不透明
        p.alpha = 1.0f;
        window.setAttributes(p);

        // 打开Loading状态
        loadingShown = true;

        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_blank://点击空白取消
                dismiss();
                break;
            case R.id.ll_reward_avatar_bar:
                // 进入打赏榜页面
                RewardRankActivity.start(context, bookName, bookId);
                break;
        }
    }

    /**
     * 获取打赏列表
     */
    private void loadRewardConfigs() {
        // A non-null cached config skips the request entirely, so the grid shows whatever was
        // cached earlier in the process.
        RewardConfigWrap rewardConfig = AppConfigStore.getInstance().getRewardConfig();
        if (rewardConfig == null) {
            final RewardConfigParam param = new RewardConfigParam();
            HttpResponseListener<RewardConfigResult> listener =
                new HttpResponseListener<RewardConfigResult>(RewardConfigResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object object) {
                        handleRewardConfigResult((RewardConfigResult) object);
                    }

					public void handleRewardConfigResult(RewardConfigResult result) {
						if (result != null && result.dataJson != null) {
							DebugLog.info(LOG_TAG, "getRewardConfig success");
							// Cached even if the dialog is no longer showing, so the next
							// RewardDialog can use it without a request.
							AppConfigStore.getInstance().setRewardConfig(result.dataJson);
							// A response arriving after dismissal only fills the cache and leaves
							// the views alone.
							if (isShowing()) {
								rewardConfigs = (ArrayList<RewardConfig>) result.dataJson.list;
								updateRewardList();
							}
						} else {
							DebugLog.info(LOG_TAG, "getRewardConfig failed result is null");
						}
					}

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        // On failure nothing is retried; the grid stays hidden behind the empty
                        // prompt.
                        DebugLog.info(LOG_TAG, "getRewardConfig failed: " + result.getReason());
                    }
                });
            BookstoreApi.getRewardConfig(listener, context, param);
        } else {
            rewardConfigs = (ArrayList<RewardConfig>) rewardConfig.list;
        }
    }

    /**
     * 打赏榜
     */
    private void loadRewardRank() {
        // loading
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(context, context.getString(R.string.dialog_loading_waitting), true);

        // 延时显示loading状态
        Handler mHandler = new Handler();
        // The spinner is deferred by 1000 ms and shown only if loadingShown is still true and this
        // dialog is visible, so a response arriving within the first second never flashes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingShown && isShowing()) {
                    loadingDialog.show();
                }
            }
        }, 1000L);

        final RewardRankParam param = new RewardRankParam();
        param.bookId = bookId;
        param.page = 1;
        // Requests only the first page of six entries, matching what the avatar bar can show.
        param.count = MAX_RANK_COUNT;
        HttpResponseListener<RewardRankResult> listener =
            new HttpResponseListener<RewardRankResult>(RewardRankResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object object) {
                    handleRewardRankResult((RewardRankResult) object);
                }

				public void handleRewardRankResult(RewardRankResult result) {
					// close loading
					if (isShowing()) {
						// Clearing the flag here stops the delayed runnable from showing the
						// spinner if it has not fired yet.
						loadingShown = false;
						LoadingDialogUtils.dismissDialog(loadingDialog);
					}

					if (result != null && result.dataJson != null) {
						if (isShowing()) {
							// Skipped when the dialog was dismissed before the response arrived.
							showRankAvatars(result.dataJson.rankList);
						}
					} else {
						DebugLog.info(LOG_TAG, "result is null");
					}
				}

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    // close loading
                    if (isShowing()) {
                        // Same cleanup as on success, so a failed call also never leaves the
                        // spinner pending.
                        loadingShown = false;
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }

                    DebugLog.info(LOG_TAG, result.getReason());
                }
            });
        BookstoreApi.getRewardRank(listener, context, param);
    }

    /**
     * 更新余额
     */
    private void refreshBalance() {
        AssetsInfo assetsInfo = UserDataStore.getInstance().getAssetsInfo();
        if (assetsInfo != null) {
            // Only the acc field is used as the balance compared against tip amounts.
            balance = assetsInfo.acc;
        }
        if (balanceView != null) {
            // The balance is formatted into a string resource; when no assets info exists it shows
            // 0.
            balanceView.setText(context.getString(R.string.tv_reward_dialog_balance, balance));
        }
    }

    /**
     * 刷新打赏列表
     */
    private void updateRewardList() {
        // A null or empty list hides the grid and shows the prompt instead.
        if (rewardConfigs == null || rewardConfigs.size() == 0) {
            if (rewardRecyclerView != null) {
                rewardRecyclerView.setVisibility(View.GONE);
            }
            if (promptView != null) {
                promptView.setVisibility(View.VISIBLE);
            }
        } else {
            if (rewardRecyclerView != null) {
                rewardRecyclerView.setVisibility(View.VISIBLE);
                // 如果多于6个，就修改下高度
                if (rewardConfigs.size() > 6) {
                    ViewGroup.LayoutParams layoutParams = rewardRecyclerView.getLayoutParams();
                    layoutParams.height = DeviceUtils4.dipToPx(context, 260);
                    rewardRecyclerView.setLayoutParams(layoutParams);
                }
                if (adapter != null) {
                    // Required because rewardConfigs may have just been replaced by the fetched
                    // list.
                    adapter.notifyDataSetChanged();
                }
            }
            if (promptView != null) {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inner class so it can read the outer rewardConfigs and balance and call showRewardDetail,
     * showRechargeDialog and dismiss.
     */
    class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {
        private Context context = null;

        public RewardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (context == null) {
                return null;
            }
            return new RewardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reward_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(final RewardViewHolder holder, final int position) {
            if (rewardConfigs == null || rewardConfigs.size() == 0) {
                return;
            }
            final RewardConfig rewardConfig = rewardConfigs.get(position);
            if (rewardConfig != null) {
                ImageView picView = holder.getPicView();
                if (picView != null) {
                    // The local icon chosen by name serves as placeholder and error image while
                    // the remote picture in pic loads.
                    int picRes = getRewardIcon(rewardConfig);
                    ImageRequest request = new ImageRequest.Builder()
                        .setSource(rewardConfig.pic)
                        .setPlaceholder(picRes)
                        .setErrorResId(picRes)
                        .setTarget(picView)
                        .build();
                    ImageLoader.getInstance().loadImage(context, request);
                }

                TextView nameView = holder.getNameView();
                if (nameView != null) {
                    if (!TextUtils.isEmpty(rewardConfig.name)) {
                        nameView.setText(rewardConfig.name);
                    }
                }

                TextView amountView = holder.getAmountView();
                if (amountView != null) {
                    // The option's amount is formatted into a string resource for the price label.
                    amountView.setText(context.getString(R.string.tv_reward_dialog_reward_count, rewardConfig.amount));
                }

                // 点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured from onBindViewHolder,
                        // so it follows the item if the list has shifted since binding.
                        int position = holder.getAdapterPosition();
                        int rewardAmount = rewardConfigs.get(position).amount;
                        // Equal amounts count as affordable: with balance 100, a 100-coin option
                        // goes to confirmation and a 101-coin option to the recharge prompt. The
                        // dialog is dismissed after either branch.
                        if (rewardAmount <= balance) {
                            // 余额充足，展示详情
                            showRewardDetail(position);
                        } else {
                            // 余额不足，展示充值
                            showRechargeDialog(rewardAmount);
                        }

                        // 关闭对话框
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Drives both the grid size and the guard in onBindViewHolder.
            return rewardConfigs == null ? 0 : rewardConfigs.size();
        }

        /**
         * Compares the option name with localized string resources and returns the matching
         * bundled icon. A null config, an empty name or any unmatched name gets the default icon.
         */
        private int getRewardIcon(RewardConfig config) {
            // 默认图
            int defaultIcon = R.mipmap.bookdetail_exceptional_dumpling;

            if (config != null && !TextUtils.isEmpty(config.name)) {
                String rewardName = config.name;
                if (rewardName.equals(context.getString(R.string.tv_reward_dialog_sushi))) {
                    defaultIcon = R.mipmap.bookdetail_exceptional_sushi;
                } else if (rewardName.equals(context.getString(R.string.tv_reward_dialog_braised_pork_rice))) {
                    defaultIcon = R.mipmap.bookdetail_exceptional_pork_rice;
                } else if (rewardName.equals(context.getString(R.string.tv_reward_dialog_beef_noodles))) {
                    defaultIcon = R.mipmap.bookdetail_exceptional_beef_noodle;
                } else if (rewardName.equals(context.getString(R.string.tv_reward_dialog_crabs))) {
                    defaultIcon = R.mipmap.bookdetail_exceptional_sluice;
                } else if (rewardName.equals(context.getString(R.string.tv_reward_dialog_hot_pot))) {
                    defaultIcon = R.mipmap.bookdetail_exceptional_hot_pot;
                }
            }

            return defaultIcon;
        }

        class RewardViewHolder extends RecyclerView.ViewHolder {
            private ImageView picView = null;
            private TextView nameView = null;
            private TextView amountView = null;

            public RewardViewHolder(View itemView) {
                super(itemView);
                picView = itemView.findViewById(R.id.iv_pic);
                nameView = itemView.findViewById(R.id.tv_name);
                amountView = itemView.findViewById(R.id.tv_amount);
            }

            public ImageView getPicView() {
                return picView;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getAmountView() {
                return amountView;
            }
        }
    }

    /**
     * 展示打赏确认框
     *
     * @param position
     */
    private void showRewardDetail(int position) {
        // Returns without showing anything when the list is missing or the position is negative or
        // past the end.
        if (rewardConfigs == null || rewardConfigs.size() <= position || position < 0) {
            return;
        }

        RewardConfig rewardConfig = rewardConfigs.get(position);
        if (rewardConfig != null) {
            RewardConfirmDialog dialog = new RewardConfirmDialog(context, bookId, rewardConfig, sourceInfo);
            // The caller's listener is passed on, so results from the confirmation dialog reach
            // the same OnRewardListener.
            dialog.setListener(listener);
            dialog.show();
        }
    }

    /**
     * 展示充值提醒
     *
     * @param rewardAmount
     */
    private void showRechargeDialog(final int rewardAmount) {
        // Shown after this dialog is dismissed, built on the same context.
        CenterMessageDialog dialog = new CenterMessageDialog(context);
        dialog.setTitle(R.string.tv_reward_prompt_dialog_title);
        dialog.setMessageText(buildPromptText(rewardAmount));
        dialog.setConfirmButtonRes(R.string.tv_reward_prompt_dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RechargeCenterActivity.class);
                // 设置充值回调
                RechargeCenterActivity.setPayCallback(new SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        // 充值成功，重新请求打赏
                        submitReward(rewardAmount);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 生成弹窗文字
     *
     * @param rewardAmount
     * @return
     */
    private SpannableStringBuilder buildPromptText(int rewardAmount) {
        // Both numbers are turned into text so they can be found in the formatted message and
        // coloured.
        String rewardStr = String.valueOf(rewardAmount);
        String balanceStr = String.valueOf(balance);
        String originText = getContext().getString(R.string.tv_reward_dialog_content, rewardAmount, balance);
        int color = ContextCompat.getColor(getContext(), R.color.yellow_FFA313);
        SpannableStringBuilder span = new SpannableStringBuilder(originText);
        // The reward amount is located first, and the balance search starts at the end of that
        // span. Each span covers the number plus the next two characters. For example, with reward
        // 50 and balance 5, the balance search begins after the reward's span and so does not
        // match the 5 inside 50.
        int beginIndex = originText.indexOf(rewardStr);
        int endIndex = originText.indexOf(rewardStr) + rewardStr.length() + 2;
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at a span's end take the colour too.
        span.setSpan(new ForegroundColorSpan(color), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        beginIndex = originText.indexOf(balanceStr, endIndex);
        endIndex = originText.indexOf(balanceStr, endIndex) + balanceStr.length() + 2;
        span.setSpan(new ForegroundColorSpan(color), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * 打赏结果回调
     */
    public interface OnRewardListener {
        /**
         * Called by submitReward after the server accepts the tip, and by the confirmation dialog
         * through the listener passed on to it.
         */
        public void onRewardSuccess();
        public void onRewardFailed();
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setOnRewardListener(OnRewardListener listener) {
        // Must be set before an option is tapped: showRewardDetail copies the current value into
        // the confirmation dialog at that moment.
        this.listener = listener;
    }

    /**
     * 充值后提交打赏
     *
     * @param rewardAmount
     */
    private void submitReward(final int rewardAmount) {
        // Sends the amount as ballot for this book. This method is reached only after a successful
        // recharge.
        RewardBookParam jsonData = new RewardBookParam();
        jsonData.bookId = bookId;
        jsonData.ballot = rewardAmount;
        if (sourceInfo != null) {
            // _cs is sent whenever sourceInfo exists; _ci only when sourceInfo.sourceId is non-empty.
            jsonData._cs = sourceInfo.sourceType;
            if (!TextUtils.isEmpty(sourceInfo.sourceId)) {
                jsonData._ci = sourceInfo.sourceId;
            }
        }

        HttpResponseListener<RewardBookResult> listener =
            new HttpResponseListener<RewardBookResult>(RewardBookResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object object) {
                    handleRewardBookResult((RewardBookResult) object);
                }

				// On server success it shows a toast and runs a background check of the
				// EVERYDAY_REWARDNOVEL task. It then requests fresh assets info so the stored
				// balance catches up, and finally notifies the caller's listener.
				public void handleRewardBookResult(RewardBookResult result) {
					// toast
					ToastUtils.showToast(context, context.getString(R.string.toast_reward_confirm_dialog_success));

					// 后台检查任务
					TaskManager.ins().checkHandleTaskBackground(Task.EVERYDAY_REWARDNOVEL, true, true, false);

					// 刷新账户信息
					AssetsInfoManager.getInstance().requestAssetsInfo(null);

					if (RewardDialog.this.listener != null) {
						RewardDialog.this.listener.onRewardSuccess();
					}
				}

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    // toast
                    ToastUtils.showToast(context, context.getString(R.string.toast_reward_confirm_dialog_failed));
                    if (RewardDialog.this.listener != null) {
                        RewardDialog.this.listener.onRewardFailed();
                    }
                }
            });
        BookstoreApi.rewardBook(listener, context, jsonData);
    }

    /**
     * 头像展示
     */
    private void showRankAvatars(List<RewardRank> rankList) {
        // A missing or empty ranking leaves the avatar bar untouched.
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        if (rewardAvatarBar == null || rewardAvatarList == null) {
            return;
        }

        rewardAvatarBar.setVisibility(View.VISIBLE);
        // Cleared first so a repeated call replaces the avatars instead of appending to them.
        rewardAvatarList.removeAllViews();

        // 循环添加
        for (int i = 0; i < rankList.size() && i < MAX_RANK_COUNT; i++) {
            // The index counts list positions, skipped null entries included, so border colours
            // and badges follow the server's order.
            RewardRank rank = rankList.get(i);
            if (rank == null) {
                continue;
            }

            // Inflated without a parent, so the layout params are set explicitly on the next
            // lines.
            View item = LayoutInflater.from(context).inflate(R.layout.item_reward_avatar, null);
            if (item != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DeviceUtils4.dipToPx(context, 6);
                params.gravity = Gravity.CENTER_VERTICAL;
                item.setLayoutParams(params);

                // 头像
                CircleImageView avatarView = item.findViewById(R.id.iv_avatar);
                if (avatarView != null) {
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        DeviceUtils4.dipToPx(context, 38),
                        DeviceUtils4.dipToPx(context, 38)
                    );
                    lParams.leftMargin = DeviceUtils4.dipToPx(context, 8);
                    lParams.topMargin = DeviceUtils4.dipToPx(context, 10);
                    lParams.bottomMargin = DeviceUtils4.dipToPx(context, 10);
                    avatarView.setLayoutParams(lParams);

                    // 头像框
                    int borderRes = R.color.circle_imageview_border_color;
                    // Positions 0, 1 and 2 each get their own border colour; every later position
                    // uses the default border colour.
                    if (i == 0) {
                        borderRes = R.color.yellow_FF7500;
                    } else if (i == 1) {
                        borderRes = R.color.yellow_FFCD00;
                    } else if (i == 2) {
                        borderRes = R.color.blue_6FCEFA;
                    }
                    int borderColor = ContextCompat.getColor(context, borderRes);
                    avatarView.setBorderColor(borderColor);

                    // 头像获取
                    ImageRequest request = new ImageRequest.Builder()
                        .setSource(rank.avatar)
                        .setPlaceholder(placeholderRes)
                        .setErrorResId(placeholderRes)
                        .setTarget(avatarView)
                        .build();
                    ImageLoader.getInstance().loadImage(context, request);
                }

                // 排名
                int rankRes = R.mipmap.bookdetail3;
                // The badge defaults to bookdetail3 and changes only for positions 0 and 1, so
                // position 2 keeps it; from position 3 on the badge is hidden.
                ImageView rankView = item.findViewById(R.id.iv_rank);
                if (rankView != null) {
                    if (i < 3) {
                        if (i == 0) {
                            rankRes = R.mipmap.bookdetail1;
                        } else if (i == 1) {
                            rankRes = R.mipmap.bookdetail2;
                        }
                        rankView.setVisibility(View.VISIBLE);
                        rankView.setBackgroundResource(rankRes);
                    } else {
                        rankView.setVisibility(View.GONE);
                    }
                }

                // 添加
                rewardAvatarList.addView(item);
            }
        }
    }
}
