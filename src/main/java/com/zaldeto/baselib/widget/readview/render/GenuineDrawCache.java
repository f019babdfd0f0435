/*
 * Keeps three pre-rendered page bitmaps for a paged reader and shifts them as the reader turns
 * pages. The prevPage/prevBitmap slot holds the page on screen, currentPage/currentBitmap holds
 * the page before it, and nextPage/nextBitmap holds the page after it, as turnNextPage,
 * reloadPages and the single-page loaders show. A page turn slides the slots and redraws the freed
 * bitmap as the new neighbour through createNextPage or createPrevPage, which cross chapter
 * boundaries through the chapter list and the PageCache. Bulk loaders draw into new bitmaps and
 * hand them to callbacks rather than storing them, while setEntries and the replace methods
 * install results and recycle the bitmaps they displace. setComputer, setPageCache and setChapters
 * must be called before loading or turning, since those paths dereference the stored values.
 */
package com.zaldeto.baselib.widget.readview.render;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.cache.PageCache;
import com.zaldeto.baselib.widget.readview.drawer.BaseDrawer;
import com.zaldeto.baselib.widget.readview.drawer.ReadPageDrawer;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageIndex;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;
import com.zaldeto.baselib.widget.readview.paging.BookPager;

import java.util.List;

/**
 * BitmapPageCache Implements
 */

public class GenuineDrawCache extends AbstractPageBitmapHolder< PaintProvider, PageData, BookPager> implements BitmapPageCache<PaintProvider, BookPager, PageData>, PageLoader {

	private static final String TAG = "GenuineDrawCache";

	/**
	 * Draws page content into bitmaps; it is created once with this holder and used by every build
	 * path.
	 */
	private final ReadPageDrawer drawHelper;
	/**
	 * Kept here as well as in super, because turnNextPage, turnPrePage and the async preloaders
	 * take no PaintProvider argument and use this one.
	 */
	private PaintProvider         readSetting;
	/**
	 * Source of each chapter's paged content; turnNextPage and turnPrePage return at once while it
	 * is null.
	 */
	private PageCache chapterPageCache;
	/**
	 * Splits chapters into page ranges and creates cover, preview and placeholder pages; the
	 * loaders call it without a null check.
	 */
	private BookPager     pageCalculator;
	/**
	 * Indexed by a page's chapter packageIndex plus or minus one when a neighbour falls outside
	 * the current chapter; its size also bounds the end-of-book check in turnNextPage.
	 */
	private List<GenuineBookReadView.ChapterItem> chapters;
	private List<ChapterInfo>                     chapterInfos;

	public GenuineDrawCache() {
		drawHelper = new ReadPageDrawer(this);
	}

	@Override
	public BaseDrawer getDrawer() {
		return getDrawHelper();
	}

	@Override
	public void setComputer(@NonNull BookPager pageCalculator) {
		this.pageCalculator = pageCalculator;
	}

	@Override
	public void setReader(@NonNull PaintProvider readSetting) {
		super.setReader(readSetting);
		this.readSetting = readSetting;
	}

	@Override
	public void setPageCache(@NonNull PageCache chapterPageCache) {
		this.chapterPageCache = chapterPageCache;
	}

	@Override
	public void setChapters(@NonNull List<GenuineBookReadView.ChapterItem> chapters) {
		this.chapters = chapters;
	}

	@Override
	public void setCatalogs(@NonNull List<ChapterInfo> chapterInfos) {
		this.chapterInfos = chapterInfos;
	}

	/**
	 * Asks the pager for the page range around position, then draws the shown page and its
	 * neighbours into three new bitmaps and returns them through the callback without storing
	 * them. A null or empty page list is ignored.
	 */
	@Override
	public void loadPagesAt(List<PageData> chapterPages, int position, TriplePageCallback<PageData> triplePageCallback, PaintProvider paintProvider) {
		if(chapterPages == null || chapterPages.isEmpty()) {
			return;
		}
		// Gives the calling thread a Looper before drawing starts; the check is needed because
		// Looper.prepare throws if the thread already has one.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		PageIndex range = pageCalculator.findPageRange(chapterPages, position);
		loadPagesInRange(chapterPages, range, triplePageCallback, paintProvider);
	}

