/*
 * Runs one vote tab for a book: bindView finds the views and wires clicks, loadCover shows the
 * cover and starts loadVoteInfo, and the fetched BookVoteInfo is drawn by renderVoteInfo.
 * Rendering shows the total, the rank and its gap, then either a no-ticket panel or a ticket
 * chooser that starts on one ticket and disables counts above the tickets left. The fields
 * voteType, voteInfo and selectedTicket are shared: ticket clicks change selectedTicket through
 * selectTicket, and submitVote reads it with voteInfo to build the request. Results go to the
 * VoteListener, remaining counts go to the VoteDialog, and bindView must run before any loading or
 * rendering call.
 */
package com.zaldeto.reader.bookshelf.tool.vote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NumberFormatter;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.materialprogressdrawable.IndeterminateProgressDrawable;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookVoteInfo;
import com.zaldeto.reader.bookstore.mapping.bookdetail.GetBookVoteInfoResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.VoteBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.VoteBookResult;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/**
 * 投票
 */
public class VotePage implements View.OnClickListener {
    /**
     * 月票
     */
    public static final int TYPE_MONTH = 1;
    /**
     * 推荐票
     */
    public static final int TYPE_RECOMMEND = 2;
    /**
     * 陪审团推荐票
     */
    public static final int TYPE_JURY = 3;
    /**
     * Runtime class's simple name, used as the tag for every DebugLog call here.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * 全部票选中
     */
    private static final int SELECT_ALL = 0;
    /**
     * 一票选中
     */
    private static final int SELECT_ONE = 1;
    /**
     * 两票选中
     */
    private static final int SELECT_TWO = 2;
    /**
     * 三票选中
     */
    private static final int SELECT_THREE = 3;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 书籍
     */
    private BaseBook book;
    /**
     * 投票类型
     */
    private int voteType;
    /**
     * 封面图
     */
    private ImageView coverImage;
    /**
     * 加载状态
     */
    private LoadingStatusView loadingStatusView;
    /**
     * 加载中提示
     */
    private LinearLayout loadingLayout;
    /**
     * 加载进度条
     */
    private ProgressBar progressBar;
    /**
     * 加载进度
     */
    private IndeterminateProgressDrawable loadingDrawable;
    /**
     * Message under the spinner, set once in bindView when the view exists.
     */
    private TextView loadingText;
    /**
     * 容器
     */
    private LinearLayout infoContainer;
    /**
     * 月票/推荐票/陪审团推荐票数量
     */
    private TextView voteCountText;
    /**
     * 月票/推荐票/陪审团推荐票
     */
    private TextView voteCountTitle;
    /**
     * 排名
     */
    private TextView voteRankText;
    /**
     * 排名标题
     */
    private TextView voteRankTitle;
    /**
     * 排名提示
     */
    private TextView rankHintText;
    /**
     * 0票
     */
    private RelativeLayout noTicketLayout;
    /**
     * Shown instead of the chooser only for monthly tickets when none are left; recommend and jury
     * votes use noTicketLayout instead.
     */
    private RelativeLayout noMonthTicketLayout;
    /**
     * 没有XX票
     */
    private TextView noTicketTitle;
    /**
     * 获取XX票的提示
     */
    private TextView noTicketHintText;
    /**
     * 购买月票的提示
     */
    private TextView noMonthTicketText;
    /**
     * 打赏
     */
    private TextView rewardButton;
    /**
     * Holds the ticket buttons, the remaining-ticket hint and the vote button; hidden when vote
     * info is missing or no tickets are left.
     */
    private LinearLayout dataContainer;
    /**
     * 投票票数UI
     */
    private TextView oneTicketText;
    /**
     * Each ticket button has a matching selected mark; selectTicket shows the new choice's mark
     * and hides the mark of the previous choice.
     */
    private View oneSelectedIcon;
    private TextView twoTicketText;
    private View twoSelectedIcon;
    private TextView threeTicketText;
    private View threeSelectedIcon;
    private TextView allTicketText;
    private View allSelectedIcon;
    /**
     * 剩余票数
     */
    private TextView remainderTicketText;
    /**
     * 投票
     */
    private TextView voteButton;

