/*
 * Hosts the recommended-friends list in a one-tab ViewPager, plus a pop-up menu that opens photo
 * or voice publishing. The static start helpers put extras in an Intent; loadIntentExtras reads
 * them into fields before setupViewPager builds the list fragment from them. onNewIntent later
 * replaces those fields and pushes them into the same fragment. The toolbar subtitle opens the
 * menu, and the close button, the mask or a successful publish choice hides it through
 * animateOptions. Results returned with REQUEST_CODE update one item's follow state in the list
 * fragment.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.ui.fragment.RecommendFriendAvatarFragment;
import com.zaldeto.reader.me.ui.fragment.RecommendFriendListFragment;

import java.util.ArrayList;

/**
 * 推荐好友列表页
 */
public class RecommendFriendListActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    /**
     * Log tag for this screen.
     */
    public static final String TAG = "RecommendFriendListActivity";
    /**
     * Request code that onActivityResult checks before it forwards a follow update to the list
     * fragment.
     */
    public static final int REQUEST_CODE = 200;
    /**
     * Sent as the "flag" extra to the publish screens opened from the menu.
     */
    public static final String FLAG_CLASS_NAME = "RecommendFriendListActivity";

    /**
     * Tab strip linked to the ViewPager; it is released in onDestroy.
     */
    private TabIndicator tabIndicator;//指示器
    private ViewPager viewPager;//数据list
    private TabPagerAdapter pagerAdapter;
    private ArrayList<TabIndicator.TabTitle> tabItems;
    private RecommendFriendAvatarFragment recommendFragment;
    private RecommendFriendListFragment friendListFragment;
    /**
     * The next four fields are filled from Intent extras and passed to the list fragment; any
     * extra that is absent leaves its field null.
     */
    private DynamicData dynamicData;
    private String flag;
    private String dynamicId;
    private String qid;
    /**
     * The four views below belong to the publish menu and are all wired to this activity's
     * onClick.
     */
    private ImageView releaseCloseView;
    private RelativeLayout optionsLayout;
    private ImageView maskView;
    private LinearLayout publishPhotoLayout;
    private LinearLayout publishVoiceLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for REQUEST_CODE that carry data, and only after setupViewPager has
        // created the list fragment.
        if (REQUEST_CODE == requestCode && data != null && friendListFragment != null) {
            // If the returned Intent has no "position" extra, item 0 is updated.
            int position = data.getIntExtra("position", 0);
            DynamicData dd = data.getParcelableExtra("dynamicData");
            friendListFragment.updateItemFollow(position, dd);
        }
    }

    /**
     * Sets only "flag" and "dynamicData", so dynamicId and qid read as null in loadIntentExtras.
     */
    public static void startWithDynamicData(Context context, String flag, DynamicData dd) {
        if (context != null) {
            Intent intent = new Intent(context, RecommendFriendListActivity.class);
            intent.putExtra("flag", flag);
            intent.putExtra("dynamicData", dd);
            context.startActivity(intent);
        }
    }

    /**
     * Sets only "dynamicId" and "qid", so flag and dynamicData read as null.
     */
    public static void startWithDynamicId(Context context, String dynamicId, String qid) {
        if (context != null) {
            Intent intent = new Intent(context, RecommendFriendListActivity.class);
            intent.putExtra("dynamicId", dynamicId);
            intent.putExtra("qid", qid);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the screen with no extras, so all four extra-backed fields stay null.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, RecommendFriendListActivity.class));
        }
    }

    /**
     * The caller chooses the request code, and the result goes back to that caller.
     */
    public static void startForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent i = new Intent(activity, RecommendFriendListActivity.class);
            activity.startActivityForResult(i, requestCode);
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommend_friend_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面基本数据初始化
        if (UserAccountManager.getInstance().isGenderMatched()) {
            setTitle(getString(R.string.recommend_friend_list_tool_bar_title_female));
        } else {
            setTitle(getString(R.string.recommend_friend_list_tool_bar_title_male));
        }
        // Shows the release icon beside the subtitle; tapping the subtitle opens the publish menu
        // (see initData).
        setSubTitleIcon(R.mipmap.mine_space_release2);
    }

    @Override
    public void initViews() {
        tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        releaseCloseView = (ImageView) findViewById(R.id.iv_release_close);
        optionsLayout = (RelativeLayout) findViewById(R.id.rl_dynamic_options);
        maskView = (ImageView) findViewById(R.id.iv_mask);
        publishPhotoLayout = (LinearLayout) findViewById(R.id.ll_publish_photo);
        publishVoiceLayout = (LinearLayout) findViewById(R.id.ll_publish_voice);

        releaseCloseView.setOnClickListener(this);
        maskView.setOnClickListener(this);
        publishPhotoLayout.setOnClickListener(this);
        publishVoiceLayout.setOnClickListener(this);
        // loadIntentExtras must run before setupViewPager, because the list fragment is created
        // from the fields it fills.
        loadIntentExtras();
        setupViewPager();
    }

    /**
     * 设置标题图标
     *
     * @param resId
     */
    @Override
    public void setSubTitleIcon(int resId) {
        // Ignores non-positive resource ids, so nothing is drawn for 0.
        if (resId > 0) {
            Drawable collectionDrawable = ContextCompat.getDrawable(this, resId);
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
            // its minimum size; without them it would not appear.
            collectionDrawable.setBounds(0, 0, collectionDrawable.getMinimumWidth(),
                    collectionDrawable.getMinimumHeight());
            getSubTitleView().setCompoundDrawables(null, null, collectionDrawable, null);
            // The 3 dp gap is converted to pixels for this screen's density.
            getSubTitleView().setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 3));
        }
    }

    @Override
    public void initData() {
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu and the mask together, each with its own in-animation.
                animateOptions(View.VISIBLE,
                        AnimationUtils.loadAnimation(RecommendFriendListActivity.this, R.anim.dd_menu_in),
                        AnimationUtils.loadAnimation(RecommendFriendListActivity.this, R.anim.dd_mask_in));
                // Records the subtitle tap as a statistics event.
                StatReporter.reportEventPair(RecommendFriendListActivity.this, "Click", "name", "roseclick3");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every field is overwritten, so an extra missing from the new Intent clears the value the
        // old Intent set.
        if (intent != null) {
            flag = intent.getStringExtra("flag");
            dynamicId = intent.getStringExtra("dynamicId");
            qid = intent.getStringExtra("qid");
            dynamicData = intent.getParcelableExtra("dynamicData");
        }
        // Relies on friendListFragment, which setupViewPager created during initViews.
        friendListFragment.setDynamicData(dynamicData, dynamicId, qid);
        friendListFragment.prependInitialData();
    }

    /**
     * 拿到intent加载数据
     */
    public void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getStringExtra("flag");
            dynamicId = intent.getStringExtra("dynamicId");
            qid = intent.getStringExtra("qid");
            dynamicData = intent.getParcelableExtra("dynamicData");
        }
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.recommend_friend_list_title));
        // Builds the tab titles once; if tabItems already exists, the indicator keeps its earlier
        // titles.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
            if (titles != null && titles.size() > 0) {
                for (int i = 0; i < titles.size(); i++) {
                    // One TabTitle per title string, each with 0 as its second value; the single
                    // title gives a single tab.
                    TabIndicator.TabTitle tabTitle = new TabIndicator.TabTitle(titles.get(i), 0);
                    tabItems.add(tabTitle);
                }
            }
            tabIndicator.setTitle(tabItems);
        }

        // Only this fragment goes into the pager; the avatar fragment is created but not added.
        friendListFragment = RecommendFriendListFragment.newInstance(dynamicData, dynamicId, qid);
        recommendFragment = RecommendFriendAvatarFragment.newInstance();
        fragments.add(friendListFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The listener field is initialised when the activity object is built, so it already
        // exists at this point.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    /**
     * Forwards every pager callback unchanged to the tab indicator so its highlight follows
     * swipes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view and adapter references after the base class has been torn down.
        tabIndicator = null;
        viewPager = null;
        pagerAdapter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button and the mask both hide the menu.
            case R.id.iv_release_close:
                hideOptions();
                break;
            case R.id.iv_mask:
                hideOptions();
                break;
            case R.id.ll_publish_photo:
                // A logged-in user goes to the publish screen and the menu closes; otherwise the
                // login screen opens and the menu stays visible.
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    Intent photoDyIntent = new Intent(RecommendFriendListActivity.this, PublishDynamicActivity.class);
                    photoDyIntent.putExtra("flag", FLAG_CLASS_NAME);
                    startActivity(photoDyIntent);
                    hideOptions();
                } else {
                    LoginActivity.startWithFrom(this, 0);
                }
                break;
            // Same login rule as the photo option, but opens the voice publishing screen.
            case R.id.ll_publish_voice:
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    Intent voiceDyIntent = new Intent(RecommendFriendListActivity.this, PublishVoiceDynamicActivity.class);
                    voiceDyIntent.putExtra("flag", FLAG_CLASS_NAME);
                    startActivity(voiceDyIntent);
                    hideOptions();
                } else {
                    LoginActivity.startWithFrom(this, 0);
                }
                break;
        }
    }

    /**
     * 隐藏发布动态选项卡
     */
    public void hideOptions() {
        // Hides the menu and mask together, using the out-animations that mirror the in-animations
        // in initData.
        animateOptions(View.GONE, AnimationUtils.loadAnimation(this, R.anim.dd_menu_out),
                AnimationUtils.loadAnimation(this, R.anim.dd_mask_out));
    }

    /**
     * 动画展示选项
     *
     * @param visibility
     * @param menuAnimation
     * @param maskAnimation
     */
    private void animateOptions(int visibility, Animation menuAnimation, Animation maskAnimation) {
        // Menu and mask always share one visibility, so the mask never stays over the screen
        // without the menu.
        optionsLayout.setVisibility(visibility);
        maskView.setVisibility(visibility);
        optionsLayout.setAnimation(menuAnimation);
        maskView.setAnimation(maskAnimation);
    }
}
