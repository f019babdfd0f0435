/*
 * Feeds a bookshelf list or grid with rows for three kinds of records: local files, online novels
 * and special promotional entries. getView reuses a row view when its stored display mode matches
 * the current one, otherwise inflates the layout for that mode. It then hands the row to a binder
 * chosen by the record's runtime type and finally applies the shared check mask, selection icon
 * and grid padding. Because rows are recycled across record kinds, each binder sets the visibility
 * of nearly every view in the holder. Mode, books, check state and countdown seconds are set from
 * outside and only show on the next getView.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.bean.SpecialRecord;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.me.ui.commonview.CountdownView;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookshelfAdapter extends BaseAdapter {
    /**
     * Display modes; the value is stored in each holder so getView can tell when a recycled view
     * was inflated for the other mode.
     */
    public static final int MODE_LIST = 1001;
    /**
     * Used in this adapter only to pick which grid cells get outer padding.
     */
    public static final int GRID_COLUMNS = 3;

    public static final int MODE_GRID = 1002;

    /**
     * Source-retained IntDef, so it only lets lint check that mode values are MODE_LIST or
     * MODE_GRID; nothing is enforced at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_LIST, MODE_GRID})
    public @interface DisplayModeType{}

    private boolean checkable = false;
    private List<BaseBook> books;
    /**
     * Row positions shown as checked while checkable is on; setCheckedPositions replaces it
     * wholesale.
     */
    private Set<Integer> checkedPositions;
    private LayoutInflater layoutInflater;
    private Context context;

    private @DisplayModeType int displayMode = MODE_GRID;
    /**
     * Formats reading progress with exactly two decimals and at least one integer digit, e.g. 5.5
     * as 5.50.
     */
    private DecimalFormat percentFormat;

    /**
     * Holds the CountdownView created by the most recent free-book or gift-bag bind; each such
     * bind replaces it.
     */
    private CountdownView countdownView;
    /**
     * One countdown value shared by every countdown row.
     */
    private int countdownSeconds;

    public BookshelfAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        percentFormat = new DecimalFormat("#0.00");
        checkedPositions = new HashSet<>();
    }

    public @DisplayModeType int getDisplayMode() {
        return displayMode;
    }

    /**
     * Only flips the field; rows change when the list asks getView again, which then recreates any
     * view inflated for the old mode.
     */
    public void toggleDisplayMode() {
        if (displayMode == MODE_LIST) {
            displayMode = MODE_GRID;
        } else {
            displayMode = MODE_LIST;
        }
    }

    public void setDisplayMode(@DisplayModeType int mode) {
        displayMode = mode;
    }

    /**
     * Raw List stored as is; every element must be a BaseBook, since getBookAt returns elements as
     * BaseBook.
     */
    public void setBooks(List books) {
        this.books = books;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Keeps the passed set itself, so the caller's later changes show on the next getView; a null
     * set fails in getView when checkable is on.
     */
    public void setCheckedPositions(Set<Integer> positions) {
        checkedPositions = positions;
    }

    public void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * No bounds or null check: positions must run from 0 to getCount() - 1.
     */
    public BaseBook getBookAt(int position) {
        return books.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBookAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        BookshelfViewHolder holder;

        // New rows and rows built for the other display mode are inflated fresh; the rest are
        // reused with their tagged holder.
        if (itemView == null) {
            itemView = createViewHolder(parent);
            holder = (BookshelfViewHolder) itemView.getTag();
        } else {
            holder = (BookshelfViewHolder) itemView.getTag();

            // 显示模式改变时重新创建view，否则复用缓存view
            if (holder.displayMode != displayMode) {
                itemView = createViewHolder(parent);
                holder = (BookshelfViewHolder) itemView.getTag();
            }
        }

        BaseBook book = getBookAt(position);
        if (book instanceof LocalBook) {
            // books.get(position) is the same object as book, fetched again for the cast.
            bindLocalBook(holder, (LocalBook) books.get(position));

            holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.iv_book_background_color));
            holder.coverView.setBorderColorResource(R.color.iv_border_color);
        } else if (book instanceof NovelRecord) {
            bindNovelRecord(holder, (NovelRecord) books.get(position));

            holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.iv_book_background_color));
            holder.coverView.setBorderColorResource(R.color.iv_border_color);
        } else if (book instanceof SpecialRecord) {
            bindSpecialRecord(holder, (SpecialRecord) books.get(position));

            // Special records draw on a transparent background with no border, unlike books.
            holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.coverView.setBorderColorResource(R.color.transparent);
        }

        // When not checkable only the mask is hidden; the check box's state is not updated.
        if (checkable) {
            holder.checkMask.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checkedPositions.contains(position));
        } else {
            holder.checkMask.setVisibility(View.GONE);
        }

        // Runs after the binders, so for special records it overrides the GONE they set for
        // itemIconView whenever the record is selected.
        holder.itemIconView.setVisibility(book.isSelected() ? View.VISIBLE : View.GONE);

        bindPaddingForPosition(holder, position);

        return itemView;
    }

    /**
     * Inflates the layout for the current mode, caches every view lookup in a new holder and tags
     * the view with it; the holder records the mode so getView can detect stale views later.
     */
    private View createViewHolder(ViewGroup parent) {
        View itemView;
        BookshelfViewHolder holder = new BookshelfViewHolder();

        if (displayMode == MODE_LIST) {
            itemView = layoutInflater.inflate(R.layout.item_bookshelf, parent, false);
        } else {
            itemView = layoutInflater.inflate(R.layout.item_bookshelf_grid, parent, false);
        }

        holder.checkMask = itemView.findViewById(R.id.fl_check_box_mask);
        holder.checkBox = (CheckBox)itemView.findViewById(R.id.check_box);
        holder.coverView = (RoundRectImageView)itemView.findViewById(R.id.iv_cover);
        holder.titleView = (TextView)itemView.findViewById(R.id.tv_book_name);
        holder.updateInfoView = (TextView)itemView.findViewById(R.id.tv_book_update_info);
        holder.updateTimeView = (TextView)itemView.findViewById(R.id.tv_book_update_time);
        holder.coverIconView = itemView.findViewById(R.id.iv_cover_icon);
        holder.coverFlagView = (TextView)itemView.findViewById(R.id.tv_cover_flag);
        holder.itemIconView = itemView.findViewById(R.id.iv_item_icon);
        holder.readCountView = (TextView)itemView.findViewById(R.id.tv_readCount);
        holder.readMoreView = (TextView)itemView.findViewById(R.id.tv_book_read_more_info);

        holder.paddingLeftView = itemView.findViewById(R.id.view_item_padding_left);
        holder.paddingRightView = itemView.findViewById(R.id.view_item_padding_right);

        holder.timeView = itemView.findViewById(R.id.time_view);
        holder.giftTitleView = (TextView)itemView.findViewById(R.id.tv_gift_hint_title);
        holder.giftHintView = (TextView)itemView.findViewById(R.id.tv_gift_hint);
        holder.giftCoverHintView = (TextView)itemView.findViewById(R.id.tv_gift_hint_cover_bottom);
        holder.giftCountView = (TextView)itemView.findViewById(R.id.tv_list_mode_user_gift_count);
        holder.timeGridView = itemView.findViewById(R.id.time_view_grid_bottom);
        holder.actionButtonView = (TextView)itemView.findViewById(R.id.tv_item_btn);

        holder.displayMode = displayMode;
        itemView.setTag(holder);

        return itemView;
    }

    /**
     * Local files always use the bundled cover image with a loading placeholder.
     */
    private void bindLocalBook(BookshelfViewHolder holder, LocalBook book) {
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(holder.coverView)
                .setSource(R.mipmap.bookshelf_local_book_image)
                .setPlaceholder(R.mipmap.loading_img_book)
                .build();
        ImageLoader.getInstance().loadImage(context, request);

        holder.titleView.setText(book.getBookName());
        // A negative getProgress() means reading has not started. Otherwise it is used as an offset
        // into the file's length to compute the percentage.
        if (book.getProgress() < 0) {
            holder.updateInfoView.setText(R.string.bookshelf_local_read_unstart);
        } else {
            // A non-negative progress with a missing file shows a not-found message instead of a
            // percentage.
            File bookFile = new File(book.getFilePath());
            if (bookFile.exists()) {
                holder.updateInfoView.setText(context.getString(R.string.bookshelf_local_read_progress,
                        formatProgressPercent(bookFile, book)));
            } else {
                holder.updateInfoView.setText(R.string.message_file_not_exists_bookshelf);
            }
        }
        // 阅读进度颜色统一设置为浅灰色
        holder.updateInfoView.setTextColor(context.getResources().getColor(R.color.gray_8D8D8D));
        holder.updateInfoView.setVisibility(View.VISIBLE);

        // Shows the later of modification and last-read time; a missing date counts as 0, so with
        // only one date present that one is used.
        if (book.getLatestReadDate() != null || book.getModDate() != null) {
            long modTime = book.getModDate() == null ? 0 : book.getModDate().getTime();
            long readTime = book.getLatestReadDate() == null ? 0 : book.getLatestReadDate().getTime();

            holder.readMoreView.setText(TimeUtils.formatRelativeTime(context, Math.max(modTime, readTime)));
            holder.readMoreView.setVisibility(View.VISIBLE);
        } else {
            holder.readMoreView.setVisibility(View.INVISIBLE);
        }

        // Hides views that other kinds of rows use, since this view may have last shown a novel or
        // a special record.
        holder.coverIconView.setVisibility(View.GONE);
        holder.readCountView.setVisibility(View.GONE);
        holder.coverFlagView.setVisibility(View.GONE);
        holder.updateTimeView.setVisibility(View.GONE);

        holder.timeView.setVisibility(View.GONE);
        holder.giftHintView.setVisibility(View.GONE);
        holder.giftTitleView.setVisibility(View.GONE);
        holder.giftCoverHintView.setVisibility(View.GONE);
        holder.giftCountView.setVisibility(View.GONE);
        holder.timeGridView.setVisibility(View.GONE);
        holder.actionButtonView.setVisibility(View.GONE);
    }

    private void bindNovelRecord(BookshelfViewHolder holder, NovelRecord novelRecord) {
        BookCoverUtils.loadBookCover(context, holder.coverView, novelRecord.getCover());
        holder.titleView.setText(novelRecord.getBookName());

        // Chapters after the current one: 50 total at index 39 gives 10, shown as a count; above
        // 20 a read-more text shows instead, and at 0 or below neither does.
        int remainChapterCount = novelRecord.getTotalChapters() - 1 - novelRecord.getChapterIndex();
        if (remainChapterCount > 0 && remainChapterCount <= 20) {
            holder.readCountView.setText(context.getResources().getString(R.string.bookshelf_read_info, remainChapterCount));
            holder.readCountView.setVisibility(View.VISIBLE);
            holder.readMoreView.setVisibility(View.GONE);
        } else {
            holder.readCountView.setVisibility(View.GONE);

            if (remainChapterCount > 20) {
                holder.readMoreView.setText(displayMode == MODE_LIST ?
                        R.string.bookshelf_read_more_info : R.string.bookshelf_read_more_info_grid);
                holder.readMoreView.setVisibility(View.VISIBLE);
            } else {
                holder.readMoreView.setVisibility(View.GONE);
            }
        }

        // The latest-chapter line only appears in list mode and only when a title exists;
        // INVISIBLE keeps its space in the layout.
        if (TextUtils.isEmpty(novelRecord.getLatestTitle()) || displayMode == MODE_GRID) {
            holder.updateInfoView.setVisibility(View.INVISIBLE);
        } else {
            holder.updateInfoView.setText(context.getString(R.string.bookshelf_update_chapter_hint, novelRecord.getLatestTitle()));
            holder.updateInfoView.setVisibility(View.VISIBLE);
        }

        if (displayMode == MODE_LIST) {
            // getUpchapterTime is multiplied into milliseconds in long arithmetic, the same unit
            // passed to formatRelativeTime for local books; a value of 0 or less hides the line.
            long updateTime = novelRecord.getUpchapterTime() * 1000L;
            if (updateTime > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(TimeUtils.formatRelativeTime(context, updateTime))
                        .append(context.getString(R.string.bookshelf_update_hint));
                holder.updateTimeView.setText(builder.toString());

                // Red when the book has new chapters, gray otherwise.
                holder.updateTimeView.setTextColor(context.getResources().getColor(novelRecord.isHasNew() ?
                        R.color.global_theme_red : R.color.gray_8D8D8D));
                holder.updateTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.updateTimeView.setVisibility(View.GONE);
            }
        } else {
            // Grid mode shows only the bare update label, and only when there are new chapters.
            holder.updateTimeView.setText(R.string.bookshelf_update_hint);
            holder.updateTimeView.setVisibility(novelRecord.isHasNew() ? View.VISIBLE : View.GONE);
        }

        // Shown when getRect() is 1; in grid mode a selected record hides it, and itemIconView
        // appears instead.
        holder.coverIconView.setVisibility(novelRecord.getRect() == 1 ? View.VISIBLE : View.GONE);
        if (displayMode == MODE_GRID && novelRecord.isSelected()) {
            // 如果已经被选中，则不显示
            holder.coverIconView.setVisibility(View.GONE);
        }

        // Seconds since the epoch; the flag shows for a preloaded record only when now lies
        // strictly between getSyncTime() and getLastOpenTime(), e.g. sync 100, last open 200, now
        // 150.
        long now = System.currentTimeMillis() / 1000;
        if (novelRecord.isPreloaded() && now < novelRecord.getLastOpenTime() && now > novelRecord.getSyncTime()) {
            holder.coverFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.coverFlagView.setVisibility(View.GONE);
        }

        // Promotion views are always hidden for novels.
        holder.timeView.setVisibility(View.GONE);
        holder.giftHintView.setVisibility(View.GONE);
        holder.giftTitleView.setVisibility(View.GONE);
        holder.giftCoverHintView.setVisibility(View.GONE);
        holder.giftCountView.setVisibility(View.GONE);
        holder.timeGridView.setVisibility(View.GONE);
        holder.actionButtonView.setVisibility(View.GONE);
    }

    private void bindSpecialRecord(BookshelfViewHolder holder, SpecialRecord specialRecord) {
        // Dispatches on the special id; an id matching none of the three binds nothing, leaving
        // the views as an earlier bind set them.
        if (specialRecord.getSpecialId() == SpecialRecord.SPECIAL_RECORD_ID) {
            bindGiftRecord(holder, specialRecord);
        } else if (specialRecord.getSpecialId() == GiftManager.ACTIVITY_BOOK_GIFT) {
            bindFreeBookRecord(holder, specialRecord);
        } else if (GiftManager.isChargeActivity(specialRecord.getSpecialId())) {
            bindGiftBagRecord(holder, specialRecord);
        }
    }

    private void bindGiftRecord(BookshelfViewHolder holder, SpecialRecord specialRecord) {
        // No source is set, so the image shown is the gift placeholder.
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(holder.coverView)
                .setPlaceholder(R.mipmap.bookshelf_user_gift)
                .build();
        ImageLoader.getInstance().loadImage(context, request);
        if (TextUtils.isEmpty(specialRecord.getTitle())) {
            holder.titleView.setText(R.string.bookshelf_user_gift_item_title);
        } else {
            holder.titleView.setText(specialRecord.getTitle());
        }

        // Grid mode puts the gift text on the cover; list mode shows a separate hint and a count
        // line, both formatted with getStyle().
        if (displayMode == MODE_GRID) {
            holder.giftHintView.setVisibility(View.GONE);

            holder.giftCoverHintView.setVisibility(View.VISIBLE);
            holder.giftCoverHintView.setText(context.getString(R.string.bookshelf_user_gift_item_hint,
                    specialRecord.getStyle()));

            holder.giftCountView.setVisibility(View.GONE);
        } else {
            holder.giftHintView.setText(R.string.bookshelf_user_gift_item_hint_list_mode);
            holder.giftHintView.setVisibility(View.VISIBLE);

            holder.giftCoverHintView.setVisibility(View.GONE);

            holder.giftCountView.setText(context.getString(R.string.bookshelf_user_gift_list_item_hint,
                    specialRecord.getStyle()));
            holder.giftCountView.setVisibility(View.VISIBLE);
        }

        holder.actionButtonView.setVisibility(View.VISIBLE);
        holder.actionButtonView.setText(R.string.user_gift_center_title);

        holder.giftTitleView.setVisibility(View.GONE);
        holder.updateTimeView.setVisibility(View.GONE);
        holder.updateInfoView.setVisibility(View.GONE);
        holder.coverIconView.setVisibility(View.GONE);
        holder.itemIconView.setVisibility(View.GONE);
        holder.readCountView.setVisibility(View.GONE);
        holder.readMoreView.setVisibility(View.GONE);
        holder.coverFlagView.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.timeGridView.setVisibility(View.GONE);
    }

    private void bindFreeBookRecord(BookshelfViewHolder holder, SpecialRecord specialRecord) {
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(holder.coverView)
                .setPlaceholder(R.mipmap.bookshelf_free_book)
                .build();
        ImageLoader.getInstance().loadImage(context, request);

        // In grid mode the title shows the timer hint and the countdown runs in the bottom grid
        // view; list mode swaps these for the list title and the inline time view.
        if (displayMode == MODE_GRID) {
            holder.titleView.setText(R.string.bookshelf_timer_hint);

            holder.giftCoverHintView.setVisibility(View.VISIBLE);
            holder.giftCoverHintView.setText(R.string.bookshelf_gift_hint_title);
            
            holder.giftHintView.setVisibility(View.GONE);

            // A new CountdownView wraps the row's time view on each bind and replaces the
            // countdownView field.
            countdownView = new CountdownView(holder.timeGridView);

            holder.timeView.setVisibility(View.GONE);
            holder.timeGridView.setVisibility(View.VISIBLE);
        } else {
            holder.giftCoverHintView.setVisibility(View.GONE);

            holder.giftHintView.setText(R.string.bookshelf_timer_hint);
            holder.giftHintView.setVisibility(View.VISIBLE);

            holder.titleView.setText(R.string.bookshelf_gift_hint_title_list);

            countdownView = new CountdownView(holder.timeView);
            
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeGridView.setVisibility(View.GONE);
        }

        // Every free-book row starts from the shared countdownSeconds.
        countdownView.updateTime(countdownSeconds);
        countdownView.setStyle(R.color.brown_CA8416, R.color.brown_CA8416, R.drawable.time_view_bg_yellow_ffe272);
        holder.actionButtonView.setVisibility(View.VISIBLE);
        holder.actionButtonView.setText(R.string.bookshelf_gift_hint);

        holder.giftTitleView.setVisibility(View.GONE);
        holder.updateTimeView.setVisibility(View.GONE);
        holder.updateInfoView.setVisibility(View.GONE);
        holder.coverIconView.setVisibility(View.GONE);
        holder.itemIconView.setVisibility(View.GONE);
        holder.readCountView.setVisibility(View.GONE);
        holder.readMoreView.setVisibility(View.GONE);
        holder.coverFlagView.setVisibility(View.GONE);
        holder.giftCountView.setVisibility(View.GONE);
    }

    private void bindGiftBagRecord(BookshelfViewHolder holder, SpecialRecord specialRecord) {
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(holder.coverView)
                .setSource(R.mipmap.bookshelf_gift_bag)
                .setPlaceholder(R.mipmap.bookshelf_gift_bag)
                .build();
        ImageLoader.getInstance().loadImage(context, request);

        // Gift-bag rows use the inline time view in both modes, unlike free-book rows.
        countdownView = new CountdownView(holder.timeView);
        countdownView.updateTime(countdownSeconds);
        countdownView.setStyle(R.color.brown_CA8416, R.color.yellow_FFE272, R.drawable.time_view_bg_yellow_ffe272);

        holder.titleView.setText(specialRecord.getBookName());
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeGridView.setVisibility(View.GONE);

        // Both modes format a string with getSortIndex(); grid puts it in the hint, list in the
        // title.
        if (displayMode == MODE_GRID) {
            holder.titleView.setText(R.string.bookshelf_gift_charge_title);
            holder.giftTitleView.setText(R.string.bookshelf_gift_charge_title);
            holder.giftHintView.setText(context.getString(R.string.bookshelf_gift_charge_hint,
                    specialRecord.getSortIndex()));
        } else {
            holder.giftTitleView.setText(R.string.bookshelf_gift_hint);
            holder.giftHintView.setText(R.string.bookshelf_timer_hint);
            holder.titleView.setText(context.getString(R.string.bookshelf_gift_charge_title_list,
                    specialRecord.getSortIndex()));
        }

        holder.giftTitleView.setVisibility(View.VISIBLE);
        holder.giftHintView.setVisibility(View.VISIBLE);

        holder.updateTimeView.setVisibility(View.GONE);
        holder.updateInfoView.setVisibility(View.GONE);
        holder.coverIconView.setVisibility(View.GONE);
        holder.itemIconView.setVisibility(View.GONE);
        holder.readCountView.setVisibility(View.GONE);
        holder.readMoreView.setVisibility(View.GONE);
        holder.coverFlagView.setVisibility(View.GONE);
        holder.giftCountView.setVisibility(View.GONE);
        holder.actionButtonView.setVisibility(View.GONE);
    }

    private void bindPaddingForPosition(BookshelfViewHolder holder, int position) {
        if (displayMode == MODE_LIST) {
            holder.paddingLeftView.setVisibility(View.GONE);
            holder.paddingRightView.setVisibility(View.GONE);
        } else {
            // Column from position: 0 gets left padding, 2 right, 1 neither; position 5 is column
            // 2 and gets right padding.
            switch (position % GRID_COLUMNS) {
                case 0:
                    holder.paddingLeftView.setVisibility(View.VISIBLE);
                    holder.paddingRightView.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.paddingLeftView.setVisibility(View.GONE);
                    holder.paddingRightView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.paddingLeftView.setVisibility(View.GONE);
                    holder.paddingRightView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.paddingLeftView.setVisibility(View.GONE);
                    holder.paddingRightView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private String formatProgressPercent(File file, LocalBook book) {
        long fileLength = file.length();

        // Progress over file length as a percent: progress 2500 with a file length of 10000 gives
        // 25.00%.
        double percent = (long) book.getProgress() * 100.0 / fileLength;

        // Capped so progress past the end shows 100.00%; an empty file with positive progress
        // divides to infinity and is capped too.
        if (percent > 100.0) {
            percent = 100.0;
        }

        return percentFormat.format(percent) + "%";
    }

    /**
     * Flips the check box of a visible row directly, without rebinding; checkedPositions is not
     * touched, so the next getView redraws from that set.
     */
    public void setItemChecked(View itemView, boolean checked) {
        BookshelfViewHolder holder = (BookshelfViewHolder)itemView.getTag();

        holder.checkBox.setChecked(checked);
    }

    /**
     * Inner class that caches a row's views and the display mode it was inflated for; it is stored
     * as the row view's tag.
     */
    class BookshelfViewHolder {
        public View checkMask;
        public CheckBox checkBox;

        public @DisplayModeType int displayMode;

        public RoundRectImageView coverView; // 封面view
        public TextView titleView; // 标题view

        public TextView readCountView; // 阅读进度 view
        public TextView updateTimeView; // “更新” view
        public TextView updateInfoView; // 更新信息view
        public TextView readMoreView; // 更多阅读信息

        public TextView coverFlagView;
        public View coverIconView;
        public View itemIconView; // 选中图标

        View paddingLeftView;
        View paddingRightView;

        View timeView;
        TextView giftTitleView; // 礼包文字提示
        TextView giftHintView; // 礼包文字提示
        TextView giftCoverHintView;
        TextView giftCountView; // list mode 礼包个数
        View timeGridView; // grid mode 倒计时

        TextView actionButtonView;
    }
}
