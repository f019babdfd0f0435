/*
 * Backs a chapter-list ListView for one book: it holds the chapter list and shows it in stored
 * order or reversed, without reordering the list itself. getView maps each row position through
 * getChapter. It then fills a recycled row's title, coin icon and status text from the chapter's
 * free and bought flags, the whole-book unlock flag and the current chapter ID. The setters only
 * store state and none of them notifies the list, so the caller must refresh the ListView after
 * changing chapters, order, current chapter or unlock state.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;

import java.util.ArrayList;

/**
 * 书籍目录列表适配器
 */
public class CatalogueAdapter extends BaseAdapter {

    private Context context = null;// 上下文
    private ArrayList<ChapterCatalog> chapters = null;// 章节目录列表
    private boolean ascending = true;// 目录是否为升序排序
    private String currentChapterId = null;// 当前章节ID
    private boolean purchaseUnlocked = false;// 整本解锁

    public CatalogueAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);// 获取相应索引的章节目录
    }

    /**
     * 获取相应索引的章节目录
     *
     * @param position 章节索引
     * @return 章节目录
     */
    public ChapterCatalog getChapter(int position) {
        if (chapters == null) {
            return null;
        } else {
            // Descending order is done by index arithmetic rather than by sorting: with 10
            // chapters, row 0 reads index 9 and row 9 reads index 0.
            return ascending ? chapters.get(position) : chapters.get(chapters.size() - 1 - position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the chapter's index in the stored list, not the row number, so a chapter keeps
        // its ID when the order flips; row 0 of 10 in descending order has ID 9.
        return ascending ? position : chapters.size() - 1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogueViewHolder holder = null;
        // A recycled view with no holder tag is inflated afresh, so only views built in this
        // branch are reused through their holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new CatalogueViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_catalogue, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_chapter_title);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_money_icon);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_read_status);

            convertView.setTag(holder);
        } else {
            holder = (CatalogueViewHolder) convertView.getTag();
        }

        ChapterCatalog chapter = this.getChapter(position);// 获取章节目录
        if (chapter != null) {
            boolean isLocked = isLocked(chapter);// 当前章节是否需要付费解锁

            if (holder.titleView != null) {// 如果有相应的视图Widget在绘制列表Item
                holder.titleView.setText(chapter.name);// 填充章节标题

                if (isLocked) {// 如果处于上锁状态
                    holder.lockIcon.setVisibility(View.VISIBLE);// 显示金币小图标
                    holder.statusView.setVisibility(View.GONE);
                } else {// 如果处于不上锁状态
                    holder.lockIcon.setVisibility(View.GONE);// 隐藏金币小图标
                    holder.statusView.setVisibility(View.VISIBLE);
                }

                // The current chapter gets the highlight colour and the reading label, while every
                // other row is reset to normal colours, which recycled rows need so they lose an
                // old highlight.
                if ((currentChapterId != null) && currentChapterId.equals(chapter.id)) {// 如果是当前阅读章节
                    holder.titleView.setTextColor(ContextCompat.getColor(context,
                            R.color.text_catalog_item_name_current));
                    holder.statusView.setTextColor(ContextCompat.getColor(context,
                            R.color.text_catalog_item_name_current));
                    holder.statusView.setText(R.string.bookshelf_catalog_menu_reading);
                } else {// 如果不是当前阅读章节
                    holder.titleView.setTextColor(ContextCompat.getColor(context,
                            R.color.text_chapterlist_catalog_item_name_readable));
                    holder.statusView.setTextColor(ContextCompat.getColor(context,
                            R.color.text_catalog_item_name_unreadable));
                    // For chapters other than the current one, the status text depends on
                    // isPurchased(), which is a separate check from the isbuyed flag that isLocked
                    // reads.
                    if (chapter.isPurchased()) {
                        holder.statusView.setText(R.string.bookshelf_catalog_menu_download);
                    } else {
                        holder.statusView.setText(R.string.bookshelf_catalog_menu_no_download);
                    }
                }
            }

            if (holder.lockIcon != null) {// 如果有相应的视图Widget在绘制列表Item
                // This runs after the visibility set above, so an unlocked chapter's icon ends up
                // INVISIBLE, keeping its space, rather than GONE.
                holder.lockIcon.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 设置目录列表
     *
     * @param list 目录列表
     */
    public void setChapters(ArrayList<ChapterCatalog> list) {
        chapters = list;
    }

    /**
     * 设置目录是否为升序排序
     *
     * @param order true表示为升序排序，false表示为非升序排序(降序)
     */
    public void setAscending(boolean order) {
        ascending = order;
    }

    /**
     * 检查当前是否处于上锁状态
     *
     * @param chapter 章节目录
     */
    private boolean isLocked(ChapterCatalog chapter) {
        // A chapter is locked only when it is not free, not bought, and the whole book is not
        // unlocked; a null chapter counts as locked.
        return (chapter == null) || ((!chapter.isFree) && (!chapter.isbuyed) && (!purchaseUnlocked));
    }

    /**
     * 设置当前章节ID
     *
     * @param chapterId 章节ID
     */
    public void setCurrentChapterId(String chapterId) {
        this.currentChapterId = chapterId;
    }

    /**
     * 设置是否整本解锁标识
     *
     * @param flag true表示整本解锁，false表示非整本解锁
     */
    public void setPurchaseUnlocked(final boolean flag) {
        purchaseUnlocked = flag;
    }

    private static class CatalogueViewHolder {// 目录列表ListView Item Holder类
        TextView titleView = null;// 章节标题
        ImageView lockIcon = null;// 章节锁定小图标
        TextView statusView = null;
    }

}
