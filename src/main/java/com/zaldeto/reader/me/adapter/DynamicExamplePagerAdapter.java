/*
 * Supplies dynamic-example pages to a ViewPager, building one item view per page from the list.
 * Positions wrap around the list, so a list of two or more items can be paged through almost
 * without end. instantiateItem adds each view to the container and returns the view itself.
 * destroyItem removes it again, and isViewFromObject matches by identity.
 */
package com.zaldeto.reader.me.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;
import com.zaldeto.reader.me.ui.childview.DynamicExamplePhotoItemView;
import com.zaldeto.reader.me.ui.childview.DynamicExampleVoiceItemView;

import java.util.List;

/**
 * 描述: 动态示例
 */

public class DynamicExamplePagerAdapter extends PagerAdapter {
    private Activity activity=null;
    private List<DynamicExmapleData> items;

    public DynamicExamplePagerAdapter(Activity activity,List<DynamicExmapleData> items){
        this.activity=activity;
        this.items = items;
    }

    public void setItems(List<DynamicExmapleData> items) {
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPos = 0;
        if (items != null) {
            // The position is reduced modulo the list size, so page 7 over 3 items shows item 1.
            // getCount returns 0 for an empty list, so the pager requests no pages then.
            realPos = position % items.size();

            if (items.size() > realPos) {
                DynamicExmapleData data = items.get(realPos);
                // Type 1 builds a photo item view; any other value builds a voice item view.
                if (data.type == 1) {
                    //照片动态
                    DynamicExamplePhotoItemView itemView = new DynamicExamplePhotoItemView(activity);
                    itemView.setDynamicData(data);
                    container.addView(itemView);
                    return itemView;
                } else {
                    //声音动态
                    DynamicExampleVoiceItemView itemView = new DynamicExampleVoiceItemView(activity);
                    itemView.setDynamicData(data);
                    container.addView(itemView);
                    return itemView;
                }
            }
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            if (items.size() == 1) {
                count = 1;
            } else {
                // With two or more items, Integer.MAX_VALUE pages let paging repeat the list
                // almost without end. A single item gets one page, so it is not repeated.
                count = Integer.MAX_VALUE;
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
