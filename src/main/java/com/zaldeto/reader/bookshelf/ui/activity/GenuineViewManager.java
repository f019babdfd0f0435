/*
 * Drives the reading screen for paid chapters. It inflates the reader layout, hands the read view,
 * slide menu and action view to BaseReadController, and keeps an overlay above the page with a
 * loading spinner, a purchase, login or retry panel, a bottom bar, gift icons and a nearby-friends
 * entry. For each page, create inflates a second copy of the overlay layout, binds it to that
 * page's chapter and captures it as a bitmap. The live copy in rootView keeps its price, balance
 * and auto-buy texts transparent and carries the click listeners. The chapter list, book record,
 * batch-pay settings and the auto-pay and catalog-failure flags all live on the event manager.
 * Page changes flow through refreshAfterPageChange, while clicks and raw touches are routed to
 * dialogs, activities or purchase calls on the event manager.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.NumberFormatter;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.widget.materialprogressdrawable.IndeterminateProgressDrawable;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.baselib.widget.readview.pageturn.VerticalScrollPageTurner;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.BookTicket;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.receiver.ImproveInfoReceiver;
import com.zaldeto.reader.bookshelf.ui.childview.BatchBuyDialog;
import com.zaldeto.reader.bookshelf.ui.childview.OfficialAccountDialog;
import com.zaldeto.reader.bookshelf.ui.childview.ReadActionView;
import com.zaldeto.reader.bookshelf.ui.childview.ReadSlideMenu;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;
import com.zaldeto.reader.me.ui.activity.RechargeGiftCenterActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.me.ui.childview.PayByRoseDialog;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseInfoDialog;
import com.zaldeto.reader.me.ui.childview.PostRewardInfoDialog;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the overlay's clicks itself and hears about profile completion through
 * ImproveInfoReceiver. Every use of eventManager is cast to GenuineEventManager, so the base
 * controller must hold an event manager of that type or those casts throw ClassCastException.
 */
