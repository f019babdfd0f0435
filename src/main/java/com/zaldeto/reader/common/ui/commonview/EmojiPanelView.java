/*
 * Emoji picker made of a ViewPager of grid pages above a row of page dots. The constructor slices
 * EmojiManager's emoji list into PAGE_COUNT pages of ITEMS_PER_PAGE entries and appends a delete
 * entry to each page. Each page gets its own GridView, EmojiAdapter and click handler. The pager
 * adapter serves those prebuilt GridViews and the scroll listener repaints the dots. Taps reach
 * the caller through OnEmojiItemClickListener as either an emoji (resource id and key) or a
 * delete. show also refreshes the pager.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.EmojiAdapter;
import com.zaldeto.reader.common.helper.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelView extends LinearLayout {
	/**
	 * Also sets the number of dots, whether or not that many pages were actually built.
	 */
	private static final int PAGE_COUNT = 5;    //表情页数
	/**
	 * Each page therefore holds 21 grid cells: 20 emoji plus the delete key.
	 */
	private static final int ITEMS_PER_PAGE = 20;  //每页表情数（不含删除键）
	
	private Context context = null;
	private ViewPager viewPager = null;
	private LinearLayout pointContainer = null;   //页码指示点
	/**
	 * Page i holds source entries i*20 through i*20+19 plus the delete entry; the same list backs
	 * that page's adapter and its click handler.
	 */
	private List<List<EmojiManager.EmojiInfo>> emojiPages = null;
	private List<GridView> gridViews = null;
	private OnEmojiItemClickListener clickListener = null;
	
	//翻页时更新指示点
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		} 
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Resets every dot, then highlights the one at the position the scroll callback
			// reports; the bounds check stops positions past the dot count from indexing beyond
			// the row.
			if(pointContainer != null){
				for(int i=0; i<pointContainer.getChildCount(); i++){
					((ImageView)pointContainer.getChildAt(i)).setBackgroundResource(R.drawable.shape_emoji_bottom_point_unselect);
				}
				
				if(arg0 < pointContainer.getChildCount()){
					((ImageView)pointContainer.getChildAt(arg0)).setBackgroundResource(R.drawable.shape_emoji_bottom_point_select);
				}
			}
		}
		
		@Override
		public void onPageSelected(int arg0) {
		}
	};
	
	private class PageItemClickListener implements AdapterView.OnItemClickListener{
		List<EmojiManager.EmojiInfo> items;
		public PageItemClickListener(List<EmojiManager.EmojiInfo> items){
			this.items = items;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions outside the page's list are ignored.
			if(position < items.size()){
				EmojiManager.EmojiInfo info = items.get(position);
				// The delete entry is recognised by its icon resource id rather than by its
				// position in the page.
				if(info.getResId() == R.mipmap.global_emoticon_delete){
					if(clickListener != null){
						clickListener.onDeleteClick();
					}
				}else{
					if(clickListener != null){
						clickListener.onEmojiClick(info.getResId(), info.getKey());
					}
				}
			}
		}
	};
	
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Returns 0 until initEmojiPages has created the list, so setAdapter in initViews does
			// not read a null list.
			return gridViews == null ? 0 : gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built once and reused; destroyItem only detaches it, so it can be
			// added again later.
			View view = gridViews.get(position);
			container.addView(view);
			return view;
		}
	};

	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ CONSTRUCTORS
	public EmojiPanelView(Context context) {
		this(context, null);
	}
	
	public EmojiPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmojiPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);

		setOrientation(VERTICAL);

		LayoutParams selfLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(selfLp);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		this.context = context;
		initViews();
		// Runs after initViews, so the pager already has its adapter; pages built here appear once
		// the adapter is notified, as show() does.
		initEmojiPages();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		viewPager = new ViewPager(context);
		// The pager height is fixed at 210dp, converted to pixels.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(context, 210));
		viewPager.setLayoutParams(lp);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		addView(viewPager);
		
		pointContainer = new LinearLayout(context);
		LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointContainer.setLayoutParams(containerLp);
		pointContainer.setPadding(0, 0, 0, DeviceUtils4.dipToPx(context, 20));
		// Dot 0 starts selected to match the pager's first page.
		for(int i=0; i<PAGE_COUNT; i++){
			ImageView pointsImage = new ImageView(context);
			if(i == 0){
				pointsImage.setBackgroundResource(R.drawable.shape_emoji_bottom_point_select);
			}else{
				pointsImage.setBackgroundResource(R.drawable.shape_emoji_bottom_point_unselect);
			}
			
			LayoutParams pointImagelp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pointImagelp.leftMargin = DeviceUtils4.dipToPx(context, 8);
			pointImagelp.rightMargin = DeviceUtils4.dipToPx(context, 8);
			pointsImage.setLayoutParams(pointImagelp);
			pointContainer.addView(pointsImage);
		}
		addView(pointContainer);
	}
	
	private void initEmojiPages(){
		emojiPages = new ArrayList<List<EmojiManager.EmojiInfo>>();
		gridViews = new ArrayList<GridView>();
		
		List<EmojiManager.EmojiInfo> emojiInfos = EmojiManager.getInstance(context).getEmojiInfos();
		// With a null or empty list the pager stays empty while the dot row still shows PAGE_COUNT
		// dots.
		if(emojiInfos != null && emojiInfos.size()>0){
			//分页，每页末尾追加删除键
			for(int i=0; i<PAGE_COUNT; i++){
				List<EmojiManager.EmojiInfo> pageModel = new ArrayList<EmojiManager.EmojiInfo>();
				for(int j=0; j<ITEMS_PER_PAGE; j++){
					// Needs at least PAGE_COUNT * ITEMS_PER_PAGE = 100 source entries; indices run
					// from 0 to 99, and any entries beyond 99 are never shown.
					pageModel.add(emojiInfos.get(i*ITEMS_PER_PAGE + j));
				}
				
				EmojiManager.EmojiInfo info = new EmojiManager.EmojiInfo();
				info.setResId(R.mipmap.global_emoticon_delete);
				info.setName("global_expression_delete");
				// This key is never passed to the listener, because delete taps go to
				// onDeleteClick instead.
				info.setKey("[删除]");
				pageModel.add(info);
				
				emojiPages.add(pageModel);
			}
			
			for(int i=0; i<PAGE_COUNT; i++){
				// Inflated without a parent; the pager adapter attaches it when the page is
				// instantiated.
				GridView gv = (GridView) View.inflate(context, R.layout.item_emoji_gridview, null);
				EmojiAdapter adapter = new EmojiAdapter(context, emojiPages.get(i));
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(new PageItemClickListener(emojiPages.get(i)));
				gridViews.add(gv);
			}
		}
	}
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ CONSTRUCTORS
	
	public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener){
		clickListener = listener;
	}
	
	/**
	 * 显示
	 */
	public void show(){
		setVisibility(VISIBLE);
		if(pagerAdapter != null){
			// Lets the pager pick up pages that were built after the adapter was first attached.
			pagerAdapter.notifyDataSetChanged();	
		}
	}

	/**
	 * 隐藏
	 */
	public void hide(){
		setVisibility(GONE);
	}
	
	public interface OnEmojiItemClickListener{
		void onEmojiClick(int resId, String key);
		void onDeleteClick();
	}
}
