package com.zaldeto.baselib.widget.readview.cache;

import android.support.annotation.NonNull;

import com.zaldeto.baselib.utils.cache.SizeLimitedLruCache;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.paging.BookPager;

import java.util.List;

/**
 * Holds computed page lists in two LRU caches keyed by a string. Chapters of type 0 go to the
 * small cache and every other type goes to the large one.
 */
public class PageCache {

  public static final int LARGE_CACHE_SIZE = 12;
  private static final int SMALL_CACHE_SIZE = 6;

  private SizeLimitedLruCache<String, List<PageData>> smallPageCache =
      new SizeLimitedLruCache<String, List<PageData>>(SMALL_CACHE_SIZE, 1) {
        @Override
        protected int sizeOf(List<PageData> value) {
          return computeSize(value);
        }

        protected int computeSize(List<PageData> pages) {
          // TODO: 把page计算为单位字节
          return pages.toString().length();
        }
      };

  private SizeLimitedLruCache<String, List<PageData>> largePageCache =
      new SizeLimitedLruCache<String, List<PageData>>(LARGE_CACHE_SIZE, 1) {
        @Override
        protected int sizeOf(List<PageData> value) {
          return computeSize(value);
        }

        protected int computeSize(List<PageData> pages) {
          // TODO: 把page计算为单位字节
          return pages.toString().length();
        }
      };

  private final BookPager pager;

  public PageCache(@NonNull BookPager pager) {
    this.pager = pager;
  }


  /**
   * Pages are recomputed from chapter.byteBuffer on every call, with no check for an existing entry.
   */
  public void cachePages(String cacheKey, Chapter chapter, boolean onlyVisible) {
    if (chapter.type == 0) {
      smallPageCache.put(cacheKey, pager.computePages(chapter.byteBuffer, chapter));
    } else {
      largePageCache.put(cacheKey, pager.computePages(chapter.byteBuffer, chapter));
    }
  }

  /**
   * Each flag clears only its own cache. Passing false for both leaves both caches untouched.
   */
  public void clearCaches(boolean smallCache, boolean largeCache) {
    if (smallCache) {
      smallPageCache.clear();
    }

    if (largeCache) {
      largePageCache.clear();
    }
  }

  /**
   * Get pages cache for chapter. Returns null if cache doen't exit.
   *
   * @param chapter the chapter
   * @return List<PageData> pages
   */
  public List<PageData> getPages(Chapter chapter) {
    List<PageData> pages;
    // A type 0 chapter is looked up in the small cache first and then in the large one. Other
    // types only ever look in the large cache. The key used is chapter.bookId, so pages stored
    // by cachePages under a different key are not found here.
    if (chapter.type == 0) {
      pages = smallPageCache.get(chapter.bookId);
      if (pages == null) {
        pages = largePageCache.get(chapter.bookId);
      }
    } else {
      pages = largePageCache.get(chapter.bookId);
    }
    return pages;
  }

  /**
   * Searches both caches whatever the chapter type and returns null when neither holds the key.
   */
  public List<PageData> getPagesByKey(String cacheKey) {
    List<PageData> pages;
    pages = smallPageCache.get(cacheKey);
    if (pages == null) {
      pages = largePageCache.get(cacheKey);
    }
    return pages;
  }
}
