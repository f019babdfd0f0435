/*
 * Reads content chapter by chapter through a GenuineDrawHelper, laying out each chapter on a
 * background thread and reporting pages to listeners as PageEvent objects. The view registers
 * itself as the base class's turn listener, so every page drawer callback passes through its
 * overrides. Those overrides re-post to the handler and forward to the caller's TurnPageListener
 * and GenuineTurnListener. A load generation counter and a lock let a newer loadChapterInternal
 * call supersede an older one still working. TurnStateHelper tracks whether turning to the
 * previous or next chapter is allowed.
 */
package com.zaldeto.baselib.widget.bookreadview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaldeto.baselib.utils.LogUtil;
import com.zaldeto.baselib.utils.StringUtil;
import com.zaldeto.baselib.utils.ViewUtil;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.DrawHelper;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.GenuineDrawHelper;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.GenuinePage;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.PageLayout;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.TextDecoder;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.AutoScrollPageDrawer;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.PageDrawer;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.TurnPageListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 正版用的
 * 
 */
public class GenuineBookReadView extends BaseBookReadView implements
		TurnPageListener, GenuineReadView {
	private static final String TAG = "GenuineBookReadView";

	/**
	 * Assigned inside createDrawHelper, which the base class calls from a field initializer before
	 * this class's fields are set up; having no initializer of its own, the field keeps that
	 * value.
	 */
	private GenuineDrawHelper genuineDrawHelper;// 绘制帮助类
	private TurnStateHelper pageHelper;
	private List<CatalogItem> catalog;
	private ChapterInfo pageInfo;// 额外的
	private GenuineTurnListener genuineTurnListener;

	/**
	 * The caller's listener; initView sets the base class's own slot to this view.
	 */
	private TurnPageListener superTurnPageListener;// 回调
	private Runnable pendingTurnTask;
	/**
	 * Incremented by each accepted load; the layout thread and its posted callback both stop when
	 * the value has moved on. volatile makes the increment visible to those threads.
	 */
	private volatile int loadGeneration;
	/**
	 * Serialises layout work so two load threads never lay out the helper at the same time.
	 */
	private final Object loadLock = new Object();

	@Override
	DrawHelper createDrawHelper() {
		return createGenuineDrawHelper();
	}

	public GenuineBookReadView(Context context) {
		super(context);
		initView();
	}

	public GenuineBookReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GenuineBookReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// genuineDrawHelper is already set here by createDrawHelper. super.setTurnPageListener is
		// used because this class's override only stores the caller's listener.
		pageHelper = new TurnStateHelper(
				genuineDrawHelper);
		super.setTurnPageListener(this);
	}

	@Override
	public <Catalog extends CatalogItem> void setCatalog(
			List<Catalog> catalog) {
		// Copied so later changes to the caller's list do not reach the helper.
		this.catalog = new ArrayList<CatalogItem>(catalog);
		if (genuineDrawHelper != null) {
			genuineDrawHelper.setCatalog(this.catalog);
		}
	}

	@Override
	public void attachPageView(View innerView) {
		genuineDrawHelper.addInnerView(innerView, ViewUtil.getViewHeight(innerView));
	}

	@Override
	public void detachPageView(View innerView) {
		genuineDrawHelper.removeInnerView(innerView, ViewUtil.getViewHeight(innerView));
	}

	@Override
	public void loadChapterInternal(final ChapterInfo newPageInfo, final int jumpToPage,// 默认是0
			final int loadMode) {
		// Ignores null or id-less chapters and a repeat of the current chapter with the same
		// status; the same chapter with a different status is reloaded. content must not be null
		// past this check.
		if (newPageInfo == null || TextUtils.isEmpty(newPageInfo.chapterId)
				|| pageInfo != null && pageInfo.chapterId != null
				&& pageInfo.chapterId.equals(newPageInfo.chapterId)
				&& pageInfo.status == newPageInfo.status) {
			return;
		}
		// Claimed on the calling thread before the background work starts, so a later call always
		// gets a higher number.
		final int generation = ++loadGeneration;
		// Drops the previous load's callback if it has not run yet.
		if (pendingTurnTask != null) {
			handler.removeCallbacks(pendingTurnTask);
			pendingTurnTask = null;
		}
		// Trims and ensures one trailing newline, e.g. abc followed by spaces becomes abc plus a
		// newline; empty content stays empty.
		newPageInfo.content = newPageInfo.content.trim();
		if (!TextUtils.isEmpty(newPageInfo.content)
				&& !StringUtil.endsWithNewLine(newPageInfo.content)) {
			newPageInfo.content = newPageInfo.content + "\n";
		}
		pageInfo = newPageInfo;
		// Turn state starts fully enabled; the first chapter blocks turning back and the last
		// chapter blocks turning forward.
		pageHelper.enableAll();
		if (newPageInfo.firstChapter) {
			pageHelper.disablePrevious();
		}
		if (newPageInfo.lastChapter) {
			pageHelper.disableNext();
		}
		new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (loadLock) {
						// Checked under the lock, so a load that waited behind an older one quits
						// if a newer call arrived meanwhile.
						if (generation != loadGeneration) {
							return;
						}
						genuineDrawHelper.loadChapter(newPageInfo);// 加载新章节
						PageLayout.LayoutResult layoutInfo = genuineDrawHelper
								.layoutChapter();
						int turnNumber = layoutInfo.pages;
						genuineDrawHelper.pageTotal = turnNumber;
						// 跳转时显示当前页
						boolean reLayout = true;
						// Mode 0 starts at page 1, mode 2 jumps to jumpToPage, and any other mode
						// starts at the last page, e.g. pageNo 12 for a 12-page chapter. reLayout
						// stays true for a jump.
						switch (loadMode) {
						case 0:// 从前开始
							reLayout = genuineDrawHelper.relayout(
									true, layoutInfo);
							genuineDrawHelper.pageNo = 1;
							break;
						case 2:// 跳转
							PageLayout.LayoutResult jumpResult = genuineDrawHelper.layoutToPage(
									genuineDrawHelper.getLayoutConfig(),
									genuineDrawHelper.getBuffer(),
									jumpToPage,
									new PageLayout.LayoutResult.PageOffsetProvider() {
										@Override
										public int getOffset(int position) {
											return genuineDrawHelper
													.getPageOffset(position);
										}
									});
							genuineDrawHelper.pageNo = jumpResult.pages;
							genuineDrawHelper.setStartOffset(jumpResult.startOffset);
							break;
						default:// 从后开始
							reLayout = genuineDrawHelper.relayout(
									false, layoutInfo);
							genuineDrawHelper.pageNo = turnNumber;
							break;
						}
						// postInvalidate is used because this runs on the loading thread.
						pageDrawer.reload();
						postInvalidate();
						// The event page is the current page after a relayout or jump; otherwise
						// it is the first page for mode 0 and the last page for the others.
						final PageEvent pageInfo = buildPageInfo(reLayout ? (GenuinePage) genuineDrawHelper
								.getCurrentPage()
								: loadMode == 0 ? (GenuinePage) genuineDrawHelper
										.getFirstPage()
										: (GenuinePage) genuineDrawHelper
												.getLastPage());
						// Runs on the handler's thread. The generation is checked again because a
						// newer load may start between posting and running.
						pendingTurnTask = new Runnable() {
							@Override
							public void run() {
								if (generation != loadGeneration) {
									return;
								}
								if (genuineTurnListener != null) {
									genuineTurnListener
											.onChapterLoaded(pageInfo);
								}
								// onPageUpdated posts once more, so the caller's onPageUpdated
								// arrives after onChapterLoaded.
								onPageUpdated();
							}
						};
						handler.post(pendingTurnTask);
						}

					}
				}).start();
	}

	@Override
	public void loadChapterFrom(ChapterInfo pageInfo, int loadMode) {
		loadChapterInternal(pageInfo, 0, loadMode);
	}

	@Override
	public void loadChapter(ChapterInfo pageInfo) {
		// Uses jump mode with page 0.
		loadChapterInternal(pageInfo, 0, 2);
	}

	GenuineDrawHelper createGenuineDrawHelper() {
		// The cast requires factory type 1 to produce a GenuineDrawHelper.
		genuineDrawHelper = (GenuineDrawHelper) new DrawHelperFactory(
				getContext()).create(1);
		return genuineDrawHelper;
	}

	@Override
	public void jumpToPage(int pageno, boolean isOneChapter) {
	}

	@Override
	public void setGenuineTurnListener(GenuineTurnListener turnListener) {
		genuineTurnListener = turnListener;
	}

	@Override
	public void onPageUpdated() {
		// Re-posted to the handler so the caller's listener runs on the handler's thread,
		// whichever thread called this.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (superTurnPageListener != null) {
					superTurnPageListener.onPageUpdated();
				}
			}
		});
	}

	@Override
	public void onPageTurned(final boolean forward) {
		// Auto scroll stops when the loaded chapter's status is not 0.
		if (isAutoScrolling() && genuineDrawHelper != null
				&& pageInfo.status != 0) {
			stopAutoScroll();
		}
		// Built now rather than in the posted task, so the event describes the page that was
		// current at the turn. This local shadows the pageInfo field.
		final PageEvent pageInfo = genuineTurnListener != null
				&& genuineDrawHelper != null ? buildPageInfo((GenuinePage) genuineDrawHelper
				.getCurrentPage())
				: null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug(TAG, "turnedPage");
				if (superTurnPageListener != null) {
					LogUtil.debug(TAG, "mSuperTurnPageListener#turnedPage");
					superTurnPageListener.onPageTurned(forward);
				}
				if (genuineTurnListener != null && pageInfo != null) {
					LogUtil.debug(TAG, "mGenuineTurnListener#turnedPage");
					genuineTurnListener.onPageTurned(forward, pageInfo);
				}
			}
		});
	}

	@Override
	public void notifyTurnAvailable(final boolean forward) {
		// Code 2 means the turn stays within the chapter or the book edge is reached. Code 0 means
		// forward from the last page of a non-final chapter, and code 1 means back from the first
		// page of a non-first chapter. For example, forward on the last page of a middle chapter
		// gives 0.
		if (pageInfo != null) {
			final int availableCode;
			if (forward) {
				if (pageInfo.lastChapter || !genuineDrawHelper.isLastPage()) {
					availableCode = 2;
				} else {
					availableCode = 0;
				}
			} else {
				if (pageInfo.firstChapter || !genuineDrawHelper.isFirstPage()) {
					availableCode = 2;
				} else {
					availableCode = 1;
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (superTurnPageListener != null) {
						superTurnPageListener.notifyTurnAvailable(forward);
					}
					if (genuineTurnListener != null) {
						if (forward) {
							genuineTurnListener.onTurnAvailable(
									true, availableCode);
						} else {
							genuineTurnListener.onTurnAvailable(false,
									availableCode);
						}
					}
				}
			});
		}
	}

	@Override
	public void onTurnCanceled() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (superTurnPageListener != null) {
					superTurnPageListener.onTurnCanceled();
				}
			}
		});
	}

	@Override
	protected boolean canLongPress() {
		// Selection is allowed only when a chapter is loaded and its status is 0.
		return pageInfo != null && pageInfo.status == 0;
	}

	public PageDrawer.CurrentInfo getCurrentInfo() {
		return pageDrawer.getCurrentInfo();
	}

	@Override
	public boolean isChapterFree() {
		return ((GenuinePage) genuineDrawHelper.getCurrentPage()).free;
	}

	@Override
	public boolean hasChapterContent() {
		return genuineDrawHelper.hasContent();
	}

	@Override
	public boolean isReadFinished() {
		return genuineDrawHelper.isFinished();
	}

	@Override
	public int getPageno() {
		return genuineDrawHelper.pageNo;
	}

	@Override
	public int getPageTotal() {
		return genuineDrawHelper.pageTotal;
	}

	@Override
	public long getChapterLength() {
		return genuineDrawHelper.getLength();
	}

	@Override
	public void setChapterTitleVisible(boolean visible) {
		genuineDrawHelper.setChapterTitleVisible(visible);// 显示章节标题
	}

	@Override
	public void updateTurnState(boolean transtiable) {
		// Compares the current page's chapter index with the catalog. Index 0 blocks going back,
		// and with 5 catalog entries an index of 4 or above blocks going forward. Without a
		// catalog, forward stays enabled.
		if (transtiable) {
			pageHelper.enableAll();
			if (((GenuinePage) genuineDrawHelper.getCurrentPage()).chapterIndex <= 0) {
				pageHelper.disablePrevious();
			}
			if (catalog != null
					&& ((GenuinePage) genuineDrawHelper.getCurrentPage()).chapterIndex >= catalog
							.size() - 1) {
				pageHelper.disableNext();
			}
		} else {
			pageHelper.disableAll();
		}
	}

	@Override
	public void setTurnPageListener(TurnPageListener turnPageListener) {
		// Stores the caller's listener only; the base class keeps this view as its listener, so
		// callbacks still pass through the overrides.
		this.superTurnPageListener = turnPageListener;
	}

	@Override
	public void setTextSizeForUnBuy(float textSize) {
		genuineDrawHelper.setTextSizeForUnBuy(textSize);
	}

	@Override
	public void setLinespacingForUnBuy(float rate) {
		genuineDrawHelper.setLineSpacingForUnBuy(rate);
	}

	@Override
	public void stopAutoScroll() {
		// The base method notifies through this view's onPageUpdated, which posts. The call below
		// reaches the caller right away, so the caller is told twice.
		super.stopAutoScroll();
		if (superTurnPageListener != null) {
			superTurnPageListener.onPageUpdated();
		}
	}

	@Override
	protected void onStopAutoScroll(
			AutoScrollPageDrawer autoScrollDrawer) {
		// When scrolling has carried the current page into a different chapter than the loaded
		// one, endScroll(true) is used instead of a plain stop.
		if (((GenuinePage) genuineDrawHelper.getCurrentPage()).chapterIndex != pageInfo.chapterIndex) {
			autoScrollDrawer.endScroll(true);
		} else {
			super.onStopAutoScroll(autoScrollDrawer);
		}
	}

	@Override
	public GenuineDrawHelper getDrawHelper() {
		return genuineDrawHelper;
	}

	/**
	 * catalog must be set and must contain the page's chapterIndex.
	 */
	private PageEvent buildPageInfo(GenuinePage pageData) {
		PageEvent event = new PageEvent();// 页面信息
		event.startOffset = pageData.startOffset;
		event.chapterId = catalog.get(pageData.chapterIndex)
				.getID();
		event.chapterIndex = pageData.chapterIndex;// 加载到第几章
		// A page from a different chapter than the loaded one gets a placeholder event with status
		// -1 and empty content.
		if (pageData.chapterIndex != pageInfo.chapterIndex) {
			event.offset = 0;
			event.status = -1;
			event.chapterName = "";
			event.lastPage = false;
			event.content = "";
		} else {
			event.offset = pageInfo.offset;
			event.status = pageInfo.status;
			event.chapterName = pageInfo.chapterName;
			event.lastPage = genuineDrawHelper.isLastPage();
			// Copies bytes from startOffset up to endOffset, e.g. 100 to 160 gives 60 bytes;
			// indexes past the backing array's length stay 0.
			byte[] contentBytes = new byte[pageData.endOffset - pageData.startOffset];
			ByteBuffer buffer = ByteBuffer
					.wrap(genuineDrawHelper.getBuffer().array());
			for (int index = event.startOffset; index < event.startOffset
					+ contentBytes.length
					&& index < buffer.limit();
			index++) {
				contentBytes[index - event.startOffset] = buffer.get(index);
			}
			// Decoded with the helper's encoding and the page's own unicode flag.
			TextDecoder contentWrapper = new TextDecoder(contentBytes,
					genuineDrawHelper.encoding, pageData.unicode);
			event.content = contentWrapper.decode().getText();
		}
		return event;
	}

	@Override
	public void reset() {
		// Listeners are dropped before the base reset, so stopping auto scroll there notifies
		// nobody.
		genuineTurnListener = null;
		superTurnPageListener = null;
		super.reset();
	}
}
