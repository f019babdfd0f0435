/*
 * Binds the parts every post row shares and handles the row's overflow menu and deletion. bindView
 * fills the avatar, nickname, relative time with zone name, like and comment counts, and title.
 * Taps on likes, comments and title go to OpenWebViewActivity.startBbs with the post url. The more
 * button calls showPostMenu, which checks the owning PostAdapter's display mode: TYPE_PRIMARY
 * offers delete, any other mode offers report. On success, deletePost broadcasts
 * ACTION_DELETE_POST, removes the post from the adapter's list and refreshes it.
 */
package com.zaldeto.reader.me.post.item;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.post.adapter.PostAdapter;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.adapter.post.holder.PostViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.post.DeletePostParam;
import com.zaldeto.reader.me.mapping.post.PersonPost;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.ui.childview.ReportPopupWindow;
import com.zaldeto.reader.message.ui.activity.UserReportActivity;

import java.util.List;

/**
 * 我的帖子都是可删除的
 */

public abstract class PostDeletableItem extends PostItem {
    public PostDeletableItem(int viewType) {
        super(viewType);
    }

    /**
     * Redeclared abstract, so each concrete post type must still supply its own layout and holder.
     */
    @Override
    public abstract BasePostViewHolder createViewHolder(
            LayoutInflater layoutInflater, ViewGroup parent);

