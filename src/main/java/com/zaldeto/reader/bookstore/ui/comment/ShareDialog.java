/*
 * Presents a centered share sheet and posts a web link to one of the supported social platforms
 * through the Umeng share SDK. The caller picks a source tag (book, topic or book review) in the
 * constructor, then calls the matching showFor method, which stores that content and shows the
 * dialog. A platform tap first checks that the target app is installed, then builds a link for the
 * stored content, with the platform code appended, and shares it. shareListener reports the
 * outcome in a toast and, for book shares, tells TaskHandler. The source tag picks the share
 * builder, and each builder returns without sharing when its own content field was never set.
 */
package com.zaldeto.reader.bookstore.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailWrap;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.me.task.TaskHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener{

    public static final String FROM_BOOK_TAG = "fromBook";
    public static final String FROM_TOPIC_TAG = "fromTopic";
    public static final String FROM_BOOK_REVIEW_TAG = "fromBookReview";

    /**
     * Platform codes sent as the "platform" parameter in share links and in stat events.
     */
    public static final int PLATFORM_QQ = 1;
    public static final int PLATFORM_WECHAT = 2;
    public static final int PLATFORM_WEIBO = 3;
    public static final int PLATFORM_QZONE = 4;
    public static final int PLATFORM_WECHAT_CIRCLE = 5;

    /**
     * Kept for string lookups and for the Activity cast in shareToPlatform; setupWindow ensures it
     * is a BaseFragmentActivity.
     */
    private Context context = null;
    private NovelRecord novelRecord;
    private TopicListData.TopicData topicData;
    private BookReviewDetailWrap reviewDetail;
    private String source;
    /**
     * Sent as "from" in stat events; the two-argument constructor sets it to "".
     */
    private String referrer;

    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            DebugLog.debug( "plat onResult", "platform"+platform);
            // The toast text is the platform enum name followed by the success string.
            Toast.makeText(ShareDialog.this.getContext(),platform+context.getString(R.string.bookshelf_tool_share_book_success),Toast.LENGTH_SHORT).show();
            if(FROM_BOOK_TAG.equals(source)){
                // Passes true only for WeChat Moments shares. Non-book sources do not notify
                // TaskHandler.
                TaskHandler.ins().onShareBook(platform == SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareDialog.this.getContext(),platform+context.getString(R.string.bookshelf_tool_share_book_failed),Toast.LENGTH_SHORT).show();
            if (t != null) {
                DebugLog.debug( "throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareDialog.this.getContext(),platform + context.getString(R.string.bookshelf_tool_share_book_cancel),Toast.LENGTH_SHORT).show();
        }
    };
    private UMShareAPI shareApi = null;

    public ShareDialog(Context context, String source, String referrer) {
        super(context, R.style.center_dialog);
        this.context = context;
        this.source = source;
        this.referrer = referrer;
        setupWindow(context);
        // setupWindow runs first, so a context of the wrong type throws before the share API is
        // fetched.
        this.shareApi = UMShareAPI.get(context);
    }

    public ShareDialog(Context context, String source) {
        this(context, source, "");
    }

    private void setupWindow(Context context) {
        if (!(context instanceof BaseFragmentActivity)) {
            // Binds the dialog to the activity so getOwnerActivity can be passed to ShareAction
            // later.
            throw new IllegalStateException("ShareDialog context should be either BaseFragmentActivity");
        }

        setOwnerActivity((BaseFragmentActivity) context);
        setContentView(R.layout.dialog_share);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        bindClickListeners();
    }

    @Override
    public void show() {
        Window wdw = getWindow();
        WindowManager.LayoutParams lp = wdw.getAttributes();
        // The window attributes are set on each show, before super.show(): full width, content
        // height, centered, no offset, fully opaque.
        onWindowAttributesChanged(lp);
        wdw.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        wdw.setAttributes(lp);
        super.show();
    }

    public void showForRecord(NovelRecord novelRecord) {
        this.novelRecord = novelRecord;
        show();
    }

    public void showForIntroduction(BookIntroduction introduction) {
        // Converts the introduction into a NovelRecord so shareBook can build from it as for a
        // shelf record.
        this.novelRecord = NovelRecord.fromIntroduction(introduction);
        show();
    }

    public void showForTopic(TopicListData.TopicData data){
        this.topicData = data;
        show();
    }

    public void showForReview(BookReviewDetailWrap reviewDetail) {
        this.reviewDetail = reviewDetail;
        show();
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.ll_share_wechat_msg).setOnClickListener(this);
        findViewById(R.id.ll_share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.ll_share_qzone).setOnClickListener(this);
        findViewById(R.id.ll_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_share_weibo).setOnClickListener(this);

        // Unless isJingyuApp returns true, the WeChat, Moments and Weibo rows are hidden, leaving
        // only QQ and QZone.
        if (!AppInfoUtils.isJingyuApp(context)) {
            findViewById(R.id.ll_share_wechat_msg).setVisibility(View.GONE);
            findViewById(R.id.ll_share_wechat_circle).setVisibility(View.GONE);
            findViewById(R.id.ll_share_weibo).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;

            case R.id.ll_share_qq:
                shareToPlatform(SHARE_MEDIA.QQ, PLATFORM_QQ);
                // Stat events are reported only for book shares, after the share call, and use the
                // codes given here.
                if (FROM_BOOK_TAG.equals(source)) {
                    logShareEvent(PLATFORM_QQ);
                }
                break;

            case R.id.ll_share_weibo:
                shareToPlatform(SHARE_MEDIA.SINA, PLATFORM_WEIBO);
                if (FROM_BOOK_TAG.equals(source)) {
                    logShareEvent(PLATFORM_WEIBO);
                }
                break;

            case R.id.ll_share_wechat_msg:
                shareToPlatform(SHARE_MEDIA.WEIXIN, PLATFORM_WECHAT);
                if (FROM_BOOK_TAG.equals(source)) {
                    logShareEvent(PLATFORM_WECHAT);
                }
                break;

            case R.id.ll_share_wechat_circle:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, PLATFORM_WECHAT_CIRCLE);
                if (FROM_BOOK_TAG.equals(source)) {
                    logShareEvent(PLATFORM_WECHAT);
                }
                break;

            case R.id.ll_share_qzone:
                shareToPlatform(SHARE_MEDIA.QZONE,PLATFORM_QZONE);
                if (FROM_BOOK_TAG.equals(source)) {
                    logShareEvent(PLATFORM_QQ);
                }
                break;
            default:
                break;
        }
    }

    private void shareToPlatform(SHARE_MEDIA platform, int platformCode){
        boolean isInstall = true;
        if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
            // Moments is checked against WEIXIN and QZone against QQ, since each is posted through
            // that same host app.
            if(!shareApi.isInstall((Activity)context,SHARE_MEDIA.WEIXIN)){
                isInstall = false;
                ToastUtils.showToast(context, context.getString(R.string.tv_share_dialog_weixin_uninstalled));
            }

        }else if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE){
            if(!shareApi.isInstall((Activity)context,SHARE_MEDIA.QQ)){
                isInstall = false;
                ToastUtils.showToast(context, context.getString(R.string.tv_share_dialog_qq_uninstalled));
            }
        }else if(platform == SHARE_MEDIA.SINA){
            if (!shareApi.isInstall((Activity)context, SHARE_MEDIA.SINA)) {
                isInstall = false;
                ToastUtils.showToast(context, context.getString(R.string.tv_share_dialog_sina_weibo_uninstalled));
            }
        }
        // When the app is missing, the method returns after the toast without dismissing, so the
        // user can pick another platform.
        if(!isInstall) return;

        // A source other than the three tags shares nothing, but the dialog is still dismissed.
        if(FROM_BOOK_TAG.equals(source)){
            shareBook(platform, platformCode);
        }else if(FROM_TOPIC_TAG.equals(source)){
            shareTopic(platform, platformCode);
        }else if(FROM_BOOK_REVIEW_TAG.equals(source)) {
            shareBookReview(platform, platformCode);
        }
        dismiss();
    }

    public void shareBook(SHARE_MEDIA platform, int platformCode){
        if (novelRecord != null) {
            UMImage image = new UMImage(this.getContext(), novelRecord.getCover());
            StringBuffer buffer = new StringBuffer();
            // 状态 2 或 0 按完结处理，1 按连载处理
            if (novelRecord.getBookStatus() == 2
                    || novelRecord.getBookStatus() == 0) {
                if (TextUtils.isEmpty(novelRecord.getCategoryName())) {
                    buffer.append(context.getString(R.string.bookshelf_tool_share_book_finish_no_type_msg));
                } else {
                    buffer.append(context.getString(R.string.bookshelf_tool_share_book_finish_msg, novelRecord.getCategoryName()));
                }
            } else if (novelRecord.getBookStatus() == 1){
                if (TextUtils.isEmpty(novelRecord.getCategoryName())) {
                    buffer.append(context.getString(R.string.bookshelf_tool_share_book_serial_no_type_msg));
                } else {
                    buffer.append(context.getString(R.string.bookshelf_tool_share_book_serial_msg, novelRecord.getCategoryName()));
                }
            }
            if (!TextUtils.isEmpty(novelRecord.getDescription()))
                buffer.append(novelRecord.getDescription());

            // The book id is joined straight onto novelShareUrl and the platform follows as an &
            // parameter. For a Moments share this ends in "<bid>&platform=5".
            UMWeb share = new UMWeb(ServerUrls.novelShareUrl + novelRecord.getBid() + "&platform=" +platformCode);
            share.setTitle(novelRecord.getBookName());
            share.setThumb(image);
            share.setDescription(buffer.toString());
            new ShareAction(getOwnerActivity())
                    .setPlatform(platform)
                    .withMedia(share)
                    .setCallback(shareListener)
                    .share();
        }
    }

    public void shareTopic(SHARE_MEDIA platform, int platformCode){
        if(topicData != null){
            UMImage image = new UMImage(this.getContext(), topicData.banner);
            String description = context.getString(R.string.bookshelf_tool_share_topic_msg);
            String url = topicData.subjectDetailPath;
            // subjectDetailPath is used as given, with only "&platform=<code>" added.
            UMWeb share = new UMWeb(url+"&platform="+platformCode);
            share.setTitle(topicData.title);
            share.setThumb(image);
            share.setDescription(description);
            new ShareAction(getOwnerActivity())
                    .setPlatform(platform)
                    .withMedia(share)
                    .setCallback(shareListener)
                    .share();
        }
    }

    public void shareBookReview(SHARE_MEDIA platform, int platformCode){
        // Assumes reviewDetail.book is set; its cover, name and id all come from it.
        if (reviewDetail != null) {
            UMImage image = new UMImage(this.getContext(), reviewDetail.book.coverUrl);
            String title = context.getString(R.string.tv_book_review_detail_share_title, reviewDetail.book.name);
            String description = context.getString(R.string.tv_book_review_detail_share_content);

            // The same book link as shareBook, plus "&bookreview=1" to mark it as a review share.
            UMWeb share = new UMWeb(ServerUrls.novelShareUrl + reviewDetail.book.id + "&platform=" +platformCode + "&bookreview=1");
            share.setTitle(title);
            share.setThumb(image);
            share.setDescription(description);
            new ShareAction(getOwnerActivity())
                    .setPlatform(platform)
                    .withMedia(share)
                    .setCallback(shareListener)
                    .share();
        }
    }

    private void logShareEvent(int channel) {
        HashMap<String, String> params = new HashMap<>();
        // Reads the book id from novelRecord, so a book-source dialog needs showForRecord or
        // showForIntroduction before a platform is tapped.
        params.put("bid", novelRecord.getBid());
        params.put("platform", String.valueOf(channel));
        params.put("from", referrer);
        StatReporter.reportEventMap(getContext(), "Share", params);
    }

}