public class GenuineViewManager extends BaseReadController
    implements View.OnClickListener,
        ImproveInfoReceiver.ImproveInfoListener
{
    private static final String LOG_TAG = "GenuineViewManager";

    /**
     * Live overlay inflated by initViews. bindBuyState, bindPageData and applyColors compare their
     * view argument with this field by identity. That tells the on-screen overlay apart from the
     * per-page copies inflated in create, and the two are styled differently.
     */
    private View rootView;

    /**
     * Block holding the buy, tip and login panels. showGenuineInfo makes it visible, while
     * showLoading, resetReadViews and hideInfoViews hide it. handleCustomTouch adds its left and
     * top to its children's offsets to hit-test the comment badge.
     */
    private RelativeLayout genuineInfoLayout;

    private TextView autoBuyText;

    /**
     * Parent of commentCountText. Its left and top are part of the touch offset in
     * handleCustomTouch, and bindPageData may hide the matching layout in a page copy.
     */
    private LinearLayout commentCountLayout;

    private TextView commentCountText;

    /**
     * Bottom bar with ticket, comment and reward entries. updateBottomBar shows it only on the
     * last page of a status 0 chapter in page mode; every other path leaves it GONE.
     */
    private RelativeLayout bottomLayout;

    private LinearLayout bottomTicketLayout;

    private LinearLayout bottomCommentLayout;

    private LinearLayout bottomRewardLayout;

    private TextView ticketText;

    private TextView commentText;

    private TextView rewardText;

    /**
     * Found in rootView by createReadView, so it is null until that has run. create,
     * getActionShowType and isNearbyFriendVisible check for null before using it.
     */
    private GenuineBookReadView bookReadView;

    public GenuineBookReadView getBookReadView() {
        return bookReadView;
    }

    /**
     * New-user gift icon. updateGiftIcon shows it on a status 3 chapter when the user is logged
     * out, or is in new-user task mode while isSigned is false.
     */
    private ImageView newUserGiftImage;

    /**
     * Recharge gift icon. updateGiftIcon shows it on a status 3 chapter once GiftManager holds a
     * valid charge gift, and its click picks a source tag from that gift.
     */
    private ImageView giftImage;

    /**
     * Kept from createSlideMenu so that chapter-load failures, catalog updates and drawer opening
     * can reach the menu directly.
     */
    private ReadSlideMenu slideMenu;

    /**
     * Set only by a hard load failure and cleared on catalog retry. getActionShowType reads it.
     */
    public boolean loadFailed = false;

    /**
     * Loading panel. showLoading shows it, and it is hidden once a chapter loads or fails. The
     * posted step in initViews also gives it to the read setter as the read view's background
     * view.
     */
    private LinearLayout loadingLayout;

    /**
     * Spinner drawn by the loading progress bar. showLoading starts it only while it is idle, and
     * the posted step in initViews stops it.
     */
    private IndeterminateProgressDrawable loadingDrawable;

    /**
     * Fade-in for the nearby-friends entry. It is created once on the first avatar result and
     * reused; resetReadViews cancels it while it is running or started.
     */
    private ValueAnimator alphaAnimator;

    /**
     * Avatar data behind the nearby-friends entry. loadAvatar sets it and hideNearbyFriend clears
     * it; a click with no @ message opens the friend list for its qid.
     */
    private AvatarListData nearbyFriend;

    /**
     * Most recent batch purchase dialog, kept so that dismissBatchBuy can close it from outside.
     */
    private BatchBuyDialog batchBuyDialog;

    /**
     * Latest @ message body loaded for this chapter. While it is non-null, a click on the
     * nearby-friends entry opens that chat instead of the friend list.
     */
    private DynamicAtMessageBody atMessageBody = null;

    /**
     * Only passes the activity to the base. No view exists until reloadLayout has run initViews.
     */
    public GenuineViewManager(GenuineReadActivity activity)
    {
        super(activity);
    }

    @Override
    public void reloadLayout(boolean showMenuOnFinished)
    {
        // Order matters here. initViews replaces rootView, and createReadView and createChildView
        // both return views from rootView, so any call to them after this point sees the new
        // layout.
        initViews(showMenuOnFinished);
        super.reloadLayout(showMenuOnFinished);
    }

    /**
     * Inflates a fresh layout on every call and overwrites each view field, so views from an
     * earlier layout are no longer referenced here. It also schedules the delayed loading check.
     */
    private void initViews(boolean showMenuOnFinished)
    {
        rootView = View.inflate(activity, R.layout.layout_genuineread, null);

        ProgressBar loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        genuineInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_genuine_info);
        autoBuyText = (TextView) rootView.findViewById(R.id.tv_autobuy);
        autoBuyText.setOnClickListener(this);
        rootView.findViewById(R.id.ll_rose_buy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_tobuy).setOnClickListener(this);
        rootView.findViewById(R.id.rl_batchbuy).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tip_todo).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login).setOnClickListener(this);
        commentCountLayout = (LinearLayout) rootView.findViewById(R.id.ll_comment_count);
        commentCountText = (TextView) rootView.findViewById(R.id.tv_comment_count);
        commentCountLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        bottomTicketLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_ticket);
        bottomTicketLayout.setOnClickListener(this);
        bottomCommentLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_comment);
        bottomCommentLayout.setOnClickListener(this);
        bottomRewardLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_reward);
        bottomRewardLayout.setOnClickListener(this);
        ticketText = (TextView) rootView.findViewById(R.id.tv_bottom_ticket);
        commentText = (TextView) rootView.findViewById(R.id.tv_bottom_comment);
        rewardText = (TextView) rootView.findViewById(R.id.tv_bottom_reward);
        // The drawable is tinted with the dialog loading color. SRC_ATOP keeps the drawable's
        // shape and paints that color over its pixels.
        loadingDrawable = new IndeterminateProgressDrawable(activity);
        loadingDrawable.setTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dialog_loading_color)));
        loadingDrawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        loadingProgress.setIndeterminateDrawable(loadingDrawable);
        giftImage = (ImageView) rootView.findViewById(R.id.iv_gift);
        giftImage.setOnClickListener(this);
        newUserGiftImage = (ImageView) rootView.findViewById(R.id.iv_newuser_gift);
        newUserGiftImage.setOnClickListener(this);

        // The bottom bar labels take the reader text color from the first inflate on, not only
        // after refreshReadStyle.
        applyTextColors();

        // post runs this only after reloadLayout has returned, and bookReadView must be set by
        // then. The step stops the spinner and registers the loading panel as the read view's
        // background view.
        loadingLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadingDrawable.stop();
                bookReadView.getReadSetter().setBackgroundView(loadingLayout);
            }
        });

        // Runs after 1000 ms when the menu is to be shown on finish, otherwise with no delay (it
        // is still posted to the handler). It shows the spinner only if nothing readable is on
        // screen. catalogLoadFailed is a Boolean, and null counts like true: a missing page with a
        // null flag shows the spinner. A chapter with a status other than -1, or a flag of false,
        // only logs that drawing finished in time.
        messageHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PageData curPageData = bookReadView.getCurPageData();

                if ((curPageData == null || curPageData.chapter == null || curPageData.chapter.status == -1)
                        && (((GenuineEventManager) eventManager).catalogLoadFailed == null
                                || ((GenuineEventManager) eventManager).catalogLoadFailed))
                {
                    showLoading();
                }
                else
                {
                    DebugLog.info(LOG_TAG, "1000毫秒内已经绘制完毕，不显示loading");
                }
            }
        }, showMenuOnFinished ? 1000 : 0);
    }

    @Override
    ReadSlideMenu createSlideMenu()
    {
        slideMenu = new ReadSlideMenu(activity, ReadSlideMenu.ShowType.TYPE_TOP_ONLY);
        return slideMenu;
    }

    @Override
    GenuineBookReadView createReadView()
    {
        bookReadView = (GenuineBookReadView) rootView.findViewById(R.id.bookreadview);
        return bookReadView;
    }

    /**
     * After the base settings, the read setter gets the text size and line spacing for unbought
     * chapters, with the spacing truncated to int. It also gets the paints for lines, buttons and
     * titles from the read config. refreshReadStyle later reapplies only the paints.
     */
    @Override
    void applyReadSettings()
    {
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();

        super.applyReadSettings();
        bookReadView.getReadSetter().setUnboughtTextSize(readConfig.computerTextSizeForUnbuy());
        bookReadView.getReadSetter().setUnboughtLineSpacing((int) readConfig.computerLineSpacingForUnbuy());
        bookReadView.getReadSetter().setLineStyle(readConfig.queryRemarkPaint());
        bookReadView.getReadSetter().setButtonStyle(readConfig.queryCoverPaint());
        bookReadView.getReadSetter().setTitleStyle(readConfig.queryTicketsPaint());
    }

    @Override
    ReadActionView createActionView()
    {
        // Action view bound to bookReadView with the full show type, built fresh on each call.
        return new ReadActionView(activity, bookReadView, false, ReadActionView.ShowType.TYPE_FULL);
    }

    @Override
    View createChildView()
    {
        // Returns the whole inflated layout, which holds both the read view and the overlay;
        // initViews must have run first.
        return rootView;
    }

    /**
     * Colors the three bottom bar labels with the reader text color. refreshTextColor does the
     * same.
     */
    private void applyTextColors()
    {
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();

        ticketText.setTextColor(readConfig.queryTextColor());
        commentText.setTextColor(readConfig.queryTextColor());
        rewardText.setTextColor(readConfig.queryTextColor());
    }

    @Override
    public void refreshReadStyle()
    {
        // The base style comes first, then only the paints are reapplied, because the unbought
        // text size and spacing are set in applyReadSettings. The live overlay is recolored here.
        // Page copies take the new colors whenever create binds them again, because applyColors
        // reads the config on each bind.
        super.refreshReadStyle();

        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();

        bookReadView.getReadSetter().setLineStyle(readConfig.queryRemarkPaint());
        bookReadView.getReadSetter().setButtonStyle(readConfig.queryCoverPaint());
        bookReadView.getReadSetter().setTitleStyle(readConfig.queryTicketsPaint());

        applyColors(rootView);
        applyTextColors();
    }

    /**
     * Styles a buy panel in one of two modes. On rootView, the panel background, the price,
     * balance, explanation and auto-buy texts, the checkbox and the comment badge are made
     * transparent. On any other view, such as a page copy from create, they get the theme's
     * unbought colors. The three button labels and backgrounds are themed in both modes, so the
     * live overlay shows the buttons while prices and balance appear only in the captured page
     * bitmaps.
     */
    private void applyColors(View view)
    {
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        ReadConfig.UnbuyChildColors colors = readConfig.queryUnbuyChildColors();

        if (view == rootView)
        {
            view.findViewById(R.id.ll_buy).setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            view.findViewById(R.id.ll_buy).setBackgroundColor(colors.bgColor);
        }

        if (view == rootView)
        {
            ((TextView) view.findViewById(R.id.tv_price_title)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_prirce)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_prirce_unit)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_balance_title)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_balance)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_tip_explain)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_autobuy)).setTextColor(Color.TRANSPARENT);
            ((TextView) view.findViewById(R.id.tv_autobuy)).setCompoundDrawables(
                    ContextCompat.getDrawable(activity, R.color.transparent), null, null, null);
        }
        else
        {
            ((TextView) view.findViewById(R.id.tv_price_title)).setTextColor(colors.commonTextColor);
            ((TextView) view.findViewById(R.id.tv_prirce)).setTextColor(colors.valueTextColor);
            ((TextView) view.findViewById(R.id.tv_prirce_unit)).setTextColor(colors.valueTextColor);
            ((TextView) view.findViewById(R.id.tv_balance_title)).setTextColor(colors.commonTextColor);
            ((TextView) view.findViewById(R.id.tv_balance)).setTextColor(colors.valueTextColor);
            ((TextView) view.findViewById(R.id.tv_tip_explain)).setTextColor(colors.commonTextColor);
            // This local lookup shadows the autoBuyText field, so it styles the view passed in
            // rather than the live overlay's text.
            TextView autoBuyText = (TextView) view.findViewById(R.id.tv_autobuy);

            autoBuyText.setTextColor(colors.commonTextColor);

            // The icon reflects autoPayEnabled when this view is bound, so an already captured
            // copy keeps its old icon until it is rebuilt. setBounds is needed because
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a
            // drawable with empty bounds.
            if (((GenuineEventManager) eventManager).autoPayEnabled)
            {
                Drawable checkbox = ContextCompat.getDrawable(activity, R.mipmap.global_checkbox_select);
                checkbox.setBounds(0, 0, checkbox.getMinimumWidth(), checkbox.getMinimumHeight());
                autoBuyText.setCompoundDrawables(checkbox, null, null, null);
            }
            else
            {
                Drawable checkbox = ContextCompat.getDrawable(activity, R.mipmap.global_checkbox_normal);
                checkbox.setBounds(0, 0, checkbox.getMinimumWidth(), checkbox.getMinimumHeight());
                autoBuyText.setCompoundDrawables(checkbox, null, null, null);
            }
        }

        ((TextView) view.findViewById(R.id.tv_rose_buy)).setTextColor(colors.commonTextColor);
        ((TextView) view.findViewById(R.id.tv_tobuy)).setTextColor(colors.commonTextColor);
        ((TextView) view.findViewById(R.id.tv_batchbuy)).setTextColor(colors.commonTextColor);
        // The buttons' background drawable comes from the theme colors and is set in both modes.
        view.findViewById(R.id.ll_rose_buy).setBackgroundResource(colors.btnDrawableId);
        view.findViewById(R.id.ll_tobuy).setBackgroundResource(colors.btnDrawableId);
        view.findViewById(R.id.rl_batchbuy).setBackgroundResource(colors.btnDrawableId);

        // 评论数
        TextView commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);

        // Page copies get the night or day badge colors and background selector. On rootView the
        // badge is fully transparent.
        if (view != rootView)
        {
            if (readConfig.isNight())
            {
                commentCountText.setTextColor(ContextCompat.getColor(activity, R.color.black_101214));
                commentCountText.setBackgroundResource(R.drawable.tv_read_chaptercount_selector_night);
            }
            else
            {
                commentCountText.setTextColor(ContextCompat.getColor(activity, R.color.white_e6FFFFFF));
                commentCountText.setBackgroundResource(R.drawable.tv_read_chaptercount_selector);
            }
        }
        else
        {
            commentCountText.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            commentCountText.setTextColor(ContextCompat.getColor(activity, R.color.transparent));
        }
    }

    /**
     * Hides the overlay, gift icons and popup. In scroll mode it passes page mode 2 to the setter,
     * then redraws. When the redraw ends, the overlay, bottom bar and gift icon are rebuilt.
     */
    @Override
    protected void reloadPage()
    {
        resetReadViews();

        if (bookReadView.isScrollMode())
        {
            bookReadView.getReadSetter().setPageMode(2);
        }

        refreshPageOnUi(false, new BaseBookReadView.RefreshCallback()
        {
            @Override
            public void onComplete()
            {
                refreshAfterPageChange();

                // Only a scroll still running when the redraw ends is stopped here. It is
                // restarted through tryStartAutoScroll unless the read menu is showing.
                if (bookReadView.isScrolling())
                {
                    bookReadView.stopScroll();

                    if (readMenu == null || !readMenu.isShowing())
                    {
                        tryStartAutoScroll();
                    }
                }
            }
        });
    }

    /**
     * Goes through the base refreshPageWithCallback, while refreshPageDelayed uses
     * refreshPageOnUi. Both only add a bottom bar update once the page has been refreshed.
     */
    @Override
    public void refreshPage(boolean calcNow)
    {
        refreshPageWithCallback(calcNow, new BaseBookReadView.RefreshCallback()
        {
            @Override
            public void onComplete()
            {
                updateBottomBar();
            }
        });
    }

    @Override
    public void refreshPageDelayed(boolean calcNow)
    {
        refreshPageOnUi(calcNow, new BaseBookReadView.RefreshCallback()
        {
            @Override
            public void onComplete()
            {
                updateBottomBar();
            }
        });
    }

    @Override
    protected int getActionShowType()
    {
        // Returns TYPE_TOP_ONLY while there is no view, no page, no chapter, or a status -1
        // chapter that has not been marked as failed. Setting loadFailed moves a status -1
        // chapter to TYPE_FULL.
        if (bookReadView == null
                || bookReadView.getCurPageData() == null
                || bookReadView.getCurPageData().chapter == null
                || (bookReadView.getCurPageData().chapter.status == -1 && !loadFailed))
        {
            return ReadActionView.ShowType.TYPE_TOP_ONLY;
        }
        else
        {
            return ReadActionView.ShowType.TYPE_FULL;
        }
    }

    /**
     * Hides the spinner and rebinds the overlay from the read view's current page through
     * showGenuineInfo.
     */
    public void onChapterLoaded(Chapter chapter)
    {
        bookReadView.getCurPageData();
        loadingLayout.setVisibility(View.INVISIBLE);
        showGenuineInfo();
    }

    /**
     * The overlay is cleared first so that no earlier buy panel, bottom bar or ticket popup shows
     * under the spinner. The spinner is started only when it is idle.
     */
    public void showLoading()
    {
        resetReadViews();

        if (!loadingDrawable.isRunning())
        {
            loadingDrawable.start();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        genuineInfoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles a failed chapter load in three ways. A hard failure means a record that is no longer
     * available, or no chapter list at all; it sets loadFailed and shows a status 1 retry panel
     * with the message. Otherwise, with no current page, or a status 4 chapter outside auto
     * reading, the event manager shows the failure and the method returns early. Any other case is
     * reported as a chapter error. The slide menu is marked failed on every path.
     */
    public void onChapterLoadFailed(int code, String message)
    {
        // Java binds && tighter than ||, so this reads as (record non-null and unavailable) or
        // (chapters null). A null record with a chapter list goes to the second branch.
        if (((GenuineEventManager) eventManager).record != null
                && !((GenuineEventManager) eventManager).record.isAvailable()
                || ((GenuineEventManager) eventManager).chapters == null)
        {
            loadFailed = true;
            // A null chapter id with status 1 brings up the tip panel with the message and the
            // retry label. The empty id also keeps the comment badge at its default text and hides
            // batch buying.
            bindBuyState(rootView, null, -1, 1, message, -1, -1, -1);
            loadingLayout.setVisibility(View.INVISIBLE);
            genuineInfoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no page, the failure is always shown. With a page, it is shown only for a
            // status 4 chapter while auto reading is off.
            if (bookReadView.getCurPageData() == null
                    || bookReadView.getCurPageData() != null
                            && bookReadView.getCurPageData().chapter != null
                            && bookReadView.getCurPageData().chapter.status == 4
                            && !bookReadView.isAutoReading())
            {
                ((GenuineEventManager) eventManager).showChapterListFailure(code, message);

                // The read view is redrawn only when it has a page to draw.
                if (bookReadView.getCurPageData() != null)
                {
                    bookReadView.redraw();
                }

                slideMenu.showLoadFailed();
                return;
            }

            ((GenuineEventManager) eventManager).reportChapterError(2, "4093829c4bb829f7", code, message);
        }

        slideMenu.showLoadFailed();
    }

    /**
     * A catalog failure only marks the slide menu; the overlay and loadFailed stay as they are.
     */
    public void onChapterListFailed(String message)
    {
        slideMenu.showLoadFailed();
    }

    /**
     * Renders one page's overlay into a PageItem. A new copy of the info layout is bound to the
     * page, laid out at the read view's width and the fixed info height, and captured. Its y puts
     * the bitmap's bottom edge at the window bottom. On the last page of a chapter without footer
     * text, an ad link is attached when enough room remains below the last line, and the footer
     * source is copied as the counter.
     */
    @Override
    public PageItem create(ReadPage page)
    {
        PageData pageData = (PageData) page;
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();

        // Before createReadView has run there is no width to lay out against, so an empty PageItem
        // is returned.
        if (bookReadView == null)
        {
            return new PageItem();
        }

        // The activity's content view supplies the window height used to place the bitmap.
        View info = ((GenuineReadActivity) activity).getWindow()
                .getDecorView().findViewById(android.R.id.content);
        View genuineRead = View.inflate(activity, R.layout.include_genuineread_info, null);

        bindPageData(genuineRead, pageData);

        int width = bookReadView.getWidth();
        int height = ZaldeToApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.height_bookread_info);

        // OR-ing EXACTLY with a pixel size gives the same spec as MeasureSpec.makeMeasureSpec for
        // sizes that fit in the size bits. The copy is therefore forced to exactly width by height
        // before layout and capture.
        genuineRead.measure(View.MeasureSpec.EXACTLY | width,
                View.MeasureSpec.EXACTLY | height);
        genuineRead.layout(0, 0, width, height);

        PageItem info1 = new PageItem();

        // Width and height are copied only when the capture returns a bitmap; the position is set
        // either way.
        info1.bitmap = ViewUtils.captureView(genuineRead);

        float windowHeight = 0.f;

        info1.position[0] = 0;
        windowHeight = info.getHeight();

        // Bottom edge of the bitmap. Example: content height 1800, a status bar of 60, not
        // fullscreen and useContentHeight false give 1860; with an info height of 600, the top
        // lands at 1260. With useContentHeight true, the bottom is the plain 1800 and the top is
        // 1200.
        int heightAdval = (int) (windowHeight + (readConfig.isFullscreen() ? 0.f
                : DeviceUtils4.getStatusBarHeight(activity)));
        int rectBottom = DeviceUtils4.useContentHeight() ? info.getHeight() : heightAdval;

        info1.position[1] = rectBottom - height;

        if (info1.bitmap != null)
        {
            info1.height = info1.bitmap.getHeight();
            info1.width = info1.bitmap.getWidth();
        }

        // An ad is considered only on a chapter's last page, and only when the chapter has no
        // footer text of its own.
        if (pageData.chapter != null &&
                TextUtils.isEmpty(pageData.chapter.footerText)
                    && (pageData.pageIndex == pageData.pageCount - 1))
        {
            int minheight_footer = ((GenuineReadActivity) activity).getResources()
                    .getDimensionPixelOffset(R.dimen.minheight_footer);

            // Room is measured from the last line's bottom to the reader's content height.
            // Example: a content height of 1700, a last line ending at 1500 and a minimum footer
            // of 150 leave 200, so the link is set. A last line at 1600 leaves 100, so there is no
            // link.
            if (pageData.lines != null
                    && !pageData.lines.isEmpty()
                    &&
                    (bookReadView.getReader().getContentHeight()
                            - pageData.lines.get(pageData.lines.size() - 1).bottom >= minheight_footer))
            {
                // A link the page already carries takes priority; otherwise the event manager's
                // chapter ad is used, and it may be null.
                info1.link = pageData.linkInfo == null
                        ? ((GenuineEventManager) eventManager).getChapterAd() : pageData.linkInfo;

                //章节广告引导打点
                if (info1.link != null && pageData.linkInfo == null)
                {
                    // Stats go out only for the event manager's fallback ad, with type 0, once per
                    // create call. handleCustomTouch reports taps on the same ids with type 1. For
                    // id 2, the subid follows link actions 1 to 3, and any other action sends no
                    // subid.
                    if (info1.link.getType() == 1)
                    {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", String.valueOf(0));
                        map.put("id", String.valueOf(1));
                        StatReporter.reportEventMap(activity, "ChapterAD", map);
                    }
                    else if (info1.link.getType() == 2)
                    {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", String.valueOf(0));
                        map.put("id", String.valueOf(2));

                        if (info1.link.getAction() == 1)
                        {
                            map.put("subid", String.valueOf(1));
                        }
                        else if (info1.link.getAction() == 2)
                        {
                            map.put("subid", String.valueOf(2));
                        }
                        else if (info1.link.getAction() == 3)
                        {
                            map.put("subid", String.valueOf(3));
                        }

                        StatReporter.reportEventMap(activity, "ChapterAD", map);
                    }
                    else if (info1.link.getType() == 3)
                    {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", String.valueOf(0));
                        map.put("id", String.valueOf(3));
                        StatReporter.reportEventMap(activity, "ChapterAD", map);
                    }
                }
            }
        }

        // Every item, with or without an ad, carries the event manager's footer source as its
        // counter.
        info1.counter = ((GenuineEventManager) eventManager).footerSource;

        return info1;
    }

    /**
     * Binds either the live overlay or a page copy to a page. Without a page or chapter it does
     * nothing; otherwise it hands the chapter's fields to bindBuyState. On the last page of a
     * status 0 chapter, or on any status 4 chapter, it also adjusts the comment entry and, in
     * scroll mode, the drawn bottom bar.
     */
    private void bindPageData(View view, PageData pageData)
    {
        if (pageData == null || pageData.chapter == null)
        {
            return;
        }

        bindBuyState(view, pageData.chapter.chapterId, pageData.chapter.index, pageData.chapter.status,
                pageData.chapter.message, pageData.chapter.price, pageData.chapter.priceType,
                pageData.chapter.unitPrice);

        if ((pageData.pageIndex == pageData.pageCount - 1 && pageData.chapter.status == 0)
        || pageData.chapter.status == 4)
        {
            // The comment entry is hidden in page mode, on page copies, and in scroll mode only
            // for the catalog's last chapter. Example: in scroll mode on rootView, a chapter at
            // index 5 of 10 keeps the entry and one at index 9 hides it.
            if ((!bookReadView.isScrollMode()) ||
                    (bookReadView.isScrollMode()
                            && pageData.chapter != null
                            && pageData.chapter.index == ((GenuineEventManager) eventManager).chapters.size() - 1)
                    || view != rootView)
            {
                view.findViewById(R.id.ll_comment_count).setVisibility(View.INVISIBLE);
            }

            // updateBottomBar keeps the live bar hidden in scroll mode, so page copies there show
            // their own drawn bar, colored like the live labels.
            if (bookReadView.isScrollMode() && view != rootView)
            {
                view.findViewById(R.id.rl_draw_bottom).setVisibility(View.VISIBLE);
                ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
                ((TextView) view.findViewById(R.id.tv_bottom_ticket)).setTextColor(readConfig.queryTextColor());
                ((TextView) view.findViewById(R.id.tv_bottom_reward)).setTextColor(readConfig.queryTextColor());
                ((TextView) view.findViewById(R.id.tv_bottom_comment)).setTextColor(readConfig.queryTextColor());
            }
        }
    }

    /**
     * Fills one buy panel. name is the text for a status 1 tip and free is the chapter's price
     * type; -1 marks fields with no chapter behind them. Nothing happens once the activity is
     * finishing. The panel chosen by status is prices and balance for 3 while logged in, login for
     * 3 while logged out, a tip with retry for 1, and none for anything else. Batch and rose
     * buying are laid out after that, and applyColors runs last on the same view.
     */
    private void bindBuyState(View view, @Nullable String chapterId, int chapterIndex, int status, String name,
                        int price, int free, int unitPrice)
    {
        if (view == null || ((GenuineReadActivity) activity).isFinishing())
        {
            return;
        }

        TextView prirceText = (TextView) view.findViewById(R.id.tv_prirce);
        TextView balanceText = (TextView) view.findViewById(R.id.tv_balance);
        TextView autoBuyText = (TextView) view.findViewById(R.id.tv_autobuy);
        TextView todoText = (TextView) view.findViewById(R.id.tv_tip_todo);
        TextView tipText = (TextView) view.findViewById(R.id.tv_tip);
        TextView commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);
        View commentCountLayout = view.findViewById(R.id.ll_comment_count);
        View buyLayout = view.findViewById(R.id.ll_buy);
        View tipLayout = view.findViewById(R.id.ll_tip);
        View loginLayout = view.findViewById(R.id.ll_login);

        // Each bind resets the badge to the join-comment text first, so a chapter with no id or a
        // zero count does not keep an earlier count.
        if (commentCountText != null)
        {
            commentCountText.setText(R.string.tv_bookread_join_comment);

            // Only page copies force the entry visible. On rootView its visibility is left to
            // bindPageData and earlier binds.
            if (view != rootView)
            {
                commentCountLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(chapterId))
            {
                int commentSize = ((GenuineEventManager) eventManager).getCommentCount(chapterId);

                if (commentSize > 0)
                {
                    commentCountText.setText(((GenuineReadActivity) activity).getString(
                            R.string.format_bookread_comment_count, commentSize));
                }
            }
        }

        GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();

        // Login state is read at bind time. onLoginStatusChanged rebinds rootView when it changes.
        if (status == 3
                && UserAccountManager.getInstance().isLoggedIn())
        {
            buyLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);

            TextView priceUnitText = (TextView) view.findViewById(R.id.tv_prirce_unit);
            TextView purchasePriceText = (TextView) view.findViewById(R.id.tv_purchase_prirce);
            TextView vipDiscountText = (TextView) view.findViewById(R.id.tv_vip_discount);

            // A VIP discount counts only when it is strictly between 0 and 1. Any other value, or
            // no level info, shows the plain price without the strike-through line.
            if (userLevelInfo == null
                    || userLevelInfo.vipDiscount >= 1.0
                    || userLevelInfo.vipDiscount <= 0)
            {
                vipDiscountText.setVisibility(View.GONE);
                purchasePriceText.setVisibility(View.GONE);
                prirceText.setText(((GenuineReadActivity) activity).getString(
                                R.string.format_bookread_unbuy_price, price));
            }
            else
            {
                vipDiscountText.setVisibility(View.VISIBLE);

                // BigDecimal.valueOf works from the double's decimal form, so the tenfold value
                // matches the printed discount without binary rounding residue. Whole results drop
                // their decimals: 0.8 shows 8 and 0.85 shows 8.5.
                double discount = BigDecimal.valueOf(userLevelInfo.vipDiscount)
                        .multiply(BigDecimal.valueOf(10)).doubleValue();
                String discountText = discount == Math.ceil(discount) ?
                        String.valueOf((int) discount) : String.valueOf(discount);

                vipDiscountText.setText(((GenuineReadActivity) activity)
                        .getString(R.string.format_vip_discount,
                                userLevelInfo.vipLevel, discountText));
                purchasePriceText.setVisibility(View.VISIBLE);
                purchasePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                purchasePriceText.setText(((GenuineReadActivity) activity)
                        .getString(R.string.format_bookread_unbuy_price,
                                price));
                // The shown price is truncated to an int. A price of 99 at 0.85 is 84.15 and shows
                // 84, while the struck-through price shows 99.
                prirceText.setText(((GenuineReadActivity) activity).getString(
                        R.string.format_bookread_unbuy_price,
                        (int)(price * userLevelInfo.vipDiscount)));
            }

            // The per-unit line is written only for price type 0 with a non-zero unit price;
            // otherwise it keeps the text it already had.
            if (free == 0 && unitPrice != 0)
            {
                priceUnitText.setText(((GenuineReadActivity) activity).getString(
                        R.string.format_bookread_unbuy_price_unit, unitPrice));
            }

            AssetsInfo assets = UserDataStore.getInstance().getAssetsInfo();

            // The rose variants of the explanation and balance apply only when the user's gender
            // does not match and the record's read status is 2.
            if (!UserAccountManager.getInstance().isGenderMatched()
                    && ((GenuineEventManager) eventManager).record != null
                        && ((GenuineEventManager) eventManager).record.getReadStatus() == 2)
            {
                ((TextView) view.findViewById(R.id.tv_tip_explain)).setText(((GenuineReadActivity) activity)
                        .getString(R.string.btn_bookread_tip_explain_rose));
                // Roses are counted in hundreds with integer division. 250 roses plus 30 coupons
                // give 2; a total of 80 gives 0 and falls back to the plain balance text.
                int roses = (assets.rose_coupon + assets.rose) / 100;

                if (roses > 0)
                {
                    balanceText.setText(((GenuineReadActivity) activity).getString(
                                    R.string.format_bookread_unbuy_balance_rose, assets.acc, assets.coupon, roses));
                }
                else
                {
                    balanceText.setText(((GenuineReadActivity) activity).getString(
                                    R.string.format_bookread_unbuy_balance, assets.acc, assets.coupon));
                }
            }
            else
            {
                ((TextView) view.findViewById(R.id.tv_tip_explain)).setText(((GenuineReadActivity) activity)
                        .getString(R.string.btn_bookread_tip_explain));
                balanceText.setText(((GenuineReadActivity) activity).getString(
                                R.string.format_bookread_unbuy_balance, assets.acc, assets.coupon));
            }
        }
        else if (status == 3 &&
                !UserAccountManager.getInstance().isLoggedIn())
        {
            buyLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
        else if (status == 1)
        {
            buyLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            tipText.setText(name);
            todoText.setText(R.string.btn_bookread_tip_recapture);
        }
        else
        {
            buyLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        }

        // Starts from the catalog size, or 0 with no catalog. The first batch config's count
        // replaces it whenever any config exists.
        int totalChapterNum = 0;

        if (((GenuineEventManager) eventManager).chapters == null)
        {
            totalChapterNum = 0;
        }
        else
        {
            totalChapterNum = ((GenuineEventManager) eventManager).chapters.size();
        }

        if (((GenuineEventManager) eventManager).batchPayConfigs != null
                && !((GenuineEventManager) eventManager).batchPayConfigs.isEmpty())
        {
            totalChapterNum = ((GenuineEventManager) eventManager).batchPayConfigs.get(0).num;
        }

        // 批量购买章数不超过整本购买的章数
        int batchChapterNum = totalChapterNum;

        // The batch count is capped by the whole-book count. Example: 100 chapters, a first config
        // count of 10 and a whole-book count of 50 give 10. Without whole-book info it stays 10.
        if (((GenuineEventManager) eventManager).batchPayDiscount != null
                && ((GenuineEventManager) eventManager).batchPayDiscount.payWhole != null)
        {
            batchChapterNum = Math.min(totalChapterNum, ((GenuineEventManager) eventManager).batchPayDiscount.payWhole.num);
        }

        // Batch buying is offered only for a status 3 chapter that has an id, discount info and a
        // catalog, and only when enough chapters follow it. Example: 100 chapters and a batch
        // count of 10 show the button up to index 90 and hide it from 91.
        if (((GenuineEventManager) eventManager).batchPayDiscount == null
                || ((GenuineEventManager) eventManager).chapters == null
                || TextUtils.isEmpty(chapterId)
                || status != 3
                || chapterIndex > ((GenuineEventManager) eventManager).chapters.size() - batchChapterNum)
        {
            view.findViewById(R.id.view_divider2).setVisibility(View.GONE);
            view.findViewById(R.id.rl_batchbuy).setVisibility(View.GONE);

            // Without batch buying, the to-buy button gets a fixed 128dp width and zero weight,
            // and so does the rose button when it applies. A pending rose task, as
            // isRoseTaskPending decides, adds the unclaimed badge.
            if (((GenuineEventManager) eventManager).record != null
                    && ((GenuineEventManager) eventManager).record.getReadStatus() == 2
                    && !UserAccountManager.getInstance().isGenderMatched())
            {
                view.findViewById(R.id.ll_rose_buy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_divider1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_tobuy).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_tobuy).getLayoutParams();
                params.width = ((GenuineReadActivity) activity).getResources().getDimensionPixelOffset(R.dimen.dp_128);
                params.weight = 0;
                view.findViewById(R.id.ll_tobuy).setLayoutParams(params);
                params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_rose_buy).getLayoutParams();
                params.width = ((GenuineReadActivity) activity).getResources().getDimensionPixelOffset(R.dimen.dp_128);
                params.weight = 0;
                view.findViewById(R.id.ll_rose_buy).setLayoutParams(params);

                if (isRoseTaskPending())
                {
                    view.findViewById(R.id.tv_rose_unclaimed).setVisibility(View.VISIBLE);
                }
            }
            else
            {
                view.findViewById(R.id.ll_rose_buy).setVisibility(View.GONE);
                view.findViewById(R.id.view_divider1).setVisibility(View.GONE);
                view.findViewById(R.id.ll_tobuy).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_tobuy).getLayoutParams();
                params.width = ((GenuineReadActivity) activity).getResources().getDimensionPixelOffset(R.dimen.dp_128);
                params.weight = 0;
                view.findViewById(R.id.ll_tobuy).setLayoutParams(params);
            }
        }
        else
        {
            // The discount starts at 1, meaning none. The first config always counts; each later
            // one counts only if that many chapters remain from chapterIndex. Example: configs of
            // 10 at 0.9, 50 at 0.8 and 100 at 0.7 over 100 chapters. At index 40, the 50 config
            // fits (40 <= 50) but the 100 config does not, giving 0.8. At index 60, only the first
            // fits, giving 0.9.
            double orginalDiscount = 1;

            if (((GenuineEventManager) eventManager).batchPayConfigs != null
                    && !((GenuineEventManager) eventManager).batchPayConfigs.isEmpty())
            {
                // 使用最小折扣
                orginalDiscount = ((GenuineEventManager) eventManager).batchPayConfigs.get(0).discount;

                for (int i = 1; i < ((GenuineEventManager) eventManager).batchPayConfigs.size(); ++i)
                {
                    if (chapterIndex >= 0
                            && chapterIndex <= ((GenuineEventManager) eventManager).chapters.size()
                                    - ((GenuineEventManager) eventManager).batchPayConfigs.get(i).num)
                    {
                        orginalDiscount = Math.min(orginalDiscount,
                                ((GenuineEventManager) eventManager).batchPayConfigs.get(i).discount);
                    }
                }
            }

            // The VIP discount replaces the batch one only when it is valid and lower. Example: a
            // batch 0.8 with VIP 0.85 gives 8; VIP 0.75 gives 7.5. Either result goes through the
            // batch discount format.
            double discount = BigDecimal.valueOf(userLevelInfo == null ? orginalDiscount :
                    ((userLevelInfo.vipDiscount > 0 &&
                            userLevelInfo.vipDiscount < 1.0) ?
                            Math.min(orginalDiscount, userLevelInfo.vipDiscount) : orginalDiscount))
                    .multiply(BigDecimal.valueOf(10)).doubleValue();
            String discountText =
                    discount == Math.ceil(discount)
                            ? ((GenuineReadActivity) activity).getString(R.string.format_batchbuy_discount,
                            String.valueOf((int) discount))
                            : ((GenuineReadActivity) activity).getString(R.string.format_batchbuy_discount,
                                    String.valueOf(discount));

            // A value of 10 or more means no discount, and the discount label then keeps its
            // earlier text.
            if (discount < 10)
            {
                ((TextView) view.findViewById(R.id.tv_discount)).setText(discountText);
            }

            // With rose buying, three buttons share the row at weight 1 each. Without it, to-buy
            // and batch-buy get a fixed 128dp each.
            if (((GenuineEventManager) eventManager).record != null
                    && ((GenuineEventManager) eventManager).record.getReadStatus() == 2
                    && !UserAccountManager.getInstance().isGenderMatched())
            {
                view.findViewById(R.id.ll_rose_buy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_divider1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_tobuy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_divider2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_batchbuy).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_tobuy).getLayoutParams();
                params.width = 0;
                params.weight = 1;
                view.findViewById(R.id.ll_tobuy).setLayoutParams(params);
                params = (LinearLayout.LayoutParams) view.findViewById(R.id.rl_batchbuy).getLayoutParams();
                params.width = 0;
                params.weight = 1;
                view.findViewById(R.id.rl_batchbuy).setLayoutParams(params);
                params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_rose_buy).getLayoutParams();
                params.width = 0;
                params.weight = 1;
                view.findViewById(R.id.ll_rose_buy).setLayoutParams(params);

                if (isRoseTaskPending())
                {
                    view.findViewById(R.id.tv_rose_unclaimed).setVisibility(View.VISIBLE);
                }
            }
            else
            {
                view.findViewById(R.id.ll_rose_buy).setVisibility(View.GONE);
                view.findViewById(R.id.view_divider1).setVisibility(View.GONE);
                view.findViewById(R.id.ll_tobuy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_divider2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_batchbuy).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_tobuy).getLayoutParams();
                params.width = ((GenuineReadActivity) activity).getResources().getDimensionPixelOffset(R.dimen.dp_128);
                params.weight = 0;
                view.findViewById(R.id.ll_tobuy).setLayoutParams(params);
                params = (LinearLayout.LayoutParams) view.findViewById(R.id.rl_batchbuy).getLayoutParams();
                params.width = ((GenuineReadActivity) activity).getResources().getDimensionPixelOffset(R.dimen.dp_128);
                params.weight = 0;
                view.findViewById(R.id.rl_batchbuy).setLayoutParams(params);
            }
        }

        // Colors follow the panels chosen above, in the mode that matches rootView or a copy.
        applyColors(view);
    }

    /**
     * True only for a logged-in user whose task 1 exists with a status of 1 or less and who holds
     * no roses and no rose coupons. Any other case, including no task, gives false.
     */
    private boolean isRoseTaskPending()
    {
        if (UserAccountManager.getInstance().isLoggedIn())
        {
            GetRoseTask getRoseTask = RoseTaskManager.getInstance().getTask(1);

            AssetsInfo assets = UserDataStore.getInstance().getAssetsInfo();

            if (getRoseTask != null)
            {
                return getRoseTask.status <= 1
                        && assets.rose + assets.rose_coupon <= 0;
            }
        }

        return false;
    }

    /**
     * Counts the unbought chapters across the whole catalog, and syncBuyStatus runs it on
     * QueueThreadPool. It is true only when logged in with at least one unbought chapter, and at
     * least as many as the first batch config's count (0 with no configs). Example: a count of 10
     * with 7 unbought gives false; no configs with 1 unbought gives true.
     */
    public boolean canBuyBatch()
    {
        boolean canBuyBatch = false;

        if (UserAccountManager.getInstance().isLoggedIn())
        {
            int batchBuyNum = ((GenuineEventManager) eventManager).batchPayConfigs == null
                    || ((GenuineEventManager) eventManager).batchPayConfigs.isEmpty() ? 0
                    : ((GenuineEventManager) eventManager).batchPayConfigs.get(0).num;
            int unbuyNum = 0;

            if (((GenuineEventManager) eventManager).chapters != null)
            {
                for (ChapterCatalog catalog : ((GenuineEventManager) eventManager).chapters)
                {
                    unbuyNum = ((GenuineEventManager) eventManager)
                            .isUnbought(catalog) ? unbuyNum + 1 : unbuyNum;
                }
            }

            if (unbuyNum != 0 && unbuyNum >= batchBuyNum)
            {
                canBuyBatch = true;
            }
        }

        return canBuyBatch;
    }

    @Override
    public void onClick(View v)
    {
        // isFastClick drops a click that comes too soon after another, for every id handled below.
        if (ViewUtils.isFastClick()) { return; }

        // Toggling flips autoPayEnabled on the event manager, then a FULL refresh is sent. Page
        // copies keep the icon they were bound with until a refresh rebuilds them. The click stat
        // goes out only when auto-buy ends up off.
        if (v.getId() == R.id.tv_autobuy)
        {
            ((GenuineEventManager) eventManager).toggleAutoBuy();
            sendMessage(RefreshType.FULL);

            if (!((GenuineEventManager) eventManager).autoPayEnabled)
            {
                StatReporter.reportEventPair(activity, "Click", "name", "reader1");
            }
        }
        else if (v.getId() == R.id.tv_tip_todo)
        {
            // catalogLoadFailed is a Boolean, and only an explicit true reloads the catalog.
            // loadFailed is cleared first so getActionShowType can return TYPE_TOP_ONLY again
            // during the retry.
            if (((GenuineEventManager) eventManager).catalogLoadFailed != null
                    && ((GenuineEventManager) eventManager).catalogLoadFailed)
            {
                loadFailed = false;
                ((GenuineEventManager) eventManager).reloadData();
            }
            else
            {
                ((GenuineEventManager) eventManager).reloadChapter();
            }
        }
        else if (v.getId() == R.id.ll_comment_count
                || v.getId() == R.id.ll_bottom_comment)
        {
            // The bottom bar entry passes true, giving comment source 3; the overlay badge gives
            // source 2.
            openCommentActivity(v.getId() == R.id.ll_bottom_comment);
        }
        else if (v.getId() == R.id.ll_tobuy)
        {
            if (!UserAccountManager.getInstance().isLoggedIn())
            {
                // Login source 5. A purchase also needs the current page to carry a chapter, since
                // its price and id are read directly.
                requireLogin(5);
            }
            else
            {
                PageData pageData = bookReadView.getCurPageData();

                // With too little balance, a recharge prompt appears instead of a purchase. The
                // auto-buy box's state is saved before buyChapter is called.
                if (((GenuineEventManager) eventManager).hasEnoughBalance(pageData.chapter.price))
                {
                    ((GenuineEventManager) eventManager).markManualBuy();
                    ((GenuineEventManager) eventManager).buyChapter(pageData.chapter.chapterId);
                }
                else
                {
                    showRewardPrompt();
                }
            }
        }
        else if (v.getId() == R.id.rl_batchbuy)
        {
            // With no batch configs the click is ignored, even for a logged-out user. A logged-in
            // user sees a dialog only when discount info exists, and the dialog starts from the
            // event manager's current chapter index.
            if (((GenuineEventManager) eventManager).batchPayConfigs == null
                    || ((GenuineEventManager) eventManager).batchPayConfigs.isEmpty())
            {
                return;
            }

            if (!UserAccountManager.getInstance().isLoggedIn())
            {
                requireLogin(6);
            }
            else
            {
                if (((GenuineEventManager) eventManager).batchPayDiscount != null)
                {
                    batchBuyDialog = new BatchBuyDialog((GenuineReadActivity) activity,
                            ((GenuineEventManager) eventManager).batchPayDiscount,
                            ((GenuineEventManager) eventManager).currentInfo.index);
                    batchBuyDialog.show();
                }
            }
        }
        // 悬浮按钮-打赏
        else if (v.getId() == R.id.ll_bottom_reward)
        {
            showRewardDialog();
        }
        // 悬浮按钮-评票
        else if (v.getId() == R.id.ll_bottom_ticket)
        {
            showTicketDialog();
        }
        else if (v.getId() == R.id.iv_gift)
        {
            String from = "";
            GiftManager.GiftState giftState = GiftManager.getInstance().getValidChargeGift();

            // The source tag depends on the gift's activity id. Any other id, or no gift, passes
            // an empty tag.
            if (giftState != null)
            {
                if (giftState.getActivityId() == 2002)
                {
                    from = "gift3";
                }
                else if (giftState.getActivityId() == 2003)
                {
                    from = "gift6";
                }
            }

            RechargeGiftCenterActivity.start(activity, from);
        }
        else if (v.getId() == R.id.ll_rose_buy)
        {
            // The click stat goes out before any check. Login comes first; then a profile with no
            // sex set goes to ImproveInfoActivity. Otherwise hasInsufficientRose may show a dialog
            // and block the purchase.
            StatReporter.reportEventPair(activity, "Click", "name", "roseclick1");

            if (!UserAccountManager.getInstance().isLoggedIn())
            {
                requireLogin(7);
            }
            else if (!UserAccountManager.getInstance().isSexSet())
            {
                ((GenuineReadActivity) activity).improveInfoReceiverRegistered =
                    ((GenuineReadActivity) activity).switchImproveInfoReceiver(1);
                // The receiver is switched on before the profile screen opens, and the returned
                // flag is kept on the activity so that onImproveInfoClosed can switch it off.
                ImproveInfoActivity.start(activity, "ACTION_READER");
            }
            else if (!hasInsufficientRose())
            {
                PageData pageData = bookReadView.getCurPageData();
                // A rose purchase needs a current chapter; without one the click does nothing
                // more.
                if (pageData != null && pageData.chapter != null)
                {
                    ((GenuineEventManager) eventManager).buyChapterByRose(pageData.chapter.chapterId);
                }
            }
        }
        else if (v.getId() == R.id.ll_nearly_friends)
        {
            // A loaded @ message takes priority and opens that chat with type 4. Otherwise the
            // friend list for nearbyFriend opens, after the same login and profile checks as rose
            // buying, and the click time is stored.
            if (atMessageBody != null)
            {
                ChatActivity.startChatWithType(activity, atMessageBody.chatId,
                        atMessageBody.from, 4);
                StatReporter.reportEventPair(activity, "Click", "name", "dynamicAt7");
            }
            else
            {
                StatReporter.reportEventPair(activity, "Click", "name", "rosehint5");

                if (!UserAccountManager.getInstance().isLoggedIn())
                {
                    requireLogin(8);
                }
                else if (!UserAccountManager.getInstance().isSexSet())
                {
                    ((GenuineReadActivity) activity).improveInfoReceiverRegistered =
                        ((GenuineReadActivity) activity).switchImproveInfoReceiver(1);
                    ImproveInfoActivity.start(activity, "ACTION_READER");
                }
                else
                {
                    RecommendFriendListActivity.startWithDynamicId(activity, "", nearbyFriend.qid);
                    AppConfigStore.getInstance().setLastClickReaderNearby(System.currentTimeMillis());
                }
            }
        }
        else if (v.getId() == R.id.tv_login)
        {
            // Unlike requireLogin, this passes true for finishing after login, with source 34.
            startLogin(34, true);
        }
        else if (v.getId() == R.id.iv_newuser_gift)
        {
            // New-user task mode chooses the new-user task center; otherwise the regular task
            // center opens.
            ActivityUtils.startActivity(activity, TaskManager.ins().isInNewUserTaskMode()
                    ? NewUserTaskCenterActivity.class : TaskCenterActivity.class);

            StatReporter.reportEventPair(activity, "Click", "name", "gift10");
        }
    }

    /**
     * Opens the vote dialog without a ticket type and without a listener, unlike the popup's two
     * buttons. Logged-out users go to login with source 37, and the profile receiver is not
     * registered.
     */
    protected void showTicketDialog()
    {
        StatReporter.reportEventPair(activity, "Click", "name", "reader25");

        if (!UserAccountManager.getInstance().isLoggedIn())
        {
            LoginActivity.startWithFrom(activity, 37);
        }
        else
        {
            VoteDialog voteDialog = new VoteDialog(activity,
                    ((GenuineEventManager) eventManager).record);

            voteDialog.show();
        }
    }

    /**
     * Does nothing when there is no catalog or the current index falls outside it. Otherwise it
     * opens chapter comments with the book, author, current chapter id and the catalog name at
     * that index. The source is 3 for icon taps and 2 for the overlay badge.
     */
    private void openCommentActivity(boolean isClickCommentIcon)
    {
        if (((GenuineEventManager) eventManager).chapters == null
                || ((GenuineEventManager) eventManager).currentInfo.index < 0
                || ((GenuineEventManager) eventManager).chapters.size()
                <= ((GenuineEventManager) eventManager).currentInfo.index)
        {
            return;
        }

        BookDetailSource source = new BookDetailSource(
                isClickCommentIcon ? 3 : 2, "");

        ChapterCommentActivity.start(activity, ((GenuineEventManager) eventManager).readInfo.bookId,
                ((GenuineEventManager) eventManager).readInfo.authorName,
                ((GenuineEventManager) eventManager).currentInfo.chapterId,
                ((GenuineEventManager) eventManager).chapters.get(((GenuineEventManager) eventManager)
                        .currentInfo.index).getName(), source);
        StatReporter.reportEventPair(activity, "Click", "name", "reader12");
    }

    /**
     * Logged-out users go to login with source 23; otherwise a reward dialog opens for the book
     * with source 3.
     */
    private void showRewardDialog()
    {
        if (!UserAccountManager.getInstance().isLoggedIn())
        {
            LoginActivity.startWithFrom(activity, 23);
        }
        else
        {
            RewardDialog rewardDialog = new RewardDialog(activity,
                    ((GenuineEventManager) eventManager).readInfo.bookId,
                    ((GenuineEventManager) eventManager).readInfo.bookName,
                    new BookDetailSource(3, ""));
            rewardDialog.show();
        }
    }

    /**
     * Shown when the balance does not cover one chapter. Confirming opens recharge for a result
     * with request code 200, which the activity receives.
     */
    private void showRewardPrompt()
    {
        CenterMessageDialog dialog = new CenterMessageDialog(activity);

        dialog.setTitle(R.string.tv_reward_prompt_dialog_title);
        dialog.setMessageRes(R.string.tv_reward_prompt_dialog_message);
        dialog.setConfirmButtonRes(R.string.tv_reward_prompt_dialog_confirm, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GenuineReadActivity) activity).startActivityForResult(
                        new Intent(activity, RechargeCenterActivity.class), 200);
            }
        });
        dialog.show();
    }

    /**
     * A login that does not finish itself afterwards; the int is the source passed on to
     * LoginActivity.
     */
    private void requireLogin(int enterFrom)
    {
        startLogin(enterFrom, false);
    }

    /**
     * Registers the profile receiver before login, as the rose and friend paths do, and stores the
     * result on the activity for onImproveInfoClosed.
     */
    private void startLogin(int enterFrom, boolean finishAfterLogin)
    {
        ((GenuineReadActivity) activity).improveInfoReceiverRegistered = ((GenuineReadActivity) activity)
                .switchImproveInfoReceiver(1);
        LoginActivity.startWithFlagFromAndAutoFinish(activity, "ACTION_READER_LOGIN", enterFrom, finishAfterLogin);
    }

    /**
     * Has a side effect: for a gender-unmatched user it may show a dialog and return true. A
     * pending rose task shows the gift dialog; otherwise having no roses and no coupons shows the
     * reward dialog. Gender-matched users always get false and no dialog.
     */
    public boolean hasInsufficientRose()
    {
        boolean hasLimit = false;
        AssetsInfo assetsInfo = UserDataStore.getInstance().getAssetsInfo();

        if (!UserAccountManager.getInstance().isGenderMatched())
        {
            if (isRoseTaskPending())
            {
                PostGiftRoseInfoDialog dialog = new PostGiftRoseInfoDialog(activity);

                dialog.show();
                hasLimit = true;
            }
            else if (assetsInfo.rose + assetsInfo.rose_coupon <= 0)
            {
                PostRewardInfoDialog dialog = new PostRewardInfoDialog(activity);

                dialog.show();
                hasLimit = true;
            }
        }

        return hasLimit;
    }

    /**
     * Hands chapters and titles to the read view and refreshes the catalog of an open slide menu,
     * closing it unless showMenuOnFinished. It then recomputes batch availability on a pool
     * thread.
     */
    public void updateReadData(List<ChapterCatalog> chapters,
            List<GenuineBookReadView.ChapterItem<ChapterCatalog>> chapterTitles,
            boolean showMenuOnFinished)
    {
        bookReadView.setChapters(chapterTitles, chapters);

        if (slideMenu != null && (isDrawerOpen() || slideMenu.isOpened()))
        {
            slideMenu.setCatalogs(chapters);

            if (!showMenuOnFinished)
            {
                slideMenu.close();
            }
        }

        syncBuyStatus();
    }

    /**
     * Closes the slide menu only while it or the drawer is open.
     */
    public void closeSlideMenu()
    {
        if (slideMenu == null
                || (!isDrawerOpen() && !slideMenu.isOpened()))
        {
            return;
        }

        slideMenu.close();
    }

    /**
     * Applies the current reader text color to the three bottom bar labels, as applyTextColors
     * does.
     */
    public void refreshTextColor(int count)
    {
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();

        ticketText.setTextColor(readConfig.queryTextColor());
        commentText.setTextColor(readConfig.queryTextColor());
        rewardText.setTextColor(readConfig.queryTextColor());
    }

    public void dismissBatchBuy()
    {
        if (batchBuyDialog != null)
        {
            batchBuyDialog.dismiss();
        }
    }

    /**
     * Uses the entry's y in the window to decide whether it clears the page content. If so, the
     * avatar load starts and true is returned; otherwise the entry is hidden and false is
     * returned. true means loading has begun, not that the entry is already visible.
     */
    public boolean showNearbyFriend(String chapterId, AvatarListData avatarList)
    {
        LinearLayout llNearlyFriends = (LinearLayout) rootView.findViewById(R.id.ll_nearly_friends);
        int[] location = new int[2];
        boolean shown = false;

        llNearlyFriends.getLocationInWindow(location);

        if (isNearbyFriendVisible(location[1]))
        {
            loadAvatar(chapterId, avatarList);
            shown = true;
        }
        else
        {
            hideNearbyFriend();
            shown = false;
        }

        return shown;
    }

    /**
     * Clearing the listener and nearbyFriend keeps a hidden entry from opening a friend list.
     */
    private void hideNearbyFriend()
    {
        LinearLayout llNearlyFriends = (LinearLayout) rootView.findViewById(R.id.ll_nearly_friends);

        llNearlyFriends.setVisibility(View.INVISIBLE);
        llNearlyFriends.setOnClickListener(null);
        nearbyFriend = null;
    }

    /**
     * A null image id becomes an empty string before the request is built. nearbyFriend is set
     * before the image arrives.
     */
    private void loadAvatar(String chapterId, AvatarListData avatarList)
    {
        if (avatarList.imageid == null)
        {
            avatarList.imageid = "";
        }

        nearbyFriend = avatarList;

        ImageRequest request = new ImageRequest.Builder()
                .setSource(avatarList.imageid)
                .setPlaceholder(R.color.gray_F0F0F0)
                .setErrorResId(R.color.gray_F0F0F0)
                .build();

        ImageLoader.getInstance().loadCircleImageToTarget(ZaldeToApplication.getInstance(), request,
                new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>()
        {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                          com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition)
            {
                // The image is applied only if its chapter is still the current one, so a late
                // result does not appear on a later chapter.
                if (chapterId.equals(((GenuineEventManager) eventManager).currentInfo.chapterId))
                {
                    LinearLayout llNearlyFriends = (LinearLayout) rootView.findViewById(R.id.ll_nearly_friends);
                    llNearlyFriends.setVisibility(View.VISIBLE);
                    ImageView ivPortrait = (ImageView) rootView.findViewById(R.id.iv_portrait);
                    TextView tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
                    ivPortrait.setImageDrawable(resource);
                    tvNickname.setText(((GenuineReadActivity) activity).getString(R.string.tv_bookread_nearly_friends));
                    llNearlyFriends.setOnClickListener(GenuineViewManager.this);

                    // Fades the entry in from 0 to 1 over 500 ms, with the entry disabled while it
                    // fades. The animator and its listeners are built once and reused on later
                    // results.
                    if (alphaAnimator == null)
                    {
                        alphaAnimator = ValueAnimator.ofFloat(0, 1);
                        alphaAnimator.setDuration(500);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                float fraction = (Float) animation.getAnimatedValue();
                                llNearlyFriends.setAlpha(fraction);
                            }
                        });
                        alphaAnimator.addListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                llNearlyFriends.setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                llNearlyFriends.setEnabled(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    }

                    alphaAnimator.start();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable)
            {
                super.onLoadFailed(e, errorDrawable);
            }
        });

        // The stat is sent when the request starts, whether or not the image arrives.
        StatReporter.reportEventPair(BaseApplication.getInstance(), "View", "name", "rosehint5");
    }

    /**
     * This and updateSignIcon do nothing until the base has an action view.
     */
    public void startTaskTimer()
    {
        if (actionView != null)
        {
            actionView.startTaskTimer();
        }
    }

    public void updateSignIcon()
    {
        if (actionView != null)
        {
            actionView.updateSignIcon();
        }
    }

    /**
     * canBuyBatch walks the whole catalog on QueueThreadPool, and setBatchBuyEnabled is called
     * from that pool thread.
     */
    public void syncBuyStatus()
    {
        QueueThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (actionView != null)
                {
                    actionView.setBatchBuyEnabled(canBuyBatch());
                }
            }
        });
    }

    /**
     * The buy state and bottom bar are rebound after login changes, then a FULL refresh is sent,
     * as after an auto-buy toggle.
     */
    @Override
    public void onLoginStatusChanged()
    {
        PageData pageData = bookReadView.getCurPageData();
        bindPageData(rootView, pageData);
        updateBottomBar();
        sendMessage(RefreshType.FULL);
    }

    /**
     * The tip count is passed to the rose pay dialog unchanged.
     */
    public void showLevelDialog(int tipCount)
    {
        PayByRoseDialog dialog = new PayByRoseDialog(activity);

        dialog.setTipCount(tipCount);
        dialog.show();
    }

    public void showExitDialog()
    {
        CenterMessageDialog dialog = new CenterMessageDialog(activity);

        dialog.setTitle(R.string.tv_bookread_exit_dialog_title);
        dialog.setMessageRes(R.string.tv_bookread_exit_dialog_message);
        dialog.setCancelButtonRes(R.string.tv_bookread_exit_dialog_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GenuineReadActivity) activity).finish();
            }
        });
        // Both buttons finish the activity. The confirm button first calls addToBookshelf
        // and ignores the result.
        dialog.setConfirmButtonRes(R.string.tv_bookread_exit_dialog_confirm, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GenuineEventManager) eventManager).addToBookshelf();
                ((GenuineReadActivity) activity).finish();
            }
        });
        dialog.show();
    }

    /**
     * Hides every overlay part, cancels the friend fade and closes the ticket popup. hideInfoViews
     * hides the same views without those last two steps.
     */
    public void resetReadViews()
    {
        genuineInfoLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_nearly_friends).setVisibility(View.INVISIBLE);
        giftImage.setVisibility(View.GONE);
        newUserGiftImage.setVisibility(View.GONE);

        if (alphaAnimator != null && (alphaAnimator.isRunning() || alphaAnimator.isStarted()))
        {
            alphaAnimator.cancel();
        }

        if (ticketPopup != null && ticketPopup.isShowing())
        {
            ticketPopup.dismiss();
        }
    }

    public void hideInfoViews()
    {
        genuineInfoLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_nearly_friends).setVisibility(View.INVISIBLE);
        giftImage.setVisibility(View.GONE);
        newUserGiftImage.setVisibility(View.GONE);
    }

    /**
     * Updates the bottom bar, the gift icon and then the overlay, all from the read view's current
     * page.
     */
    public void refreshAfterPageChange()
    {
        updateBottomBar();
        updateGiftIcon();
        showGenuineInfo();
    }

    /**
     * Shows the overlay and hides the spinner before binding, so the overlay is visible even when
     * the page has no chapter and binding does nothing.
     */
    public void showGenuineInfo()
    {
        genuineInfoLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);

        PageData pageData = bookReadView.getCurPageData();

        bindPageData(rootView, pageData);
    }

    /**
     * Auto reading hides both icons. On a status 3 chapter, a logged-in user outside new-user task
     * mode, or with isSigned true, gets the recharge gift icon when a valid gift exists, or a
     * fetch after 100 ms otherwise. Everyone else there gets the new-user icon. Any other chapter
     * hides both.
     */
    public void updateGiftIcon()
    {
        if (bookReadView.isAutoReading())
        {
            giftImage.setVisibility(View.GONE);
            newUserGiftImage.setVisibility(View.GONE);
        }
        else if (bookReadView != null
                && bookReadView.getCurPageData() != null
                && bookReadView.getCurPageData().chapter != null
                && bookReadView.getCurPageData().chapter.status == 3)
        {
            if (UserAccountManager.getInstance().isLoggedIn()
                    && (!TaskManager.ins().isInNewUserTaskMode() || TaskManager.ins().isSigned()))
            {
                // With no gift, both icons are hidden and the fetch uses the current chapter's
                // price. Its callbacks are empty, so this call never shows an icon.
                if (GiftManager.getInstance().getValidChargeGift() == null)
                {
                    giftImage.setVisibility(View.GONE);
                    newUserGiftImage.setVisibility(View.GONE);

                    // 稍后请求充值礼包，仍停留在未购买章节时才请求
                    messageHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bookReadView != null
                                    && bookReadView.getCurPageData() != null
                                    && bookReadView.getCurPageData().chapter != null
                                    && bookReadView.getCurPageData().chapter.status == 3)
                            {
                                GiftManager.getInstance().fetchChargeGift(new GiftManager.GiftCallback()
                                {
                                    @Override
                                    public void onSuccess() {}

                                    @Override
                                    public void onFailure() {}
                                }, bookReadView.getCurPageData().chapter.price);
                            }
                        }
                    }, 100);
                }
                else if (!giftImage.isShown())
                {
                    // The isShown guard keeps an icon that is already visible from sliding in
                    // again on each page change.
                    giftImage.setVisibility(View.VISIBLE);
                    newUserGiftImage.setVisibility(View.GONE);

                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dlg_bottom_in);

                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            giftImage.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            giftImage.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    giftImage.startAnimation(anim);
                }
            }
            else
            {
                // This branch has no visibility check, so the slide-in and the View stat repeat on
                // each call.
                giftImage.setVisibility(View.GONE);
                newUserGiftImage.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dlg_bottom_in);

                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        newUserGiftImage.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        newUserGiftImage.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                newUserGiftImage.startAnimation(anim);
                StatReporter.reportEventPair(activity, "View", "name", "gift10");
            }
        }
        else
        {
            giftImage.setVisibility(View.GONE);
            newUserGiftImage.setVisibility(View.GONE);
        }
    }

    /**
     * After the profile screen, the rose check may show a dialog; then the overlay and bottom bar
     * are rebound and a FULL refresh is sent.
     */
    @Override
    public void onImproveInfoOpened()
    {
        hasInsufficientRose();

        PageData pageData = bookReadView.getCurPageData();

        bindPageData(rootView, pageData);
        updateBottomBar();
        sendMessage(RefreshType.FULL);
    }

    /**
     * Unregisters the receiver only if the activity recorded it as registered, then clears the
     * flag so it is not switched off twice.
     */
    @Override
    public void onImproveInfoClosed()
    {
        if (((GenuineReadActivity) activity).improveInfoReceiverRegistered)
        {
            ((GenuineReadActivity) activity).switchImproveInfoReceiver(0);
            ((GenuineReadActivity) activity).improveInfoReceiverRegistered = false;
        }
    }

    /**
     * Both lock and unlock pass false to the action view and do nothing before it exists.
     */
    public void lockPageTurn()
    {
        if (actionView != null)
        {
            actionView.lockPageTurn(false);
        }
    }

    public void unlockPageTurn()
    {
        if (actionView != null)
        {
            actionView.unlockPageTurn(false);
        }
    }

    /**
     * Consumes a tap on the comment badge, on a page's ad or on the three-part module, and passes
     * anything else to the base. The badge test sums the offsets of the badge, its layout and the
     * info block. Example: lefts of 0, 40 and 10 with a badge width of 100 accept x between 50 and
     * 150, excluding both ends.
     */
    @Override
    boolean handleCustomTouch(MotionEvent event)
    {
        if (commentCountText != null
                && event.getX() > commentCountText.getLeft() + commentCountLayout.getLeft() + genuineInfoLayout.getLeft()
                && event.getX() < commentCountText.getRight() + commentCountLayout.getLeft() + genuineInfoLayout.getLeft()
                && event.getY() > commentCountText.getTop() + commentCountLayout.getTop() + genuineInfoLayout.getTop()
                && event.getY() < commentCountText.getBottom() + commentCountLayout.getTop() + genuineInfoLayout.getTop())
        {
            openCommentActivity(false);
            return true;
        }
        else if (bookReadView != null
                && !bookReadView.isTurningPage())
        {
            // Ads and the module are tested only while no page turn is running. In vertical
            // scroll, the turner's current page is used instead of getCurPageData.
            PageData pageData;

            if (bookReadView.getTurnAdapter().getPageAnimation()
                    instanceof VerticalScrollPageTurner)
            {
                pageData = ((VerticalScrollPageTurner) bookReadView.getTurnAdapter().getPageAnimation())
                        .getCurrentPage();
            }
            else
            {
                pageData = bookReadView.getCurPageData();
            }

            // 点击广告
            if (pageData != null && pageData.adBitmap != null
                    && pageData.linkInfo != null
                    && event.getX() > pageData.adRect.left
                    && event.getX() < pageData.adRect.right
                    && event.getY() > pageData.adRect.top
                    && event.getY() < pageData.adRect.bottom)
            {
                PageItem.LinkInfo linkInfo = pageData.linkInfo;

                // Type 1 opens the official account dialog. Type 2 routes by action to the task
                // center, bookshelf or bookstore. Type 3 opens the link's URL. The tap is consumed
                // even for an unknown type.
                if (linkInfo.getType() == 1)
                {
                    new OfficialAccountDialog(activity).show();

                    //章节广告公众号点击打点
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(1));
                    map.put("id", String.valueOf(1));
                    StatReporter.reportEventMap(activity, "ChapterAD", map);
                }
                else if (linkInfo.getType() == 2)
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(1));

                    map.put("id", String.valueOf(2));

                    if (linkInfo.getAction() == 1)
                    {
                        ActivityUtils.startActivity(activity,
                                TaskManager.ins().isInNewUserTaskMode() ?
                                        NewUserTaskCenterActivity.class : TaskCenterActivity.class);

                        map.put("subid", String.valueOf(1));
                    }
                    else if (linkInfo.getAction() == 2)
                    {
                        MainActivity.start(activity, TabConstants.TAB_ID_BOOKSHELF);

                        map.put("subid", String.valueOf(2));
                    }
                    else if (linkInfo.getAction() == 3)
                    {
                        MainActivity.start(activity, TabConstants.TAB_ID_BOOKSTORE);

                        map.put("subid", String.valueOf(3));
                    }

                    StatReporter.reportEventMap(activity, "ChapterAD", map);
                }
                else if (linkInfo.getType() == 3)
                {
                    OpenWebViewActivity.start(activity,
                    linkInfo.getText(),
                    linkInfo.getURL());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(1));
                    map.put("id", String.valueOf(3));
                    StatReporter.reportEventMap(activity, "ChapterAD", map);
                }

                return true;
            }

            // 悬浮按钮(三合一)
            if (pageData != null && pageData.moduleBitmap != null)
            {
                RectF moduleRect = pageData.moduleRect;
                if (event.getX() > moduleRect.left
                        && event.getX() < moduleRect.right
                        && event.getY() > moduleRect.top
                        && event.getY() < moduleRect.bottom)
                {
                    // The module is split into equal thirds. Example: a module from x 300 to 600
                    // opens tickets below 400, rewards below 500, and comments from 500 up.
                    if (event.getX() < moduleRect.left + (moduleRect.right - moduleRect.left) / 3f)
                    {
                        showTicketDialog();
                    }
                    else if (event.getX() < moduleRect.left + (moduleRect.right - moduleRect.left) * 2 / 3f)
                    {
                        showRewardDialog();
                    }
                    else
                    {
                        openCommentActivity(true);
                    }
                    return true;
                }
            }
        }

        return super.handleCustomTouch(event);
    }

    /**
     * The live bar appears only outside auto reading and scroll mode, on the last page of a status
     * 0 chapter with an id. The slide-in plays only when the bar was not already shown, with
     * comment and reward disabled during it. Both branches hide the nearby-friends entry; when the
     * bar shows, an @ message is then loaded for the chapter.
     */
    public void updateBottomBar()
    {
        PageData pageData = bookReadView.getCurPageData();

        if (!bookReadView.isAutoReading()
                && !bookReadView.isScrollMode()
                && pageData != null
                && pageData.chapter != null
                && !TextUtils.isEmpty(pageData.chapter.chapterId)
                && pageData.chapter.status == 0
                && pageData.pageIndex == pageData.pageCount - 1)
        {
            if (!bottomLayout.isShown())
            {
                bottomLayout.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dlg_bottom_in);

                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        bottomCommentLayout.setEnabled(false);
                        bottomRewardLayout.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        bottomCommentLayout.setEnabled(true);
                        bottomRewardLayout.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                bottomLayout.startAnimation(anim);
            }

            rootView.findViewById(R.id.ll_nearly_friends).setVisibility(View.INVISIBLE);
            loadDynamicAtMessage(pageData.chapter.chapterId);
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_nearly_friends).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Only gender-matched users load an @ message. The result is posted to messageHandler and
     * skipped once the activity is finished. A message is shown only if the entry clears the
     * content; otherwise it is dropped. No message clears atMessageBody and asks the event manager
     * for nearby avatars for this chapter.
     */
    private void loadDynamicAtMessage(String chapterId)
    {
        if (UserAccountManager.getInstance().isGenderMatched())
        {
            DynamicAtUtils.loadLatestAtMessage(new DynamicAtUtils.Callback()
            {
                @Override
                public void onResult(final IMMessage message, final int count)
                {
                    if (!ActivityUtils.isActivityFinished(activity))
                    {
                        messageHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (message != null
                                    && message.msgBody != null)
                                {
                                    atMessageBody = (DynamicAtMessageBody) message.msgBody;
                                    LinearLayout llNearlyFriends = (LinearLayout) rootView
                                            .findViewById(R.id.ll_nearly_friends);
                                    int[] location = new int[2];
                                    llNearlyFriends.getLocationInWindow(location);

                                    if (isNearbyFriendVisible(location[1]))
                                    {
                                        llNearlyFriends.setVisibility(View.VISIBLE);
                                        ImageView ivPortrait = (ImageView) rootView
                                                .findViewById(R.id.iv_portrait);
                                        TextView tvNickname = (TextView) rootView
                                                .findViewById(R.id.tv_nickname);
                                        llNearlyFriends.setOnClickListener(GenuineViewManager.this);
                                        DynamicAtUtils.bindDynamicAt(activity, ivPortrait,
                                                tvNickname, atMessageBody);
                                    }
                                    else
                                    {
                                        llNearlyFriends.setVisibility(View.INVISIBLE);
                                        llNearlyFriends.setOnClickListener(null);
                                        atMessageBody = null;
                                    }
                                }
                                else
                                {
                                    atMessageBody = null;

                                    if (!TextUtils.isEmpty(chapterId))
                                    {
                                        ((GenuineEventManager) eventManager).loadNearbyAvatars(chapterId);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The parameter is the nearby-friends view's y in the window. The entry shows only on the last
     * page, outside auto reading, when the content ends above it. The last extra block is checked
     * when there is one, otherwise the last line. With neither, it is never visible.
     */
    private boolean isNearbyFriendVisible(int friendViewTop)
    {
        boolean visible = false;

        if (bookReadView == null)
        {
            visible = false;
        }
        else
        {
            PageData pageData = bookReadView.getCurPageData();
            if (pageData == null)
            {
                return false;
            }

            if (pageData.pageIndex == pageData.pageCount - 1
                    && !bookReadView.isAutoReading())
            {
                if (pageData.lines != null && !pageData.lines.isEmpty())
                {
                    if (pageData.extraBlocks != null && !pageData.extraBlocks.isEmpty())
                    {
                        // Example: an entry at y 1500 with a last block ending at 1520 is not
                        // visible; a block ending at 1480 lets it show.
                        if (pageData.extraBlocks.get(pageData.extraBlocks.size() - 1).bottom > friendViewTop)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (pageData.lines.get(pageData.lines.size() - 1).bottom > friendViewTop)
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    if (pageData.extraBlocks != null && !pageData.extraBlocks.isEmpty())
                    {
                        if (pageData.extraBlocks.get(pageData.extraBlocks.size() - 1).bottom > friendViewTop)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }

                visible = true;
            }
        }

        return visible;
    }

    @Override
    public void openDrawer()
    {
        // The slide menu is told only after the base has opened the drawer.
        super.openDrawer();

        if (slideMenu != null)
        {
            slideMenu.onCatalogShown();
        }
    }

    @Override
    protected void onCenterTap()
    {
        super.onCenterTap();

        // A center tap also closes the ticket popup.
        dismissTicketPopup();
    }

    /**
     * Count labels inside the ticket popup. They are found when the popup is first built, and
     * their text is set each time it opens.
     */
    private TextView monthTicketText;

    private TextView recomTicketText;

    /**
     * Built on the first showTicketPopup call and reused afterwards.
     */
    private PopupWindow ticketPopup;

    /**
     * Shared by both popup vote dialogs. A count change updates the event manager and sends a
     * RESET refresh; failures are ignored.
     */
    private VoteDialog.VoteListener ticketDialogListener = new VoteDialog.VoteListener()
    {
        @Override
        public void onVoteFailed()
        {
        }

        @Override
        public void onVoteCountChanged(int type, int count)
        {
            ((GenuineEventManager) eventManager).updateTicketCount(type, count);
            sendMessage(RefreshType.RESET);
        }
    };

    /**
     * Acts as a toggle: a call while the popup is showing only closes it. The popup is built once,
     * but its counts are set on every show.
     */
    private void showTicketPopup(float x1, float x2, float y1, float y2)
    {
        if (ticketPopup != null && ticketPopup.isShowing())
        {
            ticketPopup.dismiss();

            return;
        }

        int ticketHeight = ((GenuineReadActivity) activity)
                .getResources().getDimensionPixelSize(R.dimen.dp_48);
        int ticketWidth = ((GenuineReadActivity) activity)
                .getResources().getDimensionPixelSize(R.dimen.dp_140);

        if (ticketPopup == null)
        {
            View ticketView = View.inflate(activity, R.layout.pop_bookread_ticket, null);

            monthTicketText = (TextView) ticketView.findViewById(R.id.tv_month_count);
            recomTicketText = (TextView) ticketView.findViewById(R.id.tv_recom_count);
            ticketPopup = new PopupWindow(ticketView, ticketWidth, ticketHeight);
            ticketView.findViewById(R.id.fl_month_ticket).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFrom(activity, 37);
                    }
                    else
                    {
                        VoteDialog dialog = new VoteDialog(activity,
                                ((GenuineEventManager) eventManager).record, 1);
                        dialog.setListener(ticketDialogListener);
                        dialog.show();
                        dismissTicketPopup();
                    }
                }
            });
            ticketView.findViewById(R.id.fl_recom_ticket).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFrom(activity, 37);
                    }
                    else
                    {
                        VoteDialog dialog = new VoteDialog(activity,
                                ((GenuineEventManager) eventManager).record, 2);
                        dialog.setListener(ticketDialogListener);
                        dialog.show();
                        dismissTicketPopup();
                    }
                }
            });
        }

        BookTicket ticket = ((GenuineEventManager) eventManager).getBookTicket();

        monthTicketText.setText(NumberFormatter.format(ticket.monthTicket));
        recomTicketText.setText(NumberFormatter.format(ticket.recomTicket));
        // Placed left of x1 with a 24 px gap and centered between y1 and y2. Example: x1 of 500
        // with a width of 420 gives 56; y1 of 1000, y2 of 1100 and a height of 144 give 1050 - 72
        // = 978.
        int popupX = (int) (x1 - ticketWidth - 24.0F);
        int popupY = (int) ((y1 + y2) / 2 - ticketHeight / 2);
        ticketPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, popupX, popupY);
    }

    public void dismissTicketPopup()
    {
        if (ticketPopup != null && ticketPopup.isShowing())
        {
            ticketPopup.dismiss();
        }
    }

    public boolean isTicketPopupShowing()
    {
        return ticketPopup != null
                && ticketPopup.isShowing();
    }
}
