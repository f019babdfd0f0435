/*
 * Full-screen pager of pictures, one BigPicFragment per URL passed in the intent that start
 * builds. In modify mode a header and a footer with a select checkbox appear and the dot row is
 * hidden; in browse mode only the dots appear. Unchecking a picture sets its slot in the static
 * deleteFlags array, and onDestroy broadcasts the indexes of all marked pictures as a "delete_pic"
 * intent under "data". currentIndex, kept up to date by the page listener, tells the checkbox
 * handler which fragment and which flag to change.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.me.ui.fragment.BigPicFragment;
import com.zaldeto.reader.me.ui.childview.LinearDotView;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class BrowseBigPicActivity extends BaseFragmentActivity {
    public static final String EXTRA_CURRENT_PIC_INDEX = "current_pic_index";
    /**
     * Key for the URL list in the intent, and also the bundle key for each fragment's single URL.
     */
    public static final String EXTRA_PIC_URLS = "pic_urls";
    public static final String EXTRA_IS_MODIFY = "isModify";

    private ImageButton returnButton;
    private ViewPager viewPager;
    private ImageView selectView;
    private TextView indicatorView;
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private LinearDotView dotView;

    private Activity activity;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> picUrls;
    /**
     * Index of the page on screen, set only in onPageSelected; it starts at 0.
     */
    private int currentIndex;
    private int initialIndex = 0;

    /**
     * Static, so it outlives this activity instance, and initPager replaces it whenever it builds
     * a pager. It has one slot per picture: 1 means marked for deletion and 0 means kept.
     */
    public static int[] deleteFlags;

    /**
     * @param isModify : true -> can be selected( 可编辑选择), else -> directly browse image
     */
    public static void start(Activity context, int pos, ArrayList<String> data, boolean  isModify) {
        Intent intent = new Intent(context, BrowseBigPicActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_CURRENT_PIC_INDEX, pos);
        intent.putExtra(EXTRA_PIC_URLS, data);
        intent.putExtra(EXTRA_IS_MODIFY, isModify);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.anim_for_open_big_pic, R.anim.empty_anim);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browse_big_pic;
    }

    @Override
    protected boolean useStatusBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so these calls come before
        // super.onCreate, and the findViewById calls below rely on super.onCreate having set the
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        activity = this;
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        viewPager = (ViewPager) findViewById(R.id.vp_pic);
        selectView = (ImageView) findViewById(R.id.iv_select);
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        footerLayout = (RelativeLayout) findViewById(R.id.rl_footer);
        dotView = (LinearDotView) findViewById(R.id.ll_dot_layout);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initPager();
    }

    /**
     * Reads the start index and mode from the intent, sets the header, footer and dots for that
     * mode, and then builds the pager if any URLs were passed.
     */
    public void initPager() {
        initialIndex = getIntent().getIntExtra(EXTRA_CURRENT_PIC_INDEX, 0);
        if(getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false)) {
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            dotView.setVisibility(View.GONE);
        }
        else {
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            dotView.setVisibility(View.VISIBLE);
        }

        picUrls = getIntent().getStringArrayListExtra(EXTRA_PIC_URLS);
        if (picUrls != null && picUrls.size() != 0) {
            for (int i = 0; i < picUrls.size(); i++) {
                BigPicFragment picFragment = new BigPicFragment();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_PIC_URLS, picUrls.get(i));
                picFragment.setArguments(bundle);
                fragments.add(picFragment);
            }
            // A new array of zeros sized to the pictures, so no picture starts out marked.
            deleteFlags = new int[fragments.size()];
            dotView.setDots(fragments.size(), initialIndex);
            // Shows the 1-based position over the count; for example, initialIndex 2 with 5
            // pictures shows (3/5).
            indicatorView.setText("完成(" + (initialIndex + 1) + "/" + fragments.size() +")");
            viewPager.setAdapter(new PicPagerAdapter(getSupportFragmentManager(), fragments));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The checkbox handler below relies on this index to find the fragment and the
                    // flag slot.
                    currentIndex = position;
                    indicatorView.setText("完成(" + (position + 1) + "/" + fragments.size() +")");
                    // The checkbox mirrors the fragment's selected flag: a selected picture
                    // is kept.
                    if(((BigPicFragment) fragments.get(position)).isSelected()) {
                        selectView.setImageResource(R.mipmap.global_checkbox_select);
                    }
                    else {
                        selectView.setImageResource(R.mipmap.global_checkbox_normal);
                    }
                    dotView.setSelectedDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception raised while toggling is swallowed, and the checkbox image
                        // may already have changed by then.
                        BigPicFragment fragment = (BigPicFragment) fragments.get(currentIndex);
                        if(fragment.isSelected()) {
                            selectView.setImageResource(R.mipmap.global_checkbox_normal);
                            // Unchecking marks the picture for deletion. Checking it again
                            // clears the mark.
                            deleteFlags[currentIndex] = 1;
                            fragment.setSelected(false);
                        }
                        else {
                            selectView.setImageResource(R.mipmap.global_checkbox_select);
                            deleteFlags[currentIndex] = 0;
                            fragment.setSelected(true);
                        }
                    }
                    catch(Exception e) {
                    }

                }
            });
            // Runs after the listener is attached, so moving to another page updates the
            // indicator, dots and checkbox through onPageSelected.
            viewPager.setCurrentItem(initialIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // Collects, in ascending order, each index whose flag is 1 and broadcasts them as the
        // activity goes. For example, flags {0,1,0,1} send [1, 3]. The broadcast is sent even when
        // nothing is marked, with an empty list.
        if(deleteFlags != null && deleteFlags.length > 0) {
            ArrayList<Integer> arrayList = new ArrayList<>();
            for(int i=0; i < deleteFlags.length; i++) {
                if(deleteFlags[i] == 1) {
                    arrayList.add(i);
                }
            }

            // broadcast the indexes of the pictures marked for deletion
            sendBroadcast(new Intent("delete_pic").putExtra("data",arrayList));
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity with the closing animation, and the key is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            activity.overridePendingTransition(R.anim.empty_anim, R.anim.anim_for_close_big_pic);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Serves the prebuilt fragments in list order; FragmentStatePagerAdapter may save and destroy
     * pages as they scroll away, and destroyItem only defers to that default.
     */
    class PicPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public PicPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