    /**
     * 当前选中的票数
     */
    private int selectedTicket = -1;
    /**
     * 外部对话框
     */
    private VoteDialog voteDialog;
    /**
     * 投票信息
     */
    private BookVoteInfo voteInfo;
    /**
     * Told the vote count after a successful vote, or told of failure; may be null, so each call
     * is guarded.
     */
    private VoteDialog.VoteListener voteListener;

    /**
     * 初始化
     *
     * @param context      上下文
     * @param book         书籍信息
     * @param voteDialog   外部对话框
     * @param voteListener 票数改变监听
     */
    public VotePage(Context context, BaseBook book, VoteDialog voteDialog,
                    VoteDialog.VoteListener voteListener) {
        // Only stores references; views are looked up in bindView, so that must run before
        // loading, rendering or clicks.
        this.context = context;
        this.voteDialog = voteDialog;
        this.book = book;
        this.voteListener = voteListener;
    }

    /**
     * A null view does nothing; otherwise type becomes voteType (TYPE_MONTH, TYPE_RECOMMEND or
     * TYPE_JURY), and the final loadCover call also fires the vote-info request.
     */
    public void bindView(View view, int type) {
        if (view != null) {
            this.voteType = type;
            // 封面图
            coverImage = (ImageView) view.findViewById(R.id.cover);
            // 加载中
            loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            loadingText = (TextView) view.findViewById(R.id.tv_msg);
            if (loadingText != null) {
                loadingText.setText(context.getString(R.string.loading_text2));
            }
            // Tinted with SRC_ATOP and installed as the bar's indeterminate drawable, so
            // showLoading and hideLoading animate it by starting and stopping it.
            loadingDrawable = new IndeterminateProgressDrawable(context);
            loadingDrawable.setTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.dialog_loading_color)));
            loadingDrawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
            progressBar.setIndeterminateDrawable(loadingDrawable);

            infoContainer = (LinearLayout) view.findViewById(R.id.ll_info_container);
            voteCountText = (TextView) view.findViewById(R.id.tv_vote_count);
            voteCountTitle = (TextView) view.findViewById(R.id.tv_vote_count_title);
            voteRankText = (TextView) view.findViewById(R.id.tv_vote_rank);
            voteRankTitle = (TextView) view.findViewById(R.id.tv_vote_rank_title);
            rankHintText = (TextView) view.findViewById(R.id.tv_rank_hint);
            noTicketLayout = (RelativeLayout) view.findViewById(R.id.rl_no_ticket);
            noMonthTicketLayout = (RelativeLayout) view.findViewById(R.id.ll_no_month_ticket);
            noTicketTitle = (TextView) view.findViewById(R.id.tv_title);
            noTicketHintText = (TextView) view.findViewById(R.id.tv_msg_hint);
            noMonthTicketText = (TextView) view.findViewById(R.id.tv_month_msg);
            rewardButton = (TextView) view.findViewById(R.id.tv_reward);
            dataContainer = (LinearLayout) view.findViewById(R.id.ll_data_container);
            oneTicketText = (TextView) view.findViewById(R.id.tv_one_ticket);
            oneSelectedIcon = view.findViewById(R.id.iv_one_selected);
            twoTicketText = (TextView) view.findViewById(R.id.tv_two_ticket);
            twoSelectedIcon = view.findViewById(R.id.iv_two_selected);
            threeTicketText = (TextView) view.findViewById(R.id.tv_three_ticket);
            threeSelectedIcon = view.findViewById(R.id.iv_three_selected);
            allTicketText = (TextView) view.findViewById(R.id.tv_all_ticket);
            allSelectedIcon = view.findViewById(R.id.iv_all_selected);
            remainderTicketText = (TextView) view.findViewById(R.id.tv_remainder_ticket);
            voteButton = (TextView) view.findViewById(R.id.tv_vote_btn);
            // Every listener here is this object, so onClick dispatches on the view id.
            oneTicketText.setOnClickListener(this);
            twoTicketText.setOnClickListener(this);
            threeTicketText.setOnClickListener(this);
            allTicketText.setOnClickListener(this);
            voteButton.setOnClickListener(this);
            rewardButton.setOnClickListener(this);
            view.findViewById(R.id.iv_help).setOnClickListener(this);
            view.findViewById(R.id.iv_ticket_help).setOnClickListener(this);
            view.findViewById(R.id.iv_month_help).setOnClickListener(this);
            loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
            if (loadingStatusView != null) {
                // Starts with the no-op reloadListener; showLoadFailed later replaces it with one
                // that retries.
                loadingStatusView.setReLoadListener(reloadListener);
            }
            // 加载封面图
            loadCover();
        }
    }

    /**
     * 加载封面图
     */
    public void loadCover() {
        // Only a NovelRecord supplies a cover; other books skip it but still reach loadVoteInfo,
        // which returns at once for them.
        if (book instanceof NovelRecord) {
            NovelRecord record = (NovelRecord) book;
            BookCoverUtils.loadBookCover(context, coverImage, record.getCover());
        }
        loadVoteInfo();
    }

    /**
     * 获取书籍的投票信息
     */
    public void loadVoteInfo() {
        // Only a NovelRecord has a bid to query; for any other book no request is sent and the
        // views stay as laid out.
        if (book == null || !(book instanceof NovelRecord)) {
            return;
        }
        // Hiding the status view first clears an earlier failure screen, so a retry shows the
        // spinner instead; both views must exist for either step.
        if (loadingLayout != null && loadingStatusView != null) {
            loadingStatusView.hide();
            showLoading();
        }
        VoteBookParam param = new VoteBookParam();
        param.voteType = voteType;
        param.bookId = ((NovelRecord) book).getBid();
        // The voteType and bid in param pick which vote info the server returns; the result
        // arrives through the callback below.
        BookstoreApi.getBookVoteInfo(new HttpResponseListener<GetBookVoteInfoResult>(GetBookVoteInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                onVoteInfoLoaded((GetBookVoteInfoResult) object);
            }

            public void onVoteInfoLoaded(GetBookVoteInfoResult result) {
                // A null result or dataJson leaves voteInfo and the spinner as they were; only
                // complete data hides loading and renders.
                if (result != null && result.dataJson != null) {
                    DebugLog.debug(logTag, " result =  " + result.dataJson.toString());
                    hideLoading();
                    voteInfo = result.dataJson;
                    renderVoteInfo();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.debug(logTag, " result =  " + result.getReason());
                hideLoading();
                // Failure hides the info block and shows the reload screen, whose listener calls
                // loadVoteInfo again.
                infoContainer.setVisibility(View.INVISIBLE);
                showLoadFailed();
            }
        }), context, param);
    }

    /**
     * 刷新投票UI
     */
    public void renderVoteInfo() {
        // Without data the page shows the failure state with both the info and chooser hidden, and
        // the dialog's counts are left unchanged.
        if (voteInfo == null) {
            infoContainer.setVisibility(View.INVISIBLE);
            dataContainer.setVisibility(View.GONE);
            showLoadFailed();
            return;
        }
        // Totals below 10000 show as plain digits, e.g. 9876 shows as "9876"; from 10000 up the
        // text comes from NumberFormatter.formatCount.
        infoContainer.setVisibility(View.VISIBLE);
        // 展示票数量
        if (voteInfo.totalNum < 10000) {
            voteCountText.setText(voteInfo.totalNum + "");
        } else {
            voteCountText.setText(NumberFormatter.formatCount(voteInfo.totalNum));
        }
        // 展示排名
        voteRankText.setText(voteInfo.rankNo + "");
        // The gap number is formatted into the hint and then coloured below.
        int diff = voteInfo.diff;
        String hintText = context.getString(R.string.bookshelf_tool_vote_rank_hint, diff);
        // First place gets its own hint string, still formatted with the same diff.
        if (voteInfo.rankNo == 1) {
            hintText = context.getString(R.string.bookshelf_tool_vote_rank_first_hint, diff);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(hintText);
        // The span covers the first place diff's digits appear in the hint, e.g. diff 25 finds
        // "25" and colours two characters from that index.
        int start = hintText.indexOf(diff + "");
        int end = start + (diff + "").length();
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow_FFA313));
        ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rankHintText.setText(ssb);
        // Only recommend votes retitle the rank as this week's; the other types keep the layout's
        // title.
        if (voteType == VotePage.TYPE_RECOMMEND) {
            voteRankTitle.setText(context.getString(R.string.bookshelf_tool_current_week_rank));
        }
        // Checked after the hint is built, so a rank of 0 overrides both: the rank text becomes
        // another string and the hint is hidden.
        if (voteInfo.rankNo == 0) {
            voteRankText.setText(context.getString(R.string.bookshelf_tool_current_williamhill));
            rankHintText.setVisibility(View.INVISIBLE);
        }

        // type names the ticket in the remaining hint and the button; period is 本月 for monthly, 今日
        // for recommend and 本周 for jury, and both stay empty for any other voteType.
        String type = "";
        String period = "";
        if (voteType == TYPE_MONTH) {
            voteCountTitle.setText(context.getString(R.string.bookshelf_tool_month_ticket));
            // With no monthly tickets the method returns here, so the chooser stays hidden and
            // voteDialog.updateVotes is not called.
            if (voteInfo.tickets <= 0) {
                // 0月票
                noMonthTicketLayout.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
                // buyTkNum from the server fills both the no-ticket hint and the reward button's
                // text.
                noMonthTicketText.setText(context.getString(R.string.bookshelf_tool_no_month_ticket_hint, voteInfo.buyTkNum));
                rewardButton.setText(context.getString(R.string.bookshelf_tool_reward_btn_text, voteInfo.buyTkNum));
                return;
            } else {
                type = context.getString(R.string.bookshelf_tool_month_ticket);
                period = "本月";
            }
        } else if (voteType == TYPE_RECOMMEND) {
            voteCountTitle.setText(context.getString(R.string.bookshelf_tool_recommend_ticket));
            // Same early return for recommend tickets, using the shared no-ticket panel.
            if (voteInfo.tickets <= 0) {
                // 0推荐票
                noTicketLayout.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
                noTicketTitle.setText(context.getString(R.string.bookshelf_tool_no_recommend_ticket));
                noTicketHintText.setText(context.getString(R.string.bookshelf_tool_no_recommend_ticket_hint,
                        2, 1));
                return;
            } else {
                type = context.getString(R.string.bookshelf_tool_recommend_ticket);
                period = "今日";
            }
        } else if (voteType == TYPE_JURY) {
            voteCountTitle.setText(context.getString(R.string.bookshelf_tool_jury_recommend));
            // Same early return for jury tickets, with jury-specific title and hint.
            if (voteInfo.tickets <= 0) {
                // 0陪审团推荐票
                noTicketLayout.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
                noTicketTitle.setText(context.getString(R.string.bookshelf_tool_no_jury_recommend));
                noTicketHintText.setText(context.getString(R.string.bookshelf_tool_no_jury_recommend_hint));
                return;
            } else {
                type = context.getString(R.string.bookshelf_tool_jury_recommend);
                period = "本周";
            }
        }
        // 可投票
        dataContainer.setVisibility(View.VISIBLE);
        // Each render starts on one ticket; selectTicket skips a button already selected, so a
        // repeated render leaves that choice as is.
        selectTicket(oneTicketText, 1);
        // Caps the choices at the tickets left: 1 disables two and three, 2 disables three, 3 or
        // more leaves all enabled, and "all" is never disabled here.
        if (voteInfo.tickets == 1) {
            disableTicket(SELECT_TWO);
            disableTicket(SELECT_THREE);
        } else if (voteInfo.tickets == 2) {
            disableTicket(SELECT_THREE);
        }
        // e.g. a recommend vote with 5 tickets shows 今日 followed by the hint formatted with the
        // recommend ticket name and 5.
        remainderTicketText.setText(period + context.getString(R.string.bookshelf_tool_remainder_ticket_hint, type, voteInfo.tickets));
        voteButton.setText("投" + type);
        // 通知外层票数变化
        if (voteDialog != null) {
            // The dialog only learns the remaining count on this path, when tickets are above
            // zero.
            voteDialog.updateVotes(voteType, voteInfo.tickets);
        }
    }

    /**
     * 禁用票按钮
     *
     * @param selected 选中的票
     */
    public void disableTicket(int selected) {
        // Handles only the one, two and three buttons; SELECT_ALL or any other value changes
        // nothing, and the current selection is not touched.
        if (selected == SELECT_ONE) {
            oneTicketText.setEnabled(false);
        } else if (selected == SELECT_TWO) {
            twoTicketText.setEnabled(false);
        } else if (selected == SELECT_THREE) {
            threeTicketText.setEnabled(false);
        }
    }

    /**
     * 选择投票票数
     *
     * @param view      票按钮
     * @param selection 选中的票数
     */
    public void selectTicket(View view, int selection) {
        // Clicking the chosen button again is ignored; without this, the clearing step below would
        // match selectedTicket and hide the mark just shown.
        if (view == null || view.isSelected()) {
            return;
        }
        view.setSelected(true);
        switch (selection) {
            case SELECT_ALL:
                allSelectedIcon.setVisibility(View.VISIBLE);
                break;
            case SELECT_ONE:
                oneSelectedIcon.setVisibility(View.VISIBLE);
                break;
            case SELECT_TWO:
                twoSelectedIcon.setVisibility(View.VISIBLE);
                break;
            case SELECT_THREE:
                threeSelectedIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // 清除上一次的选择
        if (selectedTicket == SELECT_ONE) {
            oneSelectedIcon.setVisibility(View.INVISIBLE);
            oneTicketText.setSelected(false);
        } else if (selectedTicket == SELECT_TWO) {
            twoSelectedIcon.setVisibility(View.INVISIBLE);
            twoTicketText.setSelected(false);
        } else if (selectedTicket == SELECT_THREE) {
            threeSelectedIcon.setVisibility(View.INVISIBLE);
            threeTicketText.setSelected(false);
        } else if (selectedTicket == SELECT_ALL) {
            allSelectedIcon.setVisibility(View.INVISIBLE);
            allTicketText.setSelected(false);
        }
        // selectedTicket holds a SELECT_ constant for submitVote; its initial -1 matches no branch
        // above, so the first selection clears nothing.
        selectedTicket = selection;
    }

    /**
     * 显示进度
     */
    public void showLoading() {
        // Uses loadingDrawable and loadingLayout without checks, so bindView must have run.
        if (!loadingDrawable.isRunning()) {
            loadingDrawable.start();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏进度
     */
    private void hideLoading() {
        // Stops the animation only if it is running; the layout is then removed with GONE so it
        // takes no space.
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败
     */
    public void showLoadFailed() {
        // Each failure installs a new listener that reruns loadVoteInfo, replacing the no-op one
        // set in bindView.
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(0, context.getString(R.string.network_load_failed_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    loadVoteInfo();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Help and reward open another screen and then dismiss the dialog; ticket buttons only
        // move the selection; the vote button submits.
        switch (v.getId()) {
            case R.id.iv_help:
            case R.id.iv_ticket_help:
            case R.id.iv_month_help:
                // 跳转投票帮助页
                openVoteHelp();
                voteDialog.dismiss();
                break;
            case R.id.tv_one_ticket:
                // 投一票
                selectTicket(v, SELECT_ONE);
                break;
            case R.id.tv_two_ticket:
                // 投两票
                selectTicket(v, SELECT_TWO);
                break;
            case R.id.tv_three_ticket:
                // 投三票
                selectTicket(v, SELECT_THREE);
                break;
            case R.id.tv_all_ticket:
                // 投全部票
                selectTicket(v, SELECT_ALL);
                break;
            case R.id.tv_vote_btn:
                // 投票按钮
                submitVote();
                break;
            case R.id.tv_reward:
                // 验证打赏
                showRewardDialog();
                voteDialog.dismiss();
                break;
        }
    }

    /**
     * 打开投票帮助页面
     */
    private void openVoteHelp() {
        // Monthly votes have their own help page, while recommend and jury votes share one; any
        // other type passes an empty url.
        String url = "";
        if (voteType == VotePage.TYPE_MONTH) {
            url = ServerUrls.monthlyTicketHelpUrl;
        } else if (voteType == VotePage.TYPE_RECOMMEND) {
            url = ServerUrls.recommVotesHelpUrl;
        } else if (voteType == VotePage.TYPE_JURY) {
            url = ServerUrls.recommVotesHelpUrl;
        }
        OpenWebViewActivity.startBbs(context, url, false);
    }

    /**
     * 验证打赏
     */
    public void showRewardDialog() {
        // A signed-out user is sent to login instead of the reward dialog.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFrom(context, 42);
        } else {
            // Only a NovelRecord has the bid RewardDialog needs; any other book type throws.
            if (!(book instanceof NovelRecord)) {
                throw new IllegalStateException("Delete type can only be NovelRecord or LocalBook");
            }
            RewardDialog dialog = new RewardDialog(context, ((NovelRecord) book).getBid(), book.getBookName(),
                    new BookDetailSource(6, ""));
            dialog.show();
        }
    }

    /**
     * 提交投票
     */
    public void submitVote() {
        // SELECT_ONE to SELECT_THREE equal their counts, so num is selectedTicket itself, while
        // SELECT_ALL (0) sends every ticket left, e.g. 7 tickets with "all" sends 7 and "two"
        // sends 2.
        if (book != null && book instanceof NovelRecord) {
            final VoteBookParam param = new VoteBookParam();
            param.bookId = ((NovelRecord) book).getBid();
            param.voteType = voteType;
            if (selectedTicket == SELECT_ALL) {
                // 全部票
                param.num = voteInfo.tickets;
            } else {
                param.num = selectedTicket;
            }
            // Copied into a final local so the callback reports the exact count that was sent.
            final int num = param.num;
            BookstoreApi.voteBook(new HttpResponseListener<VoteBookResult>(VoteBookResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object object) {
                    onVoteSubmitted((VoteBookResult) object);
                }

                public void onVoteSubmitted(VoteBookResult result) {
                    if (result != null && result.dataJson != null) {
                        DebugLog.debug(logTag, " dataJson = " + result.dataJson.toString());
                    }
                    // The success toast shows whether or not dataJson came back.
                    ToastUtils.showToast(context, context.getString(R.string.bookshelf_tool_vote_success));
                    if (voteListener != null) {
                        voteListener.onVoteCountChanged(voteType, num);
                    }
                    // Only recommend votes complete the VOTE_RECOM task.
                    if (param.voteType == TYPE_RECOMMEND) {
                        // 记录投推荐票任务
                        TaskManager.ins().finishTask(Task.VOTE_RECOM, null, context);
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.debug(logTag, " result =  " + result.getReason());
                    // The failure toast appends the server's reason to the fixed message.
                    ToastUtils.showToast(context, context.getString(R.string.bookshelf_tool_vote_failed) + result.getReason());
                    if (voteListener != null) {
                        voteListener.onVoteFailed();
                    }
                }
            }), context, param);
        }
        // Runs right after voteBook is called, and also when no request was made, so the dialog
        // closes without waiting for the response.
        if (voteDialog.isShowing()) {
            voteDialog.dismiss();
        }
    }

    /**
     * 默认的重新加载监听，不做处理
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        // Default listener, replaced in showLoadFailed after the first failed load.
        @Override
        public void onReLoad() {

        }
    };
}
