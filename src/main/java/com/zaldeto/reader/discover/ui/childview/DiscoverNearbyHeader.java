/*
 * Shows a "nearby" header that leads to the recommended-friends screen and shows up to three round
 * avatars taken from a dynamic list. setDynamicList hands the list to an AvatarLoader. The loader
 * asks ImageLoader for one image at a time and goes to the next entry from each success or failure
 * callback. When it has three images, or runs out of entries, it rebuilds the avatar row. A tap on
 * the row or on an avatar goes through openRecommendFriends. That method sends the user to login,
 * to profile setup or to the friend list, and reports a click event that depends on showDynamicAt.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;

import java.util.ArrayList;

public class DiscoverNearbyHeader extends LinearLayout implements View.OnClickListener{
    private final Activity activity;
    private View contentView;
    /**
     * Decides which click event openRecommendFriends reports; set through setIsShowDynamicAt.
     */
    private boolean showDynamicAt = false;

    public DiscoverNearbyHeader(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = View.inflate(getContext(), R.layout.layout_discover_nearby_header,this);
        contentView.findViewById(R.id.rl_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                // An empty dynamic id opens the plain friend list instead of one focused on a
                // dynamic.
                openRecommendFriends("");
                break;
        }
    }

    public void setDynamicList(ArrayList<DynamicData> list) {
        // A null or empty list leaves whatever avatars are already shown. Each other call starts
        // its own loader. Every loader rebuilds the same ll_nearby_avatar row when it finishes, so
        // the loader that finishes last decides what is shown.
        if (list == null || list.isEmpty()) return;
        new AvatarLoader(list).start();
    }

    public void setIsShowDynamicAt(boolean isShowDynamicAt) {
        this.showDynamicAt = isShowDynamicAt;
    }

    /**
     * 头像加载
     */
    private class AvatarLoader {
        /**
         * Copy of the caller's list; loadNext takes entries from its front, so the caller's list
         * is left as it was.
         */
        private ArrayList<DynamicData> pendingData = new ArrayList<>();
        private int totalCount;
        /**
         * loadedAvatars and loadedIds grow together on each success, so index i in one matches
         * index i in the other. updateAvatarLayout relies on this to give each avatar its own
         * dynamic id.
         */
        private ArrayList<GlideDrawable> loadedAvatars;
        private ArrayList<String> loadedIds = new ArrayList<>();

        public AvatarLoader(ArrayList<DynamicData> list) {
            for (int i = 0; list != null && i < list.size(); i++) {
                pendingData.add(list.get(i));
            }
            totalCount = pendingData.size();
        }

        /**
         * Clears any earlier images and starts the chain. Only one loadNext request is in flight
         * at a time, and the next one starts from its callback.
         */
        public void start() {
            if (pendingData != null && !pendingData.isEmpty()) {
                if (loadedAvatars == null) {
                    loadedAvatars = new ArrayList<>();
                } else {
                    loadedAvatars.clear();
                }
                loadNext();
            }
        }

        private void loadNext() {
            // Needs at least one pending entry. start checks this, and both callbacks check
            // pendingData before calling again.
            final DynamicData dynamicData = pendingData.remove(0);
            if (loadedAvatars.size() < 3) {
                // The application context is used, not the activity. A failed load shows the boy
                // or girl default avatar according to sex, but that drawable is not added to
                // loadedAvatars.
                ImageLoader.getInstance().loadCircleImageToTarget(ZaldeToApplication.getInstance(), new ImageRequest.Builder()
                        .setSource(dynamicData.imageid)
                        .setPlaceholder(R.color.gray_F0F0F0)
                        .setErrorResId(dynamicData.sex == UserInfor.SEX_MALE ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                        .build(), new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        // Keeps an image only while fewer than three are stored, then either
                        // fetches the next entry or lays out the row. Example with five entries
                        // where the second fails: entry 1 gives one image, entry 2 is skipped,
                        // entries 3 and 4 give two and three, and the row shows 1, 3 and 4. Entry
                        // 5 is never requested.
                        if (loadedAvatars.size() < 3) {
                            loadedAvatars.add(resource);
                            loadedIds.add(dynamicData.id);
                            if (loadedAvatars.size() < 3) {
                                if (!pendingData.isEmpty()) {
                                    loadNext();
                                } else {
                                    updateAvatarLayout();
                                }
                            } else {
                                updateAvatarLayout();
                            }
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (loadedAvatars.size() < 3) {
                            if (!pendingData.isEmpty()) {
                                loadNext();
                            } else {
                                updateAvatarLayout();
                            }
                        } else {
                            updateAvatarLayout();
                        }
                    }

                    // Rebuilds the row from scratch each time, so avatars from an earlier list
                    // never remain next to new ones.
                    private void updateAvatarLayout() {
                        LinearLayout avatarLayout = (LinearLayout) contentView.findViewById(R.id.ll_nearby_avatar);
                        avatarLayout.removeAllViews();
                        int width = getResources().getDimensionPixelSize(R.dimen.dp_42);
                        int leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);
                        // Never more than three, even though the success path already stops at
                        // three.
                        int n = Math.min(3, loadedAvatars.size());
                        for (int i = 0; i <= n - 1; i++) {
                            CircleImageView circleImageView = new CircleImageView(getContext());
                            LayoutParams lp = new LayoutParams(width, width);
                            // Only the first avatar has no left margin, so the dp_5 gap appears
                            // between avatars and not before the first.
                            if (i == 0) {
                                lp.setMargins(0, 0, 0, 0);
                            } else {
                                lp.setMargins(leftMargin, 0, 0, 0);
                            }
                            circleImageView.setLayoutParams(lp);
                            circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            circleImageView.setImageDrawable(loadedAvatars.get(i));
                            // Copied into a final local so that each click listener keeps the id
                            // of its own avatar.
                            final String avatarDynamicId = loadedIds.get(i);
                            circleImageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openRecommendFriends(avatarDynamicId);
                                }
                            });
                            if (avatarLayout.getChildCount() < 3) {
                                avatarLayout.addView(circleImageView);
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * The checks run in order: a logged-out user goes to login, a logged-in user without sex set
     * goes to ImproveInfoActivity, and only then does the friend list open. Only that last branch
     * reports a statistics event.
     */
    private void openRecommendFriends(String dynamicid){
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFlagAndFrom(activity, "", 3);
        } else if (!UserAccountManager.getInstance().isSexSet()) {
            //初始化个人信息
            ImproveInfoActivity.start(activity, "");
        } else {
            if(TextUtils.isEmpty(dynamicid)){
                RecommendFriendListActivity.start(activity);
            }else{
                RecommendFriendListActivity.startWithDynamicId(activity, dynamicid, "");
            }
            // showDynamicAt wins over the gender check, so the "roseclick" names are only reported
            // when it is false.
            if (showDynamicAt) {
                StatReporter.reportEventPair(activity, "Click", "name", "dynamicAt5");
            } else {
                if (UserAccountManager.getInstance().isGenderMatched()) {
                    StatReporter.reportEventPair(activity, "Click", "name", "roseclick13");
                } else {
                    StatReporter.reportEventPair(activity, "Click", "name", "roseclick14");
                }
            }
        }
    }
}
