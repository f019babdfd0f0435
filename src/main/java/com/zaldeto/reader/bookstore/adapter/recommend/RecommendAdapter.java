/*
 * Drives the recommendation feed, where each RecommendData row is drawn by a RecommendItemBinder
 * chosen from its displayType, and rows can be swiped left to delete. The constructor registers
 * one binder per supported display type. getRealItemViewType maps a row's displayType to that
 * binder's view type, and createItemViewHolder and bindItem look the binder up again by view type;
 * unknown types fall back to the common group binder. Data enters through addItems and is trimmed
 * by removeItem, removeSpecialItems and clearItems, none of which notify the view. Clicks and
 * swipes reach the listeners as the adapter position minus one.
 */
package com.zaldeto.reader.bookstore.adapter.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.baselib.widget.recyclerview.RecyclerViewHelper;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.recommend.binder.BoyCircleOneBinder;
import com.zaldeto.reader.bookstore.recommend.binder.BoyCircleTwoBinder;
import com.zaldeto.reader.bookstore.recommend.binder.BrowseMarkBinder;
import com.zaldeto.reader.bookstore.recommend.binder.CategoryBinder;
import com.zaldeto.reader.bookstore.recommend.binder.CommonBookRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.CommonGroupBinder;
import com.zaldeto.reader.bookstore.recommend.binder.GuessOneRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.GuessTwoRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.HeaderEntryRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.NovelGirlCircleOneBinder;
import com.zaldeto.reader.bookstore.recommend.binder.NovelGirlCircleTwoBinder;
import com.zaldeto.reader.bookstore.recommend.binder.RankRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.RecommendItemBinder;
import com.zaldeto.reader.bookstore.recommend.binder.SingleRecommendItem;
import com.zaldeto.reader.bookstore.recommend.binder.SubjectRecommendItem;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends HeaderFooterAdapter implements RecyclerViewHelper.SwipeListener {

	private final String TAG = "RecommendAdapter";

	/**
	 * Keyed by display type, and each binder is constructed with the same type it is stored under.
	 * The map is null after release.
	 */
	private SparseArray<RecommendItemBinder> itemTypes = null;
	private ArrayList<RecommendData> items = null;
	private ItemClickListener itemClickListener = null;
	private OnHeaderClickListener headerClickListener = null;
	private OnSwipeDeleteListener swipeDeleteListener = null;
	private Context context;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((TitleViewHolder) holder, position);
	}

	public RecommendAdapter(Context context) {
		super(context);
		this.context = context;
		itemTypes = new SparseArray<>();
		items = new ArrayList<>();
		registerItemTypes();
	}

	// maps each display type to the binder that renders it
	private void registerItemTypes() {
		// SparseArray.put replaces any earlier binder under the same key, so each display type
		// keeps only its last registration.
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_RECOMMEND, new SingleRecommendItem(RecommendData.DISPLAY_TYPE_NOVEL_RECOMMEND));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_CATEGORY, new CategoryBinder(RecommendData.DISPLAY_TYPE_NOVEL_CATEGORY));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_RANK, new RankRecommendItem(RecommendData.DISPLAY_TYPE_NOVEL_RANK));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP, new CommonGroupBinder(RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP));
		itemTypes.put(RecommendData.DISPLAY_TYPE_SUBJECT, new SubjectRecommendItem(RecommendData.DISPLAY_TYPE_SUBJECT));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_GUESS_ONE, new GuessOneRecommendItem(RecommendData.DISPLAY_TYPE_NOVEL_GUESS_ONE));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_GUESS_TWO, new GuessTwoRecommendItem(RecommendData.DISPLAY_TYPE_NOVEL_GUESS_TWO));
		itemTypes.put(RecommendData.DISPLAY_TYPE_NOVEL_ONE, new CommonBookRecommendItem(RecommendData.DISPLAY_TYPE_NOVEL_ONE));

		itemTypes.put(RecommendData.DISPLAY_TYPE_CATE_ENTRY, new HeaderEntryRecommendItem(RecommendData.DISPLAY_TYPE_CATE_ENTRY));
		itemTypes.put(RecommendData.DISPLAY_TYPE_BROWSE_MARK, new BrowseMarkBinder(RecommendData.DISPLAY_TYPE_BROWSE_MARK));
		itemTypes.put(RecommendData.DISPLAY_TYPE_CIRCLE_LIST_ONE, new BoyCircleOneBinder(RecommendData.DISPLAY_TYPE_CIRCLE_LIST_ONE));
		itemTypes.put(RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO, new BoyCircleTwoBinder(RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO));
		itemTypes.put(RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE, new NovelGirlCircleOneBinder(RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE));
		itemTypes.put(RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO, new NovelGirlCircleTwoBinder(RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO));
	}

	public TitleViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
		// With no context nothing can be inflated, so the error is logged and null is returned.
		if (context == null) {
			DebugLog.error(TAG, "RecommendAdapter onCreateViewHolder error: mContext is null");
			return null;
		}

		TitleViewHolder holder = null;
		RecommendItemBinder baseItem = findItemByType(itemViewType);
		// A view type that no binder reports, for example after release has emptied the map, is
		// logged and yields null.
		if (baseItem == null) {
			DebugLog.error(TAG, "RecommendAdapter onCreateViewHolder error: baseItem is null, itemViewType: " + itemViewType);
			return null;
		}
		holder = baseItem.createViewHolder(LayoutInflater.from(context), parent);
		return holder;
	}

	public void bindItem(final TitleViewHolder holder, int position) {
		// The type is recomputed from the row's data, so the binder chosen here matches the one
		// createItemViewHolder used for that data.
		final int itemViewType = getRealItemViewType(position);

		final RecommendItemBinder baseItem = findItemByType(itemViewType);
		if (baseItem == null) {
			DebugLog.error(TAG, "RecommendAdapter onBindViewHolder error: baseItem is null, itemViewType: " + itemViewType);
			return;
		}
		// The binder fills the views first. The click listener set below replaces whatever
		// listener a recycled holder carried.
		baseItem.bind(context, holder, getItemData(position), position);
		if (itemViewType == RecommendData.DISPLAY_TYPE_BROWSE_MARK) {
			//Last browsing module listening needs to use other interfaces
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headerClickListener != null) {
						headerClickListener.onHeaderClick(holder.itemView, holder.getAdapterPosition() - 1);
					}
				}
			});
		} else {
			//The adapter position includes the header, so -1
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition() - 1);
					}
				}
			});
		}
	}

	@Override
	public int getRealItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getRealItemViewType(int position) {
		// After release the map is null, so the fixed common group constant is returned.
		if (itemTypes == null) return RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP;//Common book list
		RecommendData data = getItemData(position);
		if (data == null) return RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP;//Common book list
		RecommendItemBinder item = itemTypes.get(data.displayType);
		if (item != null) {
			return item.getViewType();
		}
		// A displayType with no registered binder is drawn as a common book group. This relies on
		// registerItemTypes having stored that binder.
		return itemTypes.get(RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP).getViewType();//Common book list
	}

	/**
	 * A linear scan that matches on each binder's own getViewType rather than on the map key, so
	 * it finds the binder whatever view type the binder reports. It returns null when the map is
	 * null or nothing matches.
	 */
	private RecommendItemBinder findItemByType(int viewType) {
		if (itemTypes != null) {
			for (int i = 0; i < itemTypes.size(); i++) {
				int key = itemTypes.keyAt(i);
				RecommendItemBinder binder = itemTypes.get(key);
				if (binder != null && binder.getViewType() == viewType) {
					return binder;
				}
			}
		}
		return null;
	}

	private RecommendData getItemData(int pos) {
		// A position at or past the end gives null, which getRealItemViewType maps to the common
		// group type.
		if (items != null && items.size() > pos) {
			return items.get(pos);
		}
		return null;
	}

	/**
	 * add data source
	 *
	 * @param recData 源数据
	 * @param prepend 是否插入到现有数据之前
	 */
	public void addItems(List<RecommendData> recData, boolean prepend) {
		// Null or empty input leaves the list untouched.
		if (recData == null || recData.size() == 0) {
			return;
		}
		if (items == null) {
			items = new ArrayList<>();
		}
		// A new list is built so the incoming rows come first. For example, existing [A, B] with
		// [X] gives [X, A, B] when prepending and [A, B, X] otherwise.
		if (prepend) {//new data goes before the existing items
			ArrayList<RecommendData> merged = new ArrayList<>();
			merged.addAll(recData);
			merged.addAll(items);
			items = merged;
		} else {
			items.addAll(recData);
		}
	}

	public void removeItem(int position) {
		if (items != null && items.size() > position && position >= 0) {
			items.remove(position);
		}
	}

	/**
	 * Removes all items of display type 10000
	 */
	public void removeSpecialItems() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				RecommendData data = items.get(i);
				if (data != null && data.displayType == RecommendData.DISPLAY_TYPE_BROWSE_MARK) {
					// Stepping i back after a removal re-checks the slot the next row shifted
					// into. Adjacent matches therefore all go: [M, M, A] becomes [A].
					items.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Returns the list index of the first row with the browse-mark display type, or -1 when there
	 * is none or the list is null.
	 */
	public int findSpecialItemIndex() {
		int index = -1;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				RecommendData data = items.get(i);
				if (data != null && data.displayType == RecommendData.DISPLAY_TYPE_BROWSE_MARK) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * SetItemClickListener
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Set element click event
	 */
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.headerClickListener = listener;
	}

	public void setOnSwipeDeleteListener(OnSwipeDeleteListener listener) {
		this.swipeDeleteListener = listener;
	}

	/**
	 * Element click callback interface
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(View view, int position);
	}

	/**
	 * Sliding callback interface
	 */
	public interface OnSwipeDeleteListener {
		void onDelete(int position);
	}

	/**
	 * After this, view types fall back to the common group constant, and holder creation and
	 * binding log errors and return null. addItems recreates the list, but the binder map is not
	 * rebuilt.
	 */
	public void release() {
		if (itemTypes != null) {
			itemTypes.clear();
			itemTypes = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
		itemClickListener = null;
		headerClickListener = null;
	}

	/**
	 * Moves are ignored, and the list order is never changed here.
	 */
	@Override
	public void onMoved(int fromPosition, int toPosition) {

	}

	@Override
	public void onChildDraw(Canvas c, View childView, float dX) {
		// Only leftward swipes draw anything; a rightward swipe leaves the row untouched.
		if (dX < 0) {
			//draw the icon for slide delete
			Resources resources = ZaldeToApplication.getInstance().getResources();
			Bitmap iconBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
			Paint paint = new Paint();
			//draw bg color
			paint.setColor(ContextCompat.getColor(context, R.color.yellow_FFA313));
			// The background fills exactly the strip uncovered so far, running from the row's
			// right edge back by the swipe distance.
			int horizontalOffset = Math.round(Math.abs(dX));
			int iconLeft = childView.getRight();
			int iconTop = childView.getTop();
			c.drawRect(iconLeft - horizontalOffset, iconTop, iconLeft, childView.getBottom(), paint);

			// The icon sits 10 px inside the right edge and is revealed from its right side. With
			// a 48 px icon and dX of -30, the destination spans 20 px and the source starts at 48
			// - 30 + 10 = 28, so the rightmost 20 px of the icon appear unscaled.
			Rect dstIconRect = new Rect();
			dstIconRect.right = iconLeft - 10;
			dstIconRect.left = Math.max(iconLeft - horizontalOffset, iconLeft - iconBitmap.getWidth() - 10);
			// Centres the icon vertically within the row's top and bottom.
			dstIconRect.top = iconTop + (childView.getBottom() - iconTop - iconBitmap.getHeight()) / 2;
			dstIconRect.bottom = dstIconRect.top + iconBitmap.getHeight();

			Rect srcIconRect = new Rect();
			srcIconRect.left = iconBitmap.getWidth() - horizontalOffset + 10;
			srcIconRect.top = 0;
			srcIconRect.bottom = iconBitmap.getHeight();
			srcIconRect.right = iconBitmap.getWidth();

			// After drawing, the row's alpha drops in proportion to the swipe. For example,
			// dragging 270 px on a 1080 px row leaves an alpha of 0.75.
			c.drawBitmap(iconBitmap, srcIconRect, dstIconRect, paint);
			//fade the item as it slides
			childView.setAlpha(1F - Math.abs(dX) / childView.getWidth());
		}
	}

	@Override
	public void onSwiped(int position) {
		if (swipeDeleteListener != null) {
			// The listener gets the swiped adapter position minus one, the same offset the click
			// listeners use.
			swipeDeleteListener.onDelete(position - 1);
		}
	}
}