    @Override
    public void bindView(final Activity activity, BasePostViewHolder itemViewHolder,
                         final PersonPost dataBean, int position) {
        super.bindView(activity, itemViewHolder, dataBean, position);
        if (activity == null || itemViewHolder == null || dataBean == null) {
            return;
        }

        // The cast requires every holder made by subclasses to be a PostViewHolder.
        PostViewHolder holder = (PostViewHolder) itemViewHolder;
        CircleImageView avatar = holder.getAvatar();
        TextView nickname = holder.getNickname();
        TextView publishTime = holder.getPublishTime();
        LinearLayout likeLayout = holder.getLikeLayout();
        TextView likeCount = holder.getLikeCount();
        TextView commentCount = holder.getCommentCount();
        EmojiTextView content = holder.getContent();
        LinearLayout commentLayout = holder.getCommentLayout();
        // Final because the more-button listener uses it as the popup's anchor view.
        final RelativeLayout moreLayout = holder.getMoreLayout();

        // 头像
        AvatarUtils.loadAvatarWithSex(activity, avatar, dataBean.imageid, 0);

        // 昵称
        nickname.setText(TextUtils.isEmpty(dataBean.nickname) ? "" : dataBean.nickname);

        // 时间
        if (dataBean.createTime == 0) {
            // A createTime of 0 counts as unknown and hides the whole line, zone name included.
            publishTime.setVisibility(View.GONE);
        } else {
            publishTime.setVisibility(View.VISIBLE);
            // createTime is in seconds and is turned into milliseconds. 1000L forces long
            // arithmetic, so a value such as 1,700,000,000 becomes 1,700,000,000,000 without int
            // overflow.
            String tempTime = TimeUtils.formatRelativeTime(activity, dataBean.createTime * 1000L);
            String fromStr = " 来自" + dataBean.zoneName;
            publishTime.setText(tempTime + fromStr);
        }

        // 点赞
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the like area opens the post's web page rather than liking in place; the
                // like, comment and title taps all make this same call.
                OpenWebViewActivity.startBbs(activity, dataBean.url, true);
            }
        });
        // The counts are shown as raw numbers, so 0 appears as "0" rather than being hidden.
        likeCount.setText(String.valueOf(dataBean.likeCount));

        // 评论
        commentCount.setText(String.valueOf(dataBean.commentCount));
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenWebViewActivity.startBbs(activity, dataBean.url, true);
            }
        });

        // 更多
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostMenu(activity, moreLayout, dataBean);
            }
        });

        // 标题
        if (!TextUtils.isEmpty(dataBean.title)) {
            content.setEmojiText(dataBean.title);
        } else {
            // Empty text is set on purpose so a recycled view does not keep the last post's title.
            content.setEmojiText("");
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenWebViewActivity.startBbs(activity, dataBean.url, true);
            }
        });
    }

    /**
     * 显示更多界面
     *
     * @param context
     * @param view
     */
    public void showPostMenu(final Context context, View view, final PersonPost data) {
        if (context == null || view == null || data == null) {
            return;
        }

        // The cast requires the adapter given through setAdapter to be a PostAdapter, and that
        // adapter must be set before the menu opens.
        if (((PostAdapter) adapter).getDisplayMode() == PostAdapter.ItemType.TYPE_PRIMARY) {
            // NOTE: 我的帖子都是可删除的
            final ReportPopupWindow popup = new ReportPopupWindow(context);
            // The delete branch changes the popup's icon and text; the report branch below keeps
            // the popup's defaults.
            popup.setIconResource(R.mipmap.pop_menu_delete);
            popup.setReportText(context.getString(R.string.post_delete_text));
            popup.setListener(new ReportPopupWindow.ContentClickListener() {
                @Override
                public void onContentClick() {
                    // The popup closes as soon as the request starts; the result arrives later
                    // through the callbacks.
                    deletePost(context, data); // 删除帖子
                    popup.dismiss();
                }
            });
            popup.showAtView(view);
        } else {
            final ReportPopupWindow popup = new ReportPopupWindow(context);
            popup.setListener(new ReportPopupWindow.ContentClickListener() {
                @Override
                public void onContentClick() {
                    // 举报帖子
                    UserReportActivity.start(context, data.id, 2);
                    popup.dismiss();
                }
            });
            popup.showAtView(view);
        }
    }

    /**
     * 删除帖子
     *
     * @param context
     * @param data
     */
    public void deletePost(final Context context, final PersonPost data) {
        if (context == null || data == null) {
            return;
        }

        // Both callbacks below capture this dialog and dismiss it when the server answers.
        final Dialog dialog = LoadingDialogUtils.createCancelableLoadingDialog(context);
        dialog.show();

        DeletePostParam deleteParam = new DeletePostParam();
        deleteParam.postId = data.id;

        SocialApi.deletePost(
                new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class,
                        new HttpResponseListener.ResponseCallback() {
                            @Override
                            public void onSuccessResponse(Object result) {
                                handleDeleteResult((CommonNoDataResult) result);
                            }

                            public void handleDeleteResult(CommonNoDataResult result) {
                                // A null result or null dataJson ends handling here, with no
                                // broadcast, list update or toast.
                                if (result == null || result.dataJson == null) {
                                    return;
                                }
                                DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());

                                // 取消Dialog
                                LoadingDialogUtils.dismissDialog(dialog);

                                // 删除帖子后发出广播
                                Intent intent = new Intent("ACTION_DELETE_POST");
                                // The broadcast carries no extras, so receivers only learn that
                                // some post was deleted.
                                context.sendBroadcast(intent);

                                // 更新列表
                                if (adapter != null) {
                                    // The post is removed by equality from the adapter's own list,
                                    // and the same list is handed back. If the post is already
                                    // gone, remove does nothing and the refresh still runs.
                                    List<PersonPost> oldData = ((PostAdapter) adapter).getPosts();
                                    oldData.remove(data);
                                    ((PostAdapter) adapter).setPosts(oldData);

                                    // The whole list is redrawn, since the removed position is not
                                    // tracked.
                                    adapter.notifyDataSetChanged();
                                }

                                // The toast uses the application instance; only its text is read
                                // from the passed context.
                                ToastUtils.showToast(ZaldeToApplication.getInstance(),
                                        context.getString(R.string.post_delete_post_success));
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                                // On failure the dialog closes and the server's reason is shown;
                                // the list is left unchanged.
                                DebugLog.info("BaseDynamicNormalItem", "result: " + failedResult.toString());
                                LoadingDialogUtils.dismissDialog(dialog);
                                ToastUtils.showToast(ZaldeToApplication.getInstance(), failedResult.getReason());
                            }
                        }), context, deleteParam);
    }

}
