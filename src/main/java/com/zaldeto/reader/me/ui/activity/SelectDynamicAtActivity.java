/*
 * Lets the user pick which friends to mention when posting, from sections handed in by the caller.
 * Each section shows its title and at most three users. Tapping an avatar flips that user's
 * isSelected flag in place on the received objects, and the select-all icon and the count are
 * recomputed with DynamicAtUtils against totalUserCount. Select-all flips every flag and rebuilds
 * the whole list, so each cell redraws from its flag. Finish returns the same list, flags
 * included, to the caller, while leaving with back returns no result data.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.helper.SpaceNavigator;
import com.zaldeto.reader.me.mapping.social.GetDynamicAt;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtList;
import com.zaldeto.reader.me.ui.childview.SelectDynamicAtDialog;

import java.util.ArrayList;

/**
 * 发布动态时选择要@的朋友
 */
public class SelectDynamicAtActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private LinearLayout userListContainer = null; //朋友列表容器布局
    private LinearLayout selectAllLayout = null; //全选布局
    private ImageView selectAllIcon = null; //全选图标
    private TextView selectedCountView = null; //已选中数量
    private TextView finishView = null; //完成

    /**
     * The list received from the intent. Selections are written into its user objects, and the
     * same list is sent back on finish.
     */
    private ArrayList<GetDynamicAtList> dynamicAtList = null;
    /**
     * Counts every user in every section, including any past the third, which are never shown.
     */
    private int totalUserCount = 0; //列表中用户的总数量

    public static final String EXTRA_DYNAMIC_AT_LIST = "GetDynamicAtList";

    /**
     * 启动选择@好友的页面
     *
     * @param activity    Activity实例
     * @param requestCode 请求码
     * @param list        朋友列表的数据
     */
    public static void start(Activity activity, int requestCode, ArrayList<GetDynamicAtList> list) {
        // A null activity starts nothing.
        if (activity != null) {
            Intent intent = new Intent(activity, SelectDynamicAtActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(EXTRA_DYNAMIC_AT_LIST, list);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls after super.onCreate use userListContainer and selectAllIcon, so initViews
        // must have run by then.
        super.onCreate(savedInstanceState);
        this.setTitleText(this.getString(R.string.tv_select_dynamic_at_activity_title));
        //统计列表中朋友的总数量
        this.countAllUsers();

        this.showGuide(); //显示新手引导对话框

        // The build below is the same sequence that onClick repeats after select-all.
        userListContainer.removeAllViews();
        this.addPromptView(); //加入提示条目
        this.addUserViews();  //加入用户列表
        this.updateSelectAllIcon();
        this.updateCountText();
    }

    /**
     * 统计列表中用户总数量
     */
    private void countAllUsers() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                dynamicAtList = bundle.getParcelableArrayList(EXTRA_DYNAMIC_AT_LIST);
                // Sums the section sizes and skips sections whose user list is null: sections of
                // 2, null and 5 users give 7. totalUserCount is never reset, so this must run only
                // once per activity.
                if (dynamicAtList != null && dynamicAtList.size() > 0) {
                    for (GetDynamicAtList dynamicAtItem : dynamicAtList) {
                        if (dynamicAtItem.user != null) {
                            totalUserCount += dynamicAtItem.user.size();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        userListContainer = (LinearLayout) this.findViewById(R.id.ll_at_user_info);
        selectAllLayout = (LinearLayout) this.findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) this.findViewById(R.id.iv_select_all);
        selectedCountView = (TextView) this.findViewById(R.id.tv_selected_count);
        finishView = (TextView) this.findViewById(R.id.tv_finish);
    }

    @Override
    public void initData() {
        selectAllLayout.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_dynamic_at;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_select_all) {
            this.toggleSelectAll();
            userListContainer.removeAllViews();
            this.addPromptView(); //加入提示条目
            this.addUserViews();  //加入用户列表
            this.updateSelectAllIcon();
            this.updateCountText();
        } else if (id == R.id.tv_finish) {
            //将选择主动返回Activity
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Returns the received list, now carrying the isSelected flags the user changed, under
            // the same key that start used.
            bundle.putParcelableArrayList(EXTRA_DYNAMIC_AT_LIST, dynamicAtList);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without setResult, so the caller gets RESULT_CANCELED; the
        // event is reported afterwards.
        super.onBackPressed();
        //返回按钮
        StatReporter.reportEventPair(this, "Click", "name", "dynamicAt3");
    }

    /**
     * 显示选择@好友的新手引导
     */
    private void showGuide() {
        // The guide shows while this flag is true; OK clears it, so later visits skip the dialog.
        if (AppConfigStore.getInstance().isSelectDynamicAtDialogShown()) {
            final SelectDynamicAtDialog selectDynamicAtDialog = new SelectDynamicAtDialog(this);
            selectDynamicAtDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfigStore.getInstance().setSelectDynamicAtDialogShown(false);
                }
            });
            selectDynamicAtDialog.show();
        }
    }

    /**
     * 添加头部提示条目
     */
    private void addPromptView() {
        // The prompt row is added only while its flag is true. Closing it clears the flag and
        // removes the row, so rebuilds after select-all leave it out.
        if (AppConfigStore.getInstance().isSelectDynamicAtPromptShown()) {
            final View promptView = View.inflate(this, R.layout.item_select_dynamic_at_user_prompt, null);
            ImageView closeView = (ImageView) promptView.findViewById(R.id.iv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfigStore.getInstance().setSelectDynamicAtPromptShown(false);
                    userListContainer.removeView(promptView);
                }
            });
            userListContainer.addView(promptView);
        }
    }

    /**
     * 添加朋友列表到界面上
     */
    private void addUserViews() {
        // An empty or missing list leaves the container holding only the prompt, if there is one.
        if (dynamicAtList == null || dynamicAtList.size() == 0) {
            return;
        }
        //外层循环，分模块
        for (GetDynamicAtList dynamicAtItem : dynamicAtList) {
            //首先判断是否有朋友，当前模块没有朋友，不显示挑选布局
            if (dynamicAtItem.user == null || dynamicAtItem.user.size() <= 0) {
                continue;
            }
            View userView = View.inflate(this, R.layout.item_select_dynamic_at_user, null);
            TextView titleView = (TextView) userView.findViewById(R.id.tv_title);
            RelativeLayout userInfoLayout = (RelativeLayout) userView.findViewById(R.id.rl_user_info);
            titleView.setText(dynamicAtItem.title);
            //内部循环，模块内的用户列表，最多三个
            for (int i = 0; i < dynamicAtItem.user.size() && i < 3; i++) {
                //将列表条目中的Item重新定义一个，解决点击事件导致的变量不可用问题
                final GetDynamicAt user = dynamicAtItem.user.get(i);
                // The index picks the slot in the RelativeLayout: first on the left, second
                // centered, third on the right. The i < 3 bound means a fourth user is never
                // reached.
                View userInfoView = View.inflate(this, R.layout.item_select_dynamic_at_user_info, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (i == 1) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                userInfoView.setLayoutParams(layoutParams);
                RoundRectImageView avatarView = (RoundRectImageView) userInfoView.findViewById(R.id.iv_avatar);
                final ImageView selectIcon = (ImageView) userInfoView.findViewById(R.id.iv_select);
                final TextView nicknameView = (TextView) userInfoView.findViewById(R.id.tv_nickname);
                LinearLayout roseLayout = (LinearLayout) userInfoView.findViewById(R.id.ll_rose);
                TextView roseCountView = (TextView) userInfoView.findViewById(R.id.tv_rose_count);
                //加载头像数据
                final ImageRequest imageRequest = new ImageRequest.Builder()
                        .setSource(user.avatar)
                        .setPlaceholder(R.mipmap.global_head_boy)
                        .setErrorResId(R.mipmap.global_head_boy)
                        .setTarget(avatarView)
                        .build();
                ImageLoader.getInstance().loadImage(this, imageRequest);

                //头像大图点击，则选中
                avatarView.setOnClickListener(new View.OnClickListener() {
                    // Only this cell's icons are redrawn here, while the header figures are
                    // recomputed from the whole list.
                    @Override
                    public void onClick(View v) {
                        //修改选中状态
                        user.isSelected = !user.isSelected;
                        //强制设置选中的状态
                        selectIcon.setBackgroundResource(user.isSelected ? R.mipmap.global_checkbox_select : R.mipmap.global_check_box_black);
                        nicknameView.setCompoundDrawablesWithIntrinsicBounds(user.isSelected ? R.mipmap.expression_smile : R.mipmap.expression_cry, 0, 0, 0);
                        //特殊，统一设置更新全选选项状态
                        updateSelectAllIcon();
                        updateCountText();
                    }
                });

                // The first icons come from the current flag, so cells rebuilt after select-all
                // show the new state.
                selectIcon.setBackgroundResource(user.isSelected ? R.mipmap.global_checkbox_select : R.mipmap.global_check_box_black);
                nicknameView.setText(user.nickname);
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(user.isSelected ? R.mipmap.expression_smile : R.mipmap.expression_cry, 0, 0, 0);
                //添加昵称值跳转
                nicknameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the nickname opens the user's space by qid rather than toggling
                        // the selection.
                        SpaceNavigator.openUserSpace(SelectDynamicAtActivity.this, user.qid);
                    }
                });
                //玫瑰的数量，不是零，表示有玫瑰效果
                roseLayout.setVisibility(View.GONE); //默认不可见
                // For example, flower 3 shows the row with the text X3.
                if (user.flower > 0) {
                    roseLayout.setVisibility(View.VISIBLE);
                    roseCountView.setText("X" + user.flower);
                }

                userInfoLayout.addView(userInfoView);
            }

            userListContainer.addView(userView);
        }
    }

    /**
     * 更新导航栏 全选图标，根据选择结果设置全选状态
     */
    private void updateSelectAllIcon() {
        // All-selected means the selected count equals the total from countAllUsers, which
        // includes users not displayed.
        boolean isSelectAll = DynamicAtUtils.countSelected(dynamicAtList) == totalUserCount;
        selectAllIcon.setBackgroundResource(isSelectAll ? R.mipmap.global_checkbox_select : R.mipmap.global_checkbox_normal);
    }

    /**
     * 更新已经选择@的朋友数量
     */
    private void updateCountText() {
        // The count is turned into a String so that setText shows the number rather than looking
        // it up as a resource id.
        selectedCountView.setText(DynamicAtUtils.countSelected(dynamicAtList) + "");
    }

    /**
     * 点击全选按钮，作出状态处理
     */
    private void toggleSelectAll() {
        // If every user is selected this asks for none, otherwise for all: with 7 users, 5
        // selected asks for all, and 7 selected asks for none.
        boolean isSelectAll = DynamicAtUtils.countSelected(dynamicAtList) == totalUserCount;
        DynamicAtUtils.setAllSelected(dynamicAtList, !isSelectAll);
    }
}
