/*
 * Shows a looping, auto-scrolling image banner with indicator dots and serves as the view side for
 * a BannerPresenter. The presenter is bound and started through bindPresenter, hands over URLs
 * with setBannerImageUrls, then calls refresh to rebuild the dots, reattach the adapter and
 * restart auto scroll. bannerUrls is the one list the adapter, the dots and click handling all
 * read. With two or more images the adapter reports a huge page count and folds each page back by
 * modulo, so swiping never reaches an end, and taps report the image index to the presenter.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.SmoothScrollViewPager;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.presenter.BannerPresenter;
import com.zaldeto.reader.me.view.MeView;

import java.util.List;

public class FriendListBannerView extends RelativeLayout implements MeView {
    private SmoothScrollViewPager viewPager = null;
    private List<String> bannerUrls = null;
    private BannerPagerAdapter pagerAdapter = null;
    private BannerPresenter presenter = null;
    private LinearLayout dotLayout = null;

    public FriendListBannerView(Context context) {
        super(context);
        setupViews(context);
    }

    public FriendListBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    /**
     * At this point bannerUrls is null, so refreshDots detaches the adapter and nothing shows
     * until refresh() runs with URLs.
     */
    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_recommend_friend_list_headerview, this);

        viewPager = (SmoothScrollViewPager) findViewById(R.id.viewpager_banner);
        dotLayout = (LinearLayout) findViewById(R.id.ll_viewpager_dot_layout);

        pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setAutoScrollEnabled(true);
        refreshDots();
    }


    /**
     * Rebuilds the dots from bannerUrls and rewires the pager; dots are only created when there
     * are at least two images.
     */
    private void refreshDots() {
        if (dotLayout != null) {
            dotLayout.removeAllViews();
            // 读取轮播图片
            int bannerNum = bannerUrls == null ? 0 : bannerUrls.size();
            for (int i = 0; i < bannerNum; i++) {
                // A single image gets no dot.
                if (bannerNum > 1) {
                    // indicator dot
                    ImageView fv = new ImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils4.dipToPx(getContext(), 4),
                            DeviceUtils4.dipToPx(getContext(), 4));
                    // A 6dp gap after every dot but the last, so the row has no trailing space.
                    if (i < bannerNum - 1)
                        layoutParams.rightMargin = DeviceUtils4.dipToPx(getContext(), 6);
                    fv.setLayoutParams(layoutParams);
                    fv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The first dot starts highlighted.
                    if (i == 0) {
                        fv.setImageResource(R.drawable.shape_banner_viewpager_dot_focused);
                    } else {
                        fv.setImageResource(R.drawable.shape_banner_viewpager_dot_normal);
                    }
                    dotLayout.addView(fv);
                }
            }

            if (bannerUrls != null && bannerUrls.size() > 0) {
                // Set the dotLayout on the viewpager to select the event

                viewPager.setAdapter(pagerAdapter);
                // Cleared first so repeated refresh calls do not stack listeners.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (dotLayout != null) {
                            // Position in the original underlying the viewpager
                            int _position = position % dotLayout.getChildCount();
                            for (int i = 0; i < dotLayout.getChildCount(); i++) {
                                ImageView iv = (ImageView) dotLayout.getChildAt(i);
                                if (iv != null) {
                                    iv.setImageResource(R.drawable.shape_banner_viewpager_dot_normal);
                                }
                            }
                            ImageView iv = (ImageView) dotLayout.getChildAt(_position);
                            if (iv != null) {
                                iv.setImageResource(R.drawable.shape_banner_viewpager_dot_focused);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                viewPager.startAutoScroll();
            } else {
                // With no URLs the pager has no adapter and shows no pages.
                viewPager.setAdapter(null);
            }
        }
    }

    @Override
    public void bindPresenter(BannerPresenter presenter) {//注入代理
        this.presenter = presenter;
        // The presenter is started as soon as it is bound.
        this.presenter.start();//激活代理器
    }

    @Override
    public void setBannerImageUrls(List<String> imageUrls) {
        // Only stores the list reference; refresh() must follow to update dots and pages.
        this.bannerUrls = imageUrls;
    }

    @Override
    public void refresh() {
        // Dots and the page listener first, then the adapter is told the data changed.
        refreshDots();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    @Override
    public void pauseAutoScroll() {
        if (viewPager != null) {
            viewPager.pauseAutoScroll();
        }
    }

    @Override
    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    @Override
    public void clearBanners() {
        if (bannerUrls != null) {
            // Clears the list passed to setBannerImageUrls in place, so the caller's list is
            // emptied too; the dots are not rebuilt here.
            bannerUrls.clear();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Only the pager is hidden; dotLayout keeps its own visibility.
        viewPager.setVisibility(b ? VISIBLE : GONE);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (bannerUrls == null || bannerUrls.size() <= 0) {
                return 0;
            } else if (bannerUrls.size() == 1) {
                return 1;
            } else {
                // A huge count for two or more images lets swiping loop, with instantiateItem
                // folding positions by modulo; one image is a single page.
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page folded onto bannerUrls; e.g. 3 URLs and page 7 give index 1, the value the
            // click reports.
            position = position % bannerUrls.size();
            final int index = position;
            String url = bannerUrls.get(index);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(url)
                    .setPlaceholder(com.zaldeto.reader.R.mipmap.loading_img_topic)
                    .setErrorResId(com.zaldeto.reader.R.mipmap.loading_img_topic)
                    .setTarget(imageView)
                    .build();
            ImageLoader.getInstance().loadImageNoAnimation(getContext(), imageRequest);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        // Reports the index within bannerUrls, not the pager position.
                        presenter.onBannerClick(index);
                    }
                }
            });
            container.addView(imageView);
            // The view itself is the page key, matching the identity test in isViewFromObject.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }

}