	/**
	 * Rebuilds the three pages around the shown slot's pageIndex, or around page 0 when no page is
	 * shown.
	 */
	@Override
	public void loadPages(List<PageData> chapterPages, TriplePageCallback<PageData> triplePageCallback, PaintProvider paintProvider) {
		if (chapterPages == null || chapterPages.isEmpty()) {
			return;
		}
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		int chapterIndex = 0;
		int pageIndex = 0;
		if(prevPage != null && prevPage.pageIndexes != null && !prevPage.pageIndexes.isEmpty()) {
			chapterIndex = prevPage.pageIndexes.get(0).index;
		}
		if(prevPage != null){
			pageIndex = prevPage.pageIndex;
		}
		loadPagesInRange(chapterPages, pageCalculator.findPageRange(chapterPages, Integer.MAX_VALUE, pageIndex), triplePageCallback, paintProvider);
	}

	/**
	 * 翻到当前页的下一页
	 */
	@Override
	public void turnNextPage() {
		long beginTime = System.currentTimeMillis();
		// 没内容得时候
		if (chapterPageCache == null || prevPage == null || prevPage.chapter == null) {
			return;
		}
		// 当前页有内容并且是最后一页
		List<PageData> currentChapterPages = chapterPageCache.getPages(prevPage.chapter);
		// Example: with 5 chapters, a shown page at index 19 of a 20-page chapter whose index is 4
		// is the end of the book, so no slide happens.
		if (currentChapterPages != null && prevPage.chapter.index >= chapters.size() - 1 && prevPage.pageIndex == currentChapterPages.size() - 1) {
			return;
		}
		// 下一页不能为空
		if (nextPage == null || nextPage.chapter == null) {
			return;
		}

		// The before-slot bitmap leaves the window on a forward turn, so it is redrawn as the new
		// after page; a new bitmap is allocated only if it is missing or recycled.
		Bitmap thirdBitmap;
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			thirdBitmap = currentBitmap;
		} else {
			thirdBitmap = createPageBitmap();
		}

		List<PageData> nextChapterPages = chapterPageCache.getPages(nextPage.chapter);

		// Builds the page that follows the current next slot. At the book's end this is null, and
		// slideForward then leaves the after slot empty.
		CachedPage<PageData> nextNextPage = createNextPage(thirdBitmap, nextChapterPages, nextPage, readSetting);

