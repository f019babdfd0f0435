/*
 * Binds the shared parts of a feed post: avatar, nickname, relative publish time, like button and
 * count, text content, a mention hint and a strip of liker avatars. It also handles the like,
 * delete and report actions. bind attaches click listeners that lead to praiseDynamic,
 * showMorePopup and deleteDynamic, and each network callback updates the adapter's list in place
 * on success or shows a toast on failure. Much of the behaviour depends on the adapter's display
 * mode, so the adapter passed to setAdapter is cast to DynamicAdapter throughout. The three view
 * fields are reassigned on every bind, and bindPraiseUsers draws into whichever holder they point
 * at.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.PostViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserData;
import com.zaldeto.reader.me.mapping.social.DeleteDynamicParam;
import com.zaldeto.reader.me.mapping.social.PraiseDynamicParam;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.cachedb.DynamicDAO;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.PersonalPraiseListActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.me.ui.childview.ReportPopupWindow;
import com.zaldeto.reader.message.ui.activity.UserReportActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicNormalItem extends BaseDynamicItem {

    /**
     * Assigned in bind from the holder being bound. bindPraiseUsers reads these fields, including
     * when it runs after a successful like.
     */
    private LinearLayout likeContainer;
    private TextView praiseCountView;
    private RelativeLayout praiseLayout;

    public BaseDynamicNormalItem(int type) {
        super(type);
    }

    @Override
    public void bind(final Activity mActivity, BaseViewHolder baseViewHolder, final DynamicData dd, final int position) {
        super.bind(mActivity, baseViewHolder, dd, position);
        // Returns before touching any view when an argument is null. The holder is then cast to
        // PostViewHolder, so subclasses must create that holder type.
        if (mActivity == null || baseViewHolder == null || dd == null) {
            return;
        }
        PostViewHolder postViewHolder = (PostViewHolder) baseViewHolder;

        final CircleImageView avatar = postViewHolder.getAvatar(); // 头像
        TextView nicknameView = postViewHolder.getNickname(); // 用户昵称
        TextView publishTimeView = postViewHolder.getPublishTime(); // 发布时间
        final LinearLayout likeContainerLayout = postViewHolder.getLikeContainer(); // 点赞容器
        final ImageView likeIconView = postViewHolder.getLikeIcon(); // 点赞图标
        final TextView likeCountView = postViewHolder.getLikeCount(); // 点赞数
        final RelativeLayout moreLayoutView = postViewHolder.getMoreLayout(); // 更多按钮
        final EmojiTextView contentView = postViewHolder.getContent(); // 内容
        final TextView atNicknameView = postViewHolder.getAtNickname(); // @用户提示
        // These three fields must be assigned before the bindPraiseUsers call below, which reads
        // them.
        praiseCountView = postViewHolder.getAllLikeCount(); // 点赞用户总数
        likeContainer = postViewHolder.getAvatarContainer(); // 点赞用户头像容器
        praiseLayout = postViewHolder.getLikeMoreLayout(); // 整个点赞用户外层容器

        // 点赞用户区域
        bindPraiseUsers(mActivity, dd);

        // 头像，通过AvatarUtils加载
        AvatarUtils.loadAvatarWithSex(mActivity, avatar, dd.imageid, dd.sex);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must be a DynamicAdapter. Tapping the avatar opens the user space
                // only when the display mode is 3.
                if (((DynamicAdapter) adapter).getDisplayMode() == DynamicAdapter.DynamicType.TYPE_THREE) {
                    String qid = dd.qid;
                    UserSpaceActivity.start(mActivity, qid);
                }
            }
        });
        // 用户昵称
        String nickname = TextUtils.isEmpty(dd.nickname) ? "" : dd.nickname;
        nicknameView.setText(nickname);
        // 发布时间
        if (dd.createTime == 0L) {
            publishTimeView.setVisibility(View.GONE);
        } else {
            publishTimeView.setVisibility(View.VISIBLE);
            publishTimeView.setText(TimeUtils.formatRelativeTime(mActivity, dd.createTime * 1000L));
        }

        // 点赞图标
        if (dd.isLike) {
            likeIconView.setImageResource(R.mipmap.global_unlike);
            likeContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(mActivity, mActivity.getString(R.string.dynamic_praise_already_text));
                }
            });
        } else {
            likeIconView.setImageResource(R.mipmap.global_like);
            likeContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseDynamic(mActivity, dd, position);
                }
            });
        }
        // 点赞数目
        likeCountView.setText(String.valueOf(dd.likeCount));
        // 更多
        moreLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(mActivity, moreLayoutView, dd);
            }
        });

        // 内容
        if (TextUtils.isEmpty(dd.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setEmojiText(dd.content);
        }

        // @用户提示
        if (atNicknameView != null) {
            atNicknameView.setVisibility(View.GONE);
            String currentNickname = findCurrentUserNickname(dd.remindUsers);
            if (!TextUtils.isEmpty(currentNickname)) {
                atNicknameView.setVisibility(View.VISIBLE);
                atNicknameView.setText("@" + currentNickname);
            }
        }
    }

    /**
     * 点赞
     */
    private void praiseDynamic(final Activity mActivity, final DynamicData postData, final int position) {
        // Logged-out users are sent to the login screen and no request is made.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFrom(mActivity, 0); // 跳转登录页
        } else {
            if (mActivity == null || postData == null) {
                return;
            }

            PraiseDynamicParam requestParam = new PraiseDynamicParam();
            requestParam.diaryId = postData.id;

            DynamicApi.praiseDynamic(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object result) {
                    // The listener delivers an Object, cast here. Success is acted on only while
                    // the activity is alive and the result carries dataJson.
                    handleSuccess((CommonNoDataResult) result);
                }

                public void handleSuccess(CommonNoDataResult result) {
                    if (!ActivityUtils.isActivityFinished(mActivity) && result != null && result.dataJson != null) {
                        DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());
                        if (adapter != null) {
                            List<DynamicData> dynamicList = ((DynamicAdapter) adapter).getData();
                            // position is the value captured when bind ran and indexes the
                            // adapter's current list. That entry is marked liked and its count
                            // raised by one, e.g. 4 becomes 5, before the list is handed back and
                            // the adapter refreshes the like at that position.
                            DynamicData data = dynamicList.get(position);
                            data.isLike = true; // 设置为已点赞
                            data.likeCount = data.likeCount + 1;
                            ((DynamicAdapter) adapter).setData(dynamicList); // adapter设置数据

                            ((DynamicAdapter) adapter).updateLike(position, true, data.likeCount);
                        }
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), mActivity.getString(R.string.dynamic_praise_dynamic_success));
                        // Redraws the liker strip for postData, using the view fields from the
                        // most recent bind.
                        bindPraiseUsers(mActivity, postData);
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    // A failure is shown only while the activity is alive, and the feed entry is
                    // left unchanged.
                    if (!ActivityUtils.isActivityFinished(mActivity)) {
                        DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                    }
                }
            }), mActivity, requestParam);

            // 点赞页面上报
            if (mActivity instanceof UserSpaceActivity) {
                StatReporter.reportEventPair(mActivity, "Click", "name",
                        UserAccountManager.getInstance().isGenderMatched() ? "roseclick9" : "roseclick104");
            }
        }
    }

    /**
     * 点击更多按钮显示删除或举报
     */
    public void showMorePopup(final Activity mActivity, final View moreLayoutView,
                              final DynamicData dd) {
        if (mActivity == null || moreLayoutView == null || dd == null) {
            return;
        }

        // Display mode TYPE_ONE offers delete. Every other mode offers report.
        if (((DynamicAdapter) adapter).getDisplayMode() == DynamicAdapter.DynamicType.TYPE_ONE) {
            final ReportPopupWindow popupWindow = new ReportPopupWindow(mActivity);
            popupWindow.setIconResource(R.mipmap.pop_menu_delete);
            popupWindow.setReportText(mActivity.getString(R.string.dynamic_delete_text));
            popupWindow.setListener(new ReportPopupWindow.ContentClickListener() {
                @Override
                public void onContentClick() {
                    // 删除动态
                    deleteDynamic(mActivity, dd);
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtView(moreLayoutView);
        } else {
            final ReportPopupWindow popupWindow = new ReportPopupWindow(mActivity);
            popupWindow.setListener(new ReportPopupWindow.ContentClickListener() {
                @Override
                public void onContentClick() {
                    // 举报
                    UserReportActivity.start(mActivity, dd.id, 1);
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtView(moreLayoutView);
        }
    }

    /**
     * 删除指定动态
     */
    public void deleteDynamic(final Activity mActivity, final DynamicData pd) {
        if (mActivity == null || pd == null) {
            return;
        }

        // 创建加载进度框
        final Dialog dialog = LoadingDialogUtils.createCancelableLoadingDialog(mActivity);
        dialog.show();

        DeleteDynamicParam requestParam = new DeleteDynamicParam();
        requestParam.diaryId = pd.id;

        DynamicApi.deleteDynamic(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((CommonNoDataResult) result);
            }

            public void handleSuccess(CommonNoDataResult result) {
                if (!ActivityUtils.isActivityFinished(mActivity) && result != null && result.dataJson != null) {
                    DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());

                    LoadingDialogUtils.dismissDialog(dialog);

                    // 删除成功后发送广播
                    Intent intent = new Intent("ACTION_DELETE_DYNAMIC");
                    mActivity.sendBroadcast(intent);

                    if (adapter != null) {
                        List<DynamicData> dynamicList = ((DynamicAdapter) adapter).getData();
                        // List.remove uses equals, so an entry is removed only if the adapter's
                        // list holds one equal to pd. A full notifyDataSetChanged follows because
                        // positions after it shift.
                        dynamicList.remove(pd);
                        ((DynamicAdapter) adapter).setData(dynamicList);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), mActivity.getString(R.string.dynamic_delete_dynamic_success));

                    // 删除数据库
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            DynamicDAO dao = new DynamicDAO(mActivity);
                            dao.deleteByDid(pd.id);
                        }
                    });
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (!ActivityUtils.isActivityFinished(mActivity)) {
                    DebugLog.info("BaseDynamicNormalItem", "result: " + result.toString());
                    LoadingDialogUtils.dismissDialog(dialog);
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                }
            }
        }), mActivity, requestParam);
    }


    /**
     * 根据点赞用户个数设置点赞用户
     */
    public void bindPraiseUsers(final Context context, final DynamicData data) {
        // The praise area appears only for display mode 1 and at least one like. Otherwise it is
        // hidden.
        if (adapter != null && ((DynamicAdapter) adapter).getDisplayMode() == DynamicAdapter.DynamicType.TYPE_ONE
                && data.likeCount > 0) {
            // 已有点赞用户先清空
            likeContainer.removeAllViews();
            // The container was cleared first because the layout may belong to a reused holder
            // that still shows another post's avatars.
            praiseLayout.setVisibility(View.VISIBLE);

            // 点赞数目
            String countStr = String.valueOf(data.likeCount);
            // The like count fills the placeholder in personal_space_praise_count, e.g. likeCount
            // 12 supplies "12".
            praiseCountView.setText(String.format(context.getString(R.string.personal_space_praise_count), countStr));

            // 跳转全部点赞用户列表页面
            praiseLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP opens the list. Returning true consumes every touch event on
                    // this layout, so it receives the whole gesture.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(context, PersonalPraiseListActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole post goes in a Bundle as a Parcelable under "data", and that
                        // Bundle is stored under the extra key "data"; the receiving screen must
                        // unwrap it in the same two steps.
                        bundle.putParcelable("data", data);
                        intent.putExtra("data", bundle);
                        context.startActivity(intent);

                        // 点赞数/点赞用户列表头像页面上报
                        StatReporter.reportEventPair(context, "Click", "name", "personalSpace1");
                    }
                    return true;
                }
            });

            // 最多显示7个点赞用户头像
            ArrayList<PraiseUserData> list = data.likeUserList;
            if (list != null) {
                // Adds min(7, list size) avatars: with 3 likers i runs from 0 to 2, and with 10 it
                // stops after 7. Each is loaded with the post's sex value, not the liker's.
                for (int i = 0; i < 7 && list.size() >= (i + 1); i++) {
                    CircleImageView circleImg = new CircleImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dp_22), (int) context
                            .getResources().getDimension(R.dimen.dp_22)); // 头像宽高
                    params.leftMargin = (int) context.getResources().getDimension(R.dimen.dp_8); // 头像左边距8dp
                    AvatarUtils.loadAvatarWithSex(context, circleImg,
                            list.get(i).imageid, data.sex);
                    likeContainer.addView(circleImg, params);
                }
            }
        } else {
            // Hidden when no adapter is set, in any display mode other than TYPE_ONE, or when
            // likeCount is zero or less.
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redeclared abstract, so each concrete post item must still supply its own holder, which bind
     * casts to PostViewHolder.
     */
    @Override
    public abstract BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);
}
