package com.zaldeto.baselib.widget.readview.render;

import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.cache.PageCache;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;

import java.util.List;

/**
 * Lays chapter content out into PageData pages and hands back the previous, current and next pages
 * as bitmap cache entries.
 */
public interface PageLoader {

  /**
   * Sets the page cache used for page layout.
   */
  void setPageCache(@NonNull PageCache pageCache);

  /**
   * 设置上页、当前页、下页
   *
   * @param prev
   * @param cur
   * @param next
   */
  void setEntries(BitmapPageCache.CachedPage<PageData> prev,
      BitmapPageCache.CachedPage<PageData> cur, BitmapPageCache.CachedPage<PageData> next);

  /**
   * These chapters are what getChapters returns.
   */
  void setChapters(@NonNull List<GenuineBookReadView.ChapterItem> chapters);

  /**
   * 从指定子项开始读取页面
   * @param chapterPages
   * @param position
   * @param callback
   * @param paintProvider
   */
  void loadPagesAt(List<PageData> chapterPages, int position, BitmapPageCache.TriplePageCallback<PageData> callback,
      PaintProvider paintProvider);

  /**
   * Takes no callback; the pages built go straight into the cached slots.
   */
  void loadPagesAt(List<PageData> chapterPages, int chapterIndex,
      PaintProvider paintProvider);

  /**
   * 读取页面，回调上页、当前页、下页
   * @param chapterPages
   * @param callback
   * @param paintProvider
   */
  void loadPages(List<PageData> chapterPages, BitmapPageCache.TriplePageCallback<PageData> callback,
      PaintProvider paintProvider);

  /**
   * 读取页面，回调单页
   * @param chapterPages
   * @param callback
   * @param paintProvider
   */
  void loadPages(List<PageData> chapterPages, BitmapPageCache.SinglePageCallback<PageData> callback,
      PaintProvider paintProvider);

  /**
   * These records are what getCatalogs returns.
   */
  void setCatalogs(@NonNull List<ChapterInfo> records);

  /**
   * 从指定子项开始，重新计算后续页面
   * @param chapterPages
   * @param chapterIndex
   * @param paintProvider
   */
  void reloadPagesAt(List<PageData> chapterPages, int chapterIndex,
      PaintProvider paintProvider);

  /**
   * 重新计算页面
   * @param chapterPages
   * @param callback
   * @param paintProvider
   */
  void reloadPages(List<PageData> chapterPages, BitmapPageCache.TriplePageCallback<PageData> callback,
      PaintProvider paintProvider);

  /**
   * 替换当前页并回收其旧位图
   *
   * @param page
   */
  void replaceCurrentPage(BitmapPageCache.CachedPage<PageData> page);

  /**
   * 返回布局内容
   */
  List<ChapterInfo> getCatalogs();

  /**
   * 获取章节信息
   */
  List<GenuineBookReadView.ChapterItem> getChapters();

}