		// After the slide the former next page is in the prevPage slot, so the log below reports
		// the newly shown page.
		slideForward(nextNextPage);
		DebugLog.debug(TAG,  "turnNextPage#" + "耗时：" + (System.currentTimeMillis() - beginTime) + "##当前章节：" +  prevPage.chapter.title + "##页码：" + prevPage.pageIndex);
	}

	/**
	 * 翻到当前页的上一页
	 */
	@Override
	public void turnPrePage() {
		long beginTime = System.currentTimeMillis();
		// 没内容得时候
		if (chapterPageCache == null || prevPage == null || prevPage.chapter == null) {
			return;
		}
		// 当前页有内容并且是第一页
		if (chapterPageCache.getPages(prevPage.chapter) != null && prevPage.chapter.index == 0 && prevPage.pageIndex == 0) {
			return;
		}

		// The after-slot bitmap leaves the window on a backward turn, so it is redrawn as the new
		// before page.
		Bitmap thirdBitmap;
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			thirdBitmap = nextBitmap;
		} else {
			thirdBitmap = createPageBitmap();
		}

		List<PageData> currentChapterPages;
		CachedPage<PageData> preChapPage = null;
		// 上一页不能为空
		if (chapterPageCache != null && currentPage != null && currentPage.chapter != null) {
			// The new before page is the one preceding the current before slot. When that slot is
			// empty, no slide happens and the window stays where it was.
			currentChapterPages = chapterPageCache.getPages(currentPage.chapter);
			preChapPage = createPrevPage(thirdBitmap, currentChapterPages, currentPage, readSetting);
			slideBackward(preChapPage);
		}
		DebugLog.info(TAG,  "turnPrePage#" + "耗时：" + (System.currentTimeMillis() - beginTime) + "##当前章节：" +  prevPage.chapter.title + "##页码：" + prevPage.pageIndex);
	}


	/**
	 * 预加载下一页
	 */
	public void loadNextPageAsync( final PageListener<PageData> pageListener) {
		// Builds the page after the next slot on a new thread, in a freshly allocated bitmap, and
		// passes it to the listener on that thread. The slots are not changed. The chapter pages
		// and base page are captured before the thread starts, so later slot changes do not affect
		// this build.
		if (nextPage != null) {
			final List<PageData> chaptPages = chapterPageCache.getPages(nextPage.chapter);
			final PageData basePage = nextPage;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap thirdBitmap = createPageBitmap();
					final CachedPage<PageData> nextNextPage = createNextPage(thirdBitmap, chaptPages, basePage, readSetting);
					if(pageListener != null)
                    pageListener.onNextLoaded(nextNextPage);
				}
			}).start();

		}
	}

	/**
	 * 预加载上一页
	 */
	public void loadPrePageAsync(final PageListener<PageData> pageListener){
		// Same as loadNextPageAsync, but for the page before the current before slot, delivered
		// through onPrevLoaded.
		if(currentPage != null){
			final List<PageData> chaptPages = chapterPageCache.getPages(currentPage.chapter);
			final PageData basePage = currentPage;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap thirdBitmap = createPageBitmap();
					final CachedPage<PageData> prevPrevPage = createPrevPage(thirdBitmap, chaptPages, basePage, readSetting);
					if(pageListener != null)
					pageListener.onPrevLoaded(prevPrevPage);
				}
			}).start();

		}
	}

	/**
	 * 重新生成下一页缓存
	 */
	@Override
	public void loadPagesAt(List<PageData> chapterPages, int chapterIndex, PaintProvider paintProvider) {
		// When chapterIndex is the shown page's chapter, only the after slot is rebuilt. When it
		// is an earlier chapter, the shown slot is also redrawn as that chapter's first page. A
		// later chapterIndex changes nothing.
		if(chapterPages == null || chapterPages.isEmpty() || prevPage == null) {
			return;
		}
		// In this branch the pages come from the cache for the shown chapter, not from
		// chapterPages.
		if(chapterIndex == prevPage.chapter.index) {
			// The old bitmap is held aside and recycled only after the slot points at its
			// replacement, so the slot never refers to a recycled bitmap.
			Bitmap _nextBitmap = nextBitmap;
			nextBitmap = null;
			nextBitmap = createPageBitmap();

			CachedPage<PageData> nextCache = createNextPage(nextBitmap,
					chapterPageCache.getPages(prevPage.chapter),
					prevPage, paintProvider);
			if(nextCache != null) {
				nextBitmap = nextCache.bitmap;
				nextPage = nextCache.page;
			} else {
				nextBitmap = null;
				nextPage = null;
			}

			if(_nextBitmap != null && !_nextBitmap.isRecycled()) {
				_nextBitmap.recycle();
			}
		} else if(chapterIndex < prevPage.chapter.index){
			Bitmap _nextBitmap = nextBitmap;
			nextBitmap = null;
			nextBitmap = createPageBitmap();

			Bitmap _prevBitmap = prevBitmap;
			prevBitmap = null;
			prevBitmap = createPageBitmap();

			// Example: shown page in chapter 5 and chapterIndex 3: the shown slot becomes element
			// 0 of chapterPages and the after slot becomes element 1, or the next chapter's
			// opening page if there is only one element.
			CachedPage<PageData> preChapPage = buildCachedPage(prevBitmap, chapterPages.get(0), paintProvider);
			CachedPage<PageData> nextCache = createNextPage(nextBitmap, chapterPages, preChapPage.page, paintProvider);

			prevPage = preChapPage.page;
			prevBitmap = preChapPage.bitmap;

			if(nextCache != null) {
				nextPage = nextCache.page;
				nextBitmap = nextCache.bitmap;
			} else {
				nextBitmap = null;
				nextPage = null;
			}

			if(_nextBitmap != null && !_nextBitmap.isRecycled()) {
				_nextBitmap.recycle();
			}
			if(_prevBitmap != null && !_prevBitmap.isRecycled()) {
				_prevBitmap.recycle();
			}
		}
	}

	/**
	 * Rebuilds the page cached before the current one for the given chapter.
	 *
	 * @param chapterPages the chapter's pages
	 * @param chapterIndex chapter index
	 * @param paintProvider Setting
	 */
	@Override
	public void reloadPagesAt(List<PageData> chapterPages, int chapterIndex, PaintProvider paintProvider) {
		// Mirror of the after-slot rebuild. An equal chapter rebuilds the before slot from the
		// shown page. A later chapter makes the shown slot the last page of chapterPages and the
		// before slot the page preceding it. An earlier chapter changes nothing.
		if(chapterPages == null || chapterPages.isEmpty() || prevPage == null) {
			return;
		}
		if(chapterIndex == prevPage.chapter.index) {
			Bitmap _currBitmap = currentBitmap;
			currentBitmap = null;
			currentBitmap = createPageBitmap();

			CachedPage<PageData> currCache = createPrevPage(currentBitmap,
					chapterPageCache.getPages(prevPage.chapter),
					prevPage, paintProvider);
			if(currCache != null) {
				currentBitmap = currCache.bitmap;
				currentPage = currCache.page;
			} else {
				currentBitmap = null;
				currentPage = null;
			}

			if(_currBitmap != null && !_currBitmap.isRecycled()) {
				_currBitmap.recycle();
			}
		} else if(chapterIndex > prevPage.chapter.index){
			Bitmap _currBitmap = currentBitmap;
			currentBitmap = null;
			currentBitmap = createPageBitmap();

			Bitmap _prevBitmap = prevBitmap;
			prevBitmap = null;
			prevBitmap = createPageBitmap();

			// Example: with 8 pages the shown slot gets element 7 and the before slot is built
			// from element 6.
			CachedPage<PageData> preChapPage = buildCachedPage(prevBitmap, chapterPages.get(chapterPages.size() - 1), paintProvider);
			CachedPage<PageData> currCache = createPrevPage(currentBitmap, chapterPages, preChapPage.page, paintProvider);

			prevPage = preChapPage.page;
			prevBitmap = preChapPage.bitmap;

			if(currCache != null) {
				currentPage = currCache.page;
				currentBitmap = currCache.bitmap;
			} else {
				currentBitmap = null;
				currentPage = null;
			}

			if(_currBitmap != null && !_currBitmap.isRecycled()) {
				_currBitmap.recycle();
			}
			if(_prevBitmap != null && !_prevBitmap.isRecycled()) {
				_prevBitmap.recycle();
			}
		}
	}

	/**
	 * 重新加载当前页
	 *
	 * @param chapterPages  the chapter's pages
	 * @param paintProvider Setting
	 */
	@Override
	public void loadPages(List<PageData> chapterPages, SinglePageCallback<PageData> pageCallback, PaintProvider paintProvider) {
		// Redraws the shown slot's page at a clamped index into a new bitmap and returns it
		// through the callback without storing it. Marks are copied from the old shown page.
		// Example: pageIndex 12 with 10 pages clamps to 9, and -1 clamps to 0.
		if (chapterPages == null || chapterPages.isEmpty() || prevPage == null) {
			return;
		}

		Bitmap bitmap = createPageBitmap();
        int pageIndex = prevPage.pageIndex;
		if(pageIndex >= chapterPages.size()) {
            pageIndex = chapterPages.size() - 1;
        } else if(pageIndex < 0) {
            pageIndex = 0;
        }
        CachedPage<PageData> cachedPage = buildCachedPage(bitmap, chapterPages.get(pageIndex), paintProvider);
		if(prevPage != null) {
			cachedPage.page.copyMarksFrom(prevPage);
		}

		if(pageCallback != null) {
            pageCallback.onPageLoaded(cachedPage);
        }
	}

	public void loadPreviousPage(List<PageData> chapterPages, SinglePageCallback<PageData> pageCallback, PaintProvider paintProvider) {
		// Same as the shown-page reload, but uses the before slot's pageIndex and copies the
		// before slot's marks.
		if (chapterPages == null || chapterPages.isEmpty() || currentPage == null) {
			return;
		}

		Bitmap bitmap = createPageBitmap();
		int pageIndex = currentPage.pageIndex;
		if(pageIndex >= chapterPages.size()) {
			pageIndex = chapterPages.size() - 1;
		} else if(pageIndex < 0) {
			pageIndex = 0;
		}
		CachedPage<PageData> cachedPage = buildCachedPage(bitmap, chapterPages.get(pageIndex), paintProvider);
		if(currentPage != null) {
		    cachedPage.page.copyMarksFrom(currentPage);
        }

		if(pageCallback != null) {
			pageCallback.onPageLoaded(cachedPage);
		}
	}

	public void loadNextPage(List<PageData> chapterPages, SinglePageCallback<PageData> pageCallback, PaintProvider paintProvider) {
		// Same as the shown-page reload, but uses the after slot's pageIndex and copies the after
		// slot's marks.
		if (chapterPages == null || chapterPages.isEmpty() || nextPage == null) {
			return;
		}

		Bitmap bitmap = createPageBitmap();
		int pageIndex = nextPage.pageIndex;
		if(pageIndex >= chapterPages.size()) {
			pageIndex = chapterPages.size() - 1;
		} else if(pageIndex < 0) {
			pageIndex = 0;
		}
		CachedPage<PageData> cachedPage = buildCachedPage(bitmap, chapterPages.get(pageIndex), paintProvider);
		if(nextPage != null) {
			cachedPage.page.copyMarksFrom(nextPage);
        }

		if(pageCallback != null) {
			pageCallback.onPageLoaded(cachedPage);
		}
	}

	/**
	 * Reloads the three cached pages into new bitmaps.
	 */
	@Override
	public void reloadPages(List<PageData> chapterPages, TriplePageCallback<PageData> pageCallback, PaintProvider paintProvider) {
		// Builds all three pages around the shown slot's clamped index and copies marks from the
		// matching old slots. A neighbour that is null at a book edge is passed on as null and
		// gets no marks. The callback receives the pages in the order shown, before, after.
		if(chapterPages == null || chapterPages.isEmpty() || prevPage == null) {
			return;
		}

		Bitmap bitmapShown = createPageBitmap();
		Bitmap bitmapAfter = createPageBitmap();
		Bitmap bitmapBefore = createPageBitmap();

        int pageIndex = prevPage.pageIndex;
		if(pageIndex >= chapterPages.size()) {
            pageIndex = chapterPages.size() - 1;
        } else if(pageIndex < 0) {
            pageIndex = 0;
        }

        CachedPage<PageData> cachedShownPage = buildCachedPage(bitmapShown, chapterPages.get(pageIndex), paintProvider);
		CachedPage<PageData> cachedPageAfter = createNextPage(bitmapAfter, chapterPages, cachedShownPage.page, paintProvider);
		CachedPage<PageData> cachedPageBefore = createPrevPage(bitmapBefore, chapterPages, cachedShownPage.page, paintProvider);

		if(prevPage != null) {
			cachedShownPage.page.copyMarksFrom(prevPage);
		}
		if(nextPage != null && cachedPageAfter != null) {
			cachedPageAfter.page.copyMarksFrom(nextPage);
		}
		if(currentPage != null && cachedPageBefore != null) {
			cachedPageBefore.page.copyMarksFrom(currentPage);
		}

		if(pageCallback != null) {
			pageCallback.onEntriesLoaded(cachedShownPage, cachedPageBefore, cachedPageAfter);
		}
	}


	/**
	 * Takes the shown page at pageIndexes.pageIndex, which must be a valid index into
	 * chapterPages. Neighbours are built only when that page's chapter exists and its type is not
	 * -1; otherwise both come back null, although their bitmaps are still allocated.
	 */
	private void loadPagesInRange(List<PageData> chapterPages, PageIndex pageIndexes, TriplePageCallback<PageData> pageCallback, PaintProvider paintProvider) {
		if(chapterPages == null || chapterPages.isEmpty()) {
			return;
		}
		Bitmap bitmapCurr = createPageBitmap();
		Bitmap bitmapNext = createPageBitmap();
		Bitmap bitmapPre = createPageBitmap();

		PageData baseChapter = chapterPages.get(pageIndexes.pageIndex);
		CachedPage<PageData> cachedCurrPage = buildCachedPage(bitmapCurr, baseChapter, paintProvider);

		CachedPage<PageData> cachedPreChapPage = null;
		CachedPage<PageData> cachedNextChapPage = null;
		if (baseChapter.chapter != null && baseChapter.chapter.type != -1) {
            cachedNextChapPage = createNextPage(bitmapNext, chapterPages, cachedCurrPage.page, paintProvider);
			cachedPreChapPage = createPrevPage(bitmapPre, chapterPages, cachedCurrPage.page, paintProvider);
		}
		if(pageCallback != null) {
			pageCallback.onEntriesLoaded(cachedCurrPage, cachedPreChapPage, cachedNextChapPage);
		}
	}

	/**
	 * Shifts the window one page forward: the shown page moves to the before slot, the after page
	 * becomes shown, and keyValue, or nothing when it is null, fills the after slot. The old
	 * before-slot bitmap drops out without being recycled, so the caller reuses it, as
	 * turnNextPage does.
	 */
	public void slideForward(CachedPage<PageData> keyValue) {
		Bitmap nextB = this.prevBitmap;
		PageData nextC = this.prevPage;
		prevBitmap = null;
		prevPage = null;
		currentBitmap = nextB;
		currentPage = nextC;

		prevBitmap = nextBitmap;
		prevPage = nextPage;

		nextBitmap = null;
		nextPage = null;
		if (keyValue != null) {
			nextBitmap = keyValue.bitmap;
			nextPage = keyValue.page;
		}else{
			nextBitmap = null;
			nextPage = null;
		}
	}

	/**
	 * Shifts the window one page back: the shown page moves to the after slot, the before page
	 * becomes shown, and keyValue fills the before slot. The old after-slot bitmap drops out
	 * unrecycled and is the one turnPrePage redraws.
	 */
	public void slideBackward(CachedPage<PageData> keyValue) {
		Bitmap preB = this.prevBitmap;
		PageData preC = this.prevPage;
		prevBitmap = null;
		prevPage = null;

		nextBitmap = preB;
		nextPage = preC;

		prevBitmap = currentBitmap;
		prevPage = currentPage;

		currentBitmap = null;
		currentPage = null;

		if (keyValue != null) {
			currentBitmap = keyValue.bitmap;
			currentPage = keyValue.page;
		}else{
			currentBitmap = null;
			currentPage = null;
		}
	}

	/**
	 * The public form always recycles the bitmaps the slots held on entry.
	 */
	@Override
	public void setEntries(CachedPage<PageData> cachedPrevPage, CachedPage<PageData> cachedCurrPage, CachedPage<PageData> cachedNextPage) {
		setEntries(cachedPrevPage, cachedCurrPage, cachedNextPage, true);
	}

	/**
	 * The current and next slots are cleared when their entry is null. The prev slot is assigned
	 * only when its entry is non-null. The old bitmaps are captured before any reassignment, so
	 * the bitmaps recycled are the ones held on entry.
	 */
	private void setEntries(CachedPage<PageData> keyValuePrev, CachedPage<PageData> keyValuePage,
							CachedPage<PageData> keyValueNext, boolean recycleEntries) {
		Bitmap _currentBitmap = currentBitmap;
		Bitmap _prevBitmap = prevBitmap;
		Bitmap _nextBitmap = nextBitmap;
		if (keyValuePage != null) {
			currentPage = keyValuePage.page;
			currentBitmap = keyValuePage.bitmap;
		}else{
			currentBitmap = null;
			currentPage = null;
		}
		if (keyValuePrev != null) {
			prevPage = keyValuePrev.page;
			prevBitmap = keyValuePrev.bitmap;
		}
		if (keyValueNext != null) {
			nextPage = keyValueNext.page;
			nextBitmap = keyValueNext.bitmap;
		}else{
			nextBitmap = null;
			nextPage = null;
		}
		if (recycleEntries) {
			if (_currentBitmap != null) {
				_currentBitmap.recycle();
			}
			if (_prevBitmap != null) {
				_prevBitmap.recycle();
			}
			if (_nextBitmap != null) {
				_nextBitmap.recycle();
			}
		}
	}

	/**
	 * Replaces the prevPage slot, which holds the shown page, and recycles the bitmap it held
	 * before.
	 */
	@Override
	public void replaceCurrentPage(CachedPage<PageData> cachedPage) {
		Bitmap _prevBitmap = prevBitmap;
		if (cachedPage != null) {
			prevPage = cachedPage.page;
			prevBitmap = cachedPage.bitmap;
		}
		if (_prevBitmap != null) {
			_prevBitmap.recycle();
		}
	}

	/**
	 * Replaces the currentPage slot, which holds the page before the shown one, and recycles its
	 * old bitmap.
	 */
	public void replacePrePage(CachedPage<PageData> cachedPage) {
		Bitmap _currBitmap = currentBitmap;
		if (cachedPage != null) {
			currentPage = cachedPage.page;
			currentBitmap = cachedPage.bitmap;
		}
		if (_currBitmap != null) {
			_currBitmap.recycle();
		}
	}

	/**
	 * Replaces the after slot and recycles its old bitmap.
	 */
	public void replaceNextPage(CachedPage<PageData> cachedPage) {
		Bitmap _nextBitmap = nextBitmap;
		if (cachedPage != null) {
			nextPage = cachedPage.page;
			nextBitmap = cachedPage.bitmap;
		}
		if (_nextBitmap != null) {
			_nextBitmap.recycle();
		}
	}


	/**
	 * Returns null for a null basePage or when there is no earlier chapter. Inside a chapter it
	 * takes page pageIndex - 1. Otherwise it falls back in order to the loaded earlier chapter via
	 * createCoverPage, the last page cached under the catalog id, then a placeholder page.
	 */
	@Nullable
	private CachedPage<PageData> createPrevPage(@NonNull Bitmap bitmap, List<PageData> chapterPages,
												PageData basePage, PaintProvider readSetting) {
		CachedPage<PageData> prevPageEntry = null;
		if (basePage != null) {
			int pageIndex = basePage.pageIndex;
			// Both fallback numbers come from the base page's own chapter. Example: pageCount 12
			// and packageIndex 3 give emptyPageIndex 11 and chapterIndex 2.
			int emptyPageIndex = basePage.chapter.pageCount - 1;
			int chapterIndex = basePage.chapter.packageIndex - 1;
			// 加载前一页
			if (chapterPages != null && chapterPages.size() > pageIndex - 1 && pageIndex >= 1) {
				prevPageEntry = buildCachedPage(bitmap, chapterPages.get(pageIndex - 1), readSetting);
			} else {
				if (null != this.chapters
						&& this.chapters.size() > chapterIndex
						&& chapterIndex >= 0) {
					GenuineBookReadView.ChapterItem chapterItem = this.chapters.get(chapterIndex);
					if (chapterItem.loaded) {
						prevPageEntry = loadCachedPage(bitmap, emptyPageIndex, chapterIndex, readSetting);
					} else {
						String key = chapterItem.catalog.getID();
						List<PageData> cachedPages = chapterPageCache.getPagesByKey(key);
						// A not-yet-loaded chapter whose pages were cached under its catalog id
						// supplies its last cached page as the preceding page.
						if (cachedPages != null && !cachedPages.isEmpty() && !TextUtils.isEmpty(key)) {
							prevPageEntry = buildCachedPage(bitmap, cachedPages.get(cachedPages.size() - 1), readSetting);
						} else {
							prevPageEntry = createEdgeCachedPage(bitmap, false, emptyPageIndex, chapterIndex, readSetting);
						}
					}
				}
			}
		}
		return prevPageEntry;
	}

	@Nullable
	private CachedPage<PageData> createNextPage(@NonNull Bitmap bitmap, List<PageData> chapterPages,
												PageData basePage, PaintProvider readSetting) {
		CachedPage<PageData> nextPageEntry = null;
		if (basePage != null) {
			int pageIndex = basePage.pageIndex;
			// Example: pageCount 12 and packageIndex 3 give emptyPageIndex 13 and chapterIndex 4.
			int emptyPageIndex = basePage.chapter.pageCount + 1;
			int chapterIndex = basePage.chapter.packageIndex + 1;
			// 加载下一页
			if(chapterPages != null && chapterPages.size() > pageIndex + 1 && pageIndex >= 0) {
				nextPageEntry = buildCachedPage(bitmap, chapterPages.get(pageIndex + 1), readSetting);
			} else {
				if (null != this.chapters
						&& this.chapters.size() > chapterIndex
						&& chapterIndex >= 1) {
					GenuineBookReadView.ChapterItem chapterItem = this.chapters.get(chapterIndex);
					if (chapterItem.loaded) {
						nextPageEntry = loadCachedPage(bitmap, emptyPageIndex, chapterIndex, readSetting);
					} else {
						String key = chapterItem.catalog.getID();
						List<PageData> cachedPages = chapterPageCache.getPagesByKey(key);
						if (cachedPages != null && !cachedPages.isEmpty() && !TextUtils.isEmpty(key)) {
							// Moving forward into a cached chapter starts at its first cached
							// page.
							nextPageEntry = buildCachedPage(bitmap, cachedPages.get(0), readSetting);
						} else {
							nextPageEntry = createEdgeCachedPage(bitmap, true, emptyPageIndex, chapterIndex, readSetting);
						}
					}
				} else if (basePage.chapter.type == 4) {
					nextPageEntry = createEdgeCachedPage(bitmap, true, emptyPageIndex, chapterIndex, readSetting);
				}
			}
		}
		return nextPageEntry;
	}


	/**
	 * Pairs bitmap with the page the pager's createCoverPage returns for these two numbers, after
	 * drawing that page into it.
	 */
	private CachedPage<PageData> loadCachedPage(@NonNull Bitmap bitmap, int chapterPage, int chapterIndex,
												PaintProvider paintProvider) {
		CachedPage<PageData> cachedPage = new CachedPage<>();
		cachedPage.bitmap = bitmap;
		cachedPage.page = pageCalculator.createCoverPage(chapterPage, chapterIndex);
		drawHelper.draw(cachedPage.bitmap, cachedPage.page, paintProvider);
		return cachedPage;
	}

	/**
	 * Draws pageData into bitmap and returns the two paired, unless the type-4 rule below applies.
	 */
	private CachedPage<PageData> buildCachedPage(@NonNull Bitmap bitmap, PageData pageData,
												 PaintProvider paintProvider) {
		CachedPage<PageData> cachedPage;
		// Pages of a type-4 chapter are not drawn from pageData. They are reloaded through
		// createCoverPage with the chapter's pageCount and index. Any non-null pageData must carry a
		// chapter.
		if(pageData != null && pageData.chapter.type == 4) {
			cachedPage = loadCachedPage(bitmap, pageData.chapter.pageCount, pageData.chapter.index, paintProvider);
		} else {
			cachedPage = new CachedPage<>();
			cachedPage.bitmap = bitmap;
			cachedPage.page = pageData;
			drawHelper.draw(cachedPage.bitmap, cachedPage.page, paintProvider);
		}
		return cachedPage;
	}

	/**
	 * The nextPage parameter shadows the field. true asks the pager for a preview page, used going
	 * forward; false asks for a placeholder page, used going back.
	 */
	private CachedPage<PageData> createEdgeCachedPage(@NonNull Bitmap bitmap, boolean nextPage,  int pageIndex,
											   int chapterIndex,
											   PaintProvider paintProvider) {
		CachedPage<PageData> cachedPage = new CachedPage<>();
		cachedPage.bitmap = bitmap;
		cachedPage.page = nextPage ? pageCalculator.createPreviewPage(pageIndex, chapterIndex):pageCalculator.createPlaceholderPage(pageIndex, chapterIndex);
		drawHelper.draw(cachedPage.bitmap, cachedPage.page, paintProvider);
		return cachedPage;
	}

	public ReadPageDrawer getDrawHelper() {
		return drawHelper;
	}

	@Override
	public List<ChapterInfo> getCatalogs() {
		return chapterInfos;
	}

	@Override
	public List<GenuineBookReadView.ChapterItem> getChapters() {
		return this.chapters;
	}
}
