/*
 * Binds the shared header and footer of recommended-feed rows and runs their social actions:
 * avatar, nickname, city, publish counts, like, chat, follow and report. Subclasses supply the
 * view holder, and bind fills a FollowPostViewHolder from a DynamicData and attaches click
 * listeners that call concernUser, unConcernUser, praiseDynamic, openUserChat and
 * showReportDialog. The follow and like actions first check login, then send an asynchronous
 * request through SocialApi or DynamicApi. On success they update the clicked views and notify the
 * inherited adapter, cast to DynamicAdapter, about the row at the captured position. Listeners
 * capture the data and position from the last bind, so they act on the row as it was bound then.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowPostViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.social.ConcernUserParam;
import com.zaldeto.reader.me.mapping.social.PraiseDynamicParam;
import com.zaldeto.reader.me.mapping.social.UnConcernUserParam;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.me.ui.childview.ReportPopupWindow;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.ui.activity.UserReportActivity;

import java.util.List;

/**
 * 底部有聊天、点赞、关注的基类
 */
public abstract class BaseDynamicRecommendItem extends BaseDynamicItem {

    public BaseDynamicRecommendItem(int type) {
        super(type);
    }

    /**
     * Subclasses must return a holder that passes the FollowPostViewHolder cast in bind, or
     * binding fails.
     */
    @Override
    public abstract BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, final int position) {
        // The parent binding runs first; everything below is skipped for a missing activity,
        // holder or data, or for an activity that is already destroyed.
        super.bind(activity, holder, data, position);
        if (activity != null && holder != null && data != null && !ActivityUtils.isActivityDestroyed(activity)) {
            // A holder of any other type throws ClassCastException here.
            FollowPostViewHolder viewHolder = (FollowPostViewHolder) holder;
            // 头像
            final CircleImageView avatar = viewHolder.getAvatar();
            // 昵称
            final TextView nickname = viewHolder.getNickname();
            // 位置 底部的喜欢-点赞
            LinearLayout locationLayout = viewHolder.getLocationLayout();
            final TextView location = viewHolder.getLocation();
            final TextView publishInfo = viewHolder.getPublishInfo();
            final ImageView likeIcon = viewHolder.getLikeIcon();
            final TextView likeCount = viewHolder.getLikeCount();
            final ImageView likeIconBottom = viewHolder.getLikeIconBottom();
            final ImageView chatIconBottom = viewHolder.getChatIconBottom();
            TextView liveCountBottom = viewHolder.getLiveCountBottom();
            final RelativeLayout moreLayout = viewHolder.getMoreLayout();
            // Reset to hidden on each bind; the isCanClick branch below only sets its clickability
            // and listener.
            moreLayout.setVisibility(View.GONE);
            // 关注
            final TextView concern = viewHolder.getConcern();
            final FrameLayout concernContainer = viewHolder.getConcernContainer();
            // @人昵称
            final TextView atNickname = viewHolder.getAtNickname();
            // 点赞
            ImageView praisedGirlIcon = viewHolder.getPraisedGirlIcon();

            // 头像
            AvatarUtils.loadAvatarWithSex(activity, avatar, data.imageid, data.sex);
            // 昵称
            nickname.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
            // 位置
            if (TextUtils.isEmpty(data.locationCity) || "null".equals(data.locationCity)) {
                // The literal text "null" is handled like a missing city and hides the whole
                // location row.
                locationLayout.setVisibility(View.GONE);
            } else {
                locationLayout.setVisibility(View.VISIBLE);
                location.setText(data.locationCity);
            }
            // 发布作品信息
            publishInfo.setText(activity.getString(R.string.publish_info_collection_text, data.bookCount, data.photoCount, data.voiceCount));
            // 点赞
            if (data.isLike) {
                // The top icon uses recommend_like for a post not yet liked, while the bottom icon
                // uses global_like; both switch to global_unlike once liked.
                likeIcon.setImageResource(R.mipmap.global_unlike);
            } else {
                likeIcon.setImageResource(R.mipmap.recommend_like);
            }
            // 点赞 底部
            if (data.isLike) {
                // A liked post only shows a toast on tap and sends no request; a listener is set
                // in both branches so a recycled row never keeps the other state's handler.
                likeIconBottom.setImageResource(R.mipmap.global_unlike);
                likeIconBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(activity, activity.getString(R.string.dynamic_praise_already_text));
                    }
                });
            } else {
                likeIconBottom.setImageResource(R.mipmap.global_like);
                // Not liked yet: a tap reports nearbyClick3 and then sends the like through
                // praiseDynamic.
                likeIconBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 统计
                        StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick3");
                        // 喜欢动态
                        praiseDynamic(activity, data, position);
                    }
                });
            }
            // 点赞
            likeCount.setText(String.valueOf(data.likeCount));
            // 点赞 底部
            if (data.likeCount > 999) {
                // Only the bottom counter is capped: 1000 shows the user_space_max_like_count
                // string, while 999 still shows "999"; the top counter shows the raw number.
                liveCountBottom.setText(activity.getString(R.string.user_space_max_like_count));
            } else {
                liveCountBottom.setText(String.valueOf(data.likeCount));
            }
            // 聊天
            chatIconBottom.setOnClickListener(new View.OnClickListener() {
                // The chat button gets a listener on every bound row, whatever the follow or like
                // state.
                @Override
                public void onClick(View v) {
                    // 统计
                    StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick4");
                    // 聊天
                    openUserChat(activity, data);
                }
            });
            // 关注
            if (data.isFollow) {
                // Both follow states set text, color, background and left icon together, so a
                // recycled row never mixes the two looks.
                concern.setText(activity.getString(R.string.user_space_concern_already_text));
                concern.setTextColor(ContextCompat.getColor(activity, R.color.gray_626262));
                concernContainer.setBackgroundResource(R.drawable.shape_white_fill_gray_stroke_concern_btn_bg);
                concern.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.global_follower, 0, 0, 0);
            } else {
                concern.setText(activity.getString(R.string.user_space_concern_unconcern_text));
                concern.setTextColor(ContextCompat.getColor(activity, R.color.global_theme_red));
                concernContainer.setBackgroundResource(R.drawable.shape_white_fill_red_stroke_concern_btn_bg);
                concern.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.global_follow, 0, 0, 0);
            }
            // 点击关注
            if (data.isCanClick) {
                // Only rows with isCanClick show the follow button; otherwise the container is
                // hidden and this bind sets no new concern listener.
                concernContainer.setVisibility(View.VISIBLE);
                concern.setClickable(true);
                moreLayout.setClickable(true);
                concern.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 统计
                        StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick1");
                        // 关注
                        if (data.isFollow) {
                            // The request is chosen from data.isFollow as it stands at tap time,
                            // not from the button text.
                            unConcernUser(activity, concern, concernContainer, data.qid, position);
                        } else {
                            concernUser(activity, concern, concernContainer, data.qid, position);
                        }
                    }
                });
                // 点击举报
                moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReportDialog(activity, moreLayout, data);
                    }
                });
            } else {
                // Rows that cannot be clicked lose both the follow button and the more area.
                concernContainer.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
            }
            // 官方帖子显示‘官方’标签
            if (data.listType != null && data.listType.equals("official")) {
                // A listType of "official" shows the official badge; the null check keeps equals
                // from being called on a missing type.
                viewHolder.getOfficial().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getOfficial().setVisibility(View.GONE);
            }
            // 精选帖子显示点赞女神标签
            if (data.listType != null && data.listType.equals("better")) {
                // A listType of "better" shows the praised badge; both badges set visibility in
                // both branches so recycled rows reset.
                praisedGirlIcon.setVisibility(View.VISIBLE);
            } else {
                praisedGirlIcon.setVisibility(View.GONE);
            }
            // @人
            if (atNickname != null) {
                // This view is hidden first so a recycled row drops an earlier mention. It is then
                // shown with an "@" prefix only when findCurrentUserNickname returns a non-empty
                // name for data.remindUsers. Layouts without this view skip the block.
                atNickname.setVisibility(View.GONE);
                String currentNickname = findCurrentUserNickname(data.remindUsers);
                if (!TextUtils.isEmpty(currentNickname)) {
                    atNickname.setVisibility(View.VISIBLE);
                    atNickname.setText("@" + currentNickname);
                }
            }
        }
    }

    /**
     * 关注用户
     */
    public void concernUser(final Context context, final TextView textView, final FrameLayout container, String qid, final int position) {
        // 如果用户没登陆
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            // A logged-out user is sent to LoginActivity with from value 0, and no request is
            // made.
            LoginActivity.startWithFrom(context, 0);
            return;
        }

        // A missing context or empty qid ends the call without a request.
        if (context == null || TextUtils.isEmpty(qid)) return;

        ConcernUserParam param = new ConcernUserParam();
        param.qid = qid;

        // The response is parsed as CommonNoDataResult; success goes through handleResult, and
        // failure logs the reason and shows it as a toast using the application context.
        HttpResponseListener listener = new HttpResponseListener<>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleResult((CommonNoDataResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info("BaseDynamicRecommendItem concernUser", "result: " + result.getReason());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
            }

            public void handleResult(CommonNoDataResult result) {
                DebugLog.info("BaseDynamicRecommendItem concernUser", "result: " + result.toString());
                // Success is judged only by a non-null dataJson; otherwise the button stays
                // unchanged and no toast appears.
                if (result != null && result.dataJson != null) {
                    // “+关注” 变为 “取消关注”
                    textView.setText(context.getString(R.string.user_space_concern_already_text));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray_626262));
                    container.setBackgroundResource(R.drawable.shape_white_fill_gray_stroke_concern_btn_bg);

                    // Updating the adapter's stored row keeps a later rebind showing the followed
                    // state.
                    if (adapter != null) {
                        ((DynamicAdapter) adapter).notifyConcernChanged(position, true);
                    }

                    ToastUtils.showToast(ZaldeToApplication.getInstance(), context.getString(R.string.user_space_concern_success_text));
                }
            }
        });

        // The button only changes after the asynchronous callback arrives, not when the tap
        // happens.
        SocialApi.concernUser(listener, context, param);
    }

    /**
     * 取消关注用户
     */
    public void unConcernUser(final Context context, final TextView textView, final FrameLayout container, String qid, final int position) {
        // 如果用户没登陆
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            // Same login gate as concernUser: logged-out users go to LoginActivity and nothing is
            // sent.
            LoginActivity.startWithFrom(context, 0);
            return;
        }

        if (context == null || TextUtils.isEmpty(qid)) return;

        // The follow request is mirrored with UnConcernUserParam, and the success path applies the
        // reverse UI change.
        UnConcernUserParam param = new UnConcernUserParam();
        param.qid = qid;

        HttpResponseListener listener = new HttpResponseListener<>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {

                handleResult((CommonNoDataResult) obj);
            }

            @Override

            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info("BaseDynamicRecommendItem unConcernUser", "result: " + result.getReason());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
            }

            public void handleResult(CommonNoDataResult result) {
                DebugLog.info("BaseDynamicRecommendItem unConcernUser", "result: " + result.toString());
                // On success the button returns to the red not-followed text and background, and
                // the adapter row is marked with false.
                if (result != null && result.dataJson != null) {
                    // “取消关注" 变为 “+关注”
                    textView.setText(context.getString(R.string.user_space_concern_unconcern_text));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.global_theme_red));
                    container.setBackgroundResource(R.drawable.shape_white_fill_red_stroke_concern_btn_bg);

                    if (adapter != null) {
                        ((DynamicAdapter) adapter).notifyConcernChanged(position, false);
                    }

                    ToastUtils.showToast(ZaldeToApplication.getInstance(), context.getString(R.string.user_space_unconcern_success_text));
                }
            }
        });

        // The request goes through SocialApi.unConcernUser, and the listener above applies the
        // result.
        SocialApi.unConcernUser(listener, context, param);
    }

    /**
     * 聊天
     */
    protected void openUserChat(final Activity activity, DynamicData data) {
        if (data != null) {
            // The chat opens with the post author's qid, image id and nickname; the reported event
            // name depends on isGenderMatched.
            ChatActivity.startChat(activity, null, data.qid, data.imageid, data.nickname);
            // 统计
            StatReporter.reportEventPair(activity, "Click", "name", UserAccountManager.getInstance().isGenderMatched() ? "roseclick10" : "roseclick105");

        } else {
            // Without data, a toast is shown and no chat screen opens.
            ToastUtils.showToast(activity, activity.getString(R.string.toast_userspace_activity_no_user_info));
        }
    }

    /**
     * 点赞动态
     */
    private void praiseDynamic(final Activity activity, final DynamicData data, final int position) {
        // 如果用户没登陆
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            // Logged-out users are sent to login before any like request is built.
            LoginActivity.startWithFrom(activity, 0);
            return;
        }

        if (activity == null || data == null) return;

        PraiseDynamicParam param = new PraiseDynamicParam();
        // The post to like is identified by data.id.
        param.diaryId = data.id;

        HttpResponseListener listener = new HttpResponseListener<>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {

                handleResult((CommonNoDataResult) obj);
            }

            @Override

            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
            }

            public void handleResult(CommonNoDataResult result) {
                if (result != null && result.dataJson != null) {
                    DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());
                    // With no adapter the row data is not updated, but the success toast still
                    // shows.
                    if (adapter != null) {
                        List<DynamicData> list = ((DynamicAdapter) adapter).getData();
                        // Reads the list entry at the bind-time position, shadowing the outer data
                        // parameter.
                        DynamicData data = list.get(position);
                        // 已经喜欢
                        data.isLike = true;
                        // The stored count goes up locally, for example 41 becomes 42, and
                        // updateLike then refreshes that row with the new count.
                        data.likeCount++;
                        ((DynamicAdapter) adapter).setData(list);
                        // 刷新点赞状态
                        ((DynamicAdapter) adapter).updateLike(position, true, data.likeCount);
                    }
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), activity.getString(R.string.dynamic_praise_dynamic_success));
                }
            }
        });

        // The request is sent here; the statistics below run immediately after sending, not after
        // success.
        DynamicApi.praiseDynamic(listener, activity, param);

        // 统计
        if (activity instanceof UserSpaceActivity) {
            // The event is reported only when the host screen is UserSpaceActivity.
            StatReporter.reportEventPair(activity, "Click", "name", UserAccountManager.getInstance().isGenderMatched() ? "roseclick9" : "roseclick104");
        }
    }

    /*
     * 举报
     */
    public void showReportDialog(final Context context, View anchorView, final DynamicData data) {
        // If any argument is null, the method returns without showing a popup.
        if (context == null || anchorView == null || data == null) return;
        final ReportPopupWindow reportPopupWindow = new ReportPopupWindow(context);
        reportPopupWindow.setListener(new ReportPopupWindow.ContentClickListener() {
            @Override
            public void onContentClick() {
                // Tapping the popup content opens the report screen for the author's qid with 0,
                // then closes the popup.
                UserReportActivity.start(context, data.qid, 0);
                reportPopupWindow.dismiss();

            }
        });
        // The popup is anchored to the given view, which bind passes as moreLayout.
        reportPopupWindow.showAtView(anchorView);
    }
}
