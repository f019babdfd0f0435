/*
 * Drives the book detail screen. initData checks the network, then starts separate loads for the
 * introduction, top reviews, related subjects, related books, assets, batch discount and
 * chargeable-chapter counts. Most load callbacks post to the handler, so state and view updates
 * run on the thread that built the presenter. Four flags record which of the introduction,
 * reviews, related subjects and related books have finished, whether they succeeded or failed, and
 * checkAllLoaded shows the content only when the introduction has not failed. isLoading combines
 * the batch discount with the chapter count, and user actions mostly go to the model, while the
 * reward and vote dialogs edit the cached introduction and redraw it.
 */
package com.zaldeto.reader.bookstore.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.dao.CatalogDAO;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.ChapterListBookInfo;
import com.zaldeto.reader.bookshelf.mapping.ChapterListParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterListResult;
import com.zaldeto.reader.bookshelf.mapping.GenuineCatalog;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mvp.model.BookDetailModel;
import com.zaldeto.reader.bookstore.mvp.model.BookDetailModelImpl;
import com.zaldeto.reader.bookstore.presenter.callback.BookIntroCallback;
import com.zaldeto.reader.bookstore.presenter.callback.BookReviewCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedBookCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedSubjectCallback;
import com.zaldeto.reader.bookstore.presenter.callback.SimpleCallback;
import com.zaldeto.reader.bookstore.view.BookDetailView;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.childview.SubmitBookScoreDialog;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor rejects a null view because the callbacks below call it without checking.
 */
public class BookDetailPresenterImpl implements BookstoreView {

	private static final String TAG = "BookDetailPresenterImpl";

	private BookDetailView view = null;
	private BookDetailModel model = null;
	private String bookId = null;
	private BookDetailSource source = null;
	/**
	 * The success or the failure path of its load sets each of these four flags, and
	 * checkAllLoaded needs all four to be true.
	 */
	private boolean introLoaded = false;
	private boolean commentsLoaded = false;
	private boolean relatedBooksLoaded = false;
	private boolean relatedSubjectsLoaded = false;
	/**
	 * A later successful introduction clears it again, so only the most recent introduction result
	 * decides whether the content can appear.
	 */
	private boolean introFailed = false;
	/**
	 * It stays null unless a loaded discount is open and has at least one config, so isLoading can
	 * read configs.get(0).num without a size check.
	 */
	public BatchPayDiscount batchDiscount = null;
	private Context context = null;
	/**
	 * new Handler() binds to the looper of the thread that constructs the presenter, and the load
	 * callbacks post through it.
	 */
	private Handler handler = new Handler();
	/**
	 * This is the number of chapters that are neither free nor bought while the book has no active
	 * time-limited offer. countUnpaidChapters and fetchChapterList both rewrite it, and the last
	 * one to finish wins.
	 */
	private int purchasedChapterCount = 0;
	/**
	 * This is the last loaded introduction. The reward and vote callbacks change its counters in
	 * place and redraw it, and they do nothing while it is null.
	 */
	private BookIntroduction bookIntroduction = null;
	/**
	 * This holds the catalog observation from countUnpaidChapters so that release or a later call
	 * can end it.
	 */
	private Subscription chapterSubscription;
	public BookDetailPresenterImpl(BookDetailView bookDetailView, Context context, String bookId, BookDetailSource source) {
		view = bookDetailView;
		if (view == null) {
			throw new RuntimeException("BookDetailPresenterImpl constructor error: IBookDetailView is null");
		}

		model = new BookDetailModelImpl(context);

		this.context = context;
		this.bookId = bookId;
		this.source = source;
	}

	/**
	 * Without a network it shows the network error state and a message, and nothing is requested.
	 * Otherwise every load starts at once and results arrive in any order.
	 */
	@Override
	public void initData() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showNetworkError();
			view.showMessage(context.getString(R.string.http_no_net_error));
			DebugLog.error(TAG, "initData error: network unavailable");
			return;
		}

		// Loading stays visible until checkAllLoaded reaches showContent or until the introduction
		// failure switches to the error state.
		view.showLoading();

		loadIntroduction();
		loadTopReviews(true);
		loadRelatedSubjects();
		loadRelatedBooks();
		loadAssetsInfo();
		loadBatchDiscount();
		countUnpaidChapters();
		fetchChapterList();
	}

	@Override
	public void shareBook() {
		model.shareBook();
	}

	@Override
	public void downloadBook() {
		model.downloadBook();
	}

	@Override
	public void openSearch() {
		model.openSearch();
	}

	@Override
	public void openBookstore() {
		model.openBookstore();
	}

	@Override
	public void openBookshelf() {
		model.openBookshelf();
	}

	@Override
	public void openCategory(String categoryId,String categoryName) {
		model.openCategory(categoryId,categoryName);
	}

	@Override
	public void openSearchResult(String key) {
		model.openSearchResult(key);
	}

	@Override
	public void openRecommendReason(RecommendReason data) {
		model.openRecommendReason(data);
	}

	@Override
	public void showScoreDialog(String bookId) {
		// A successful submit shows the returned score. A failure leaves the view unchanged.
		model.showScoreDialog(bookId, new SubmitBookScoreDialog.SubmitScoreListener() {

			@Override
			public void onSubmitSuccess(double score) {
				view.setScore(score);
			}

			@Override
			public void onSubmitFailed() {
			}
		});
	}

	@Override
	public void openHotSearch(HotSearch item) {
		model.openHotSearch(item);
	}

	@Override
	public void openRewardRank(String bookId,String bookName) {
		model.openRewardRank(bookId,bookName);
	}

	@Override
	public void openCatalogue() {
		model.openCatalogue();
	}

	@Override
	public void showRewardDialog(String bookId, String bookName) {

		if (!UserAccountManager.getInstance().isLoggedIn()) {

			// 28: login entry code for rewarding from the book detail page
			LoginActivity.startWithFrom(context, 28);
			return;
		}

		// The dialog gets a new BookDetailSource(1, "") instead of the source this screen was
		// opened with.
		RewardDialog dialog = new RewardDialog(context, bookId, bookName, new BookDetailSource(1, ""));
		dialog.setOnRewardListener(new RewardDialog.OnRewardListener() {

			@Override
			public void onRewardSuccess() {
				if (bookIntroduction != null) {
					// The reward is counted locally and the cached introduction is redrawn, with
					// no reload from the model.
					bookIntroduction.rewardTimes += 1;
					view.showIntroduction(bookIntroduction);
				}
			}

			@Override
			public void onRewardFailed() {

			}
		});

		dialog.show();

		// The click is reported after the dialog is shown. The not-logged-in path above returns
		// before this, so it reports nothing.
		StatReporter.reportEventPair(context, "Click", "name", "detail7");
	}

	@Override
	public void openReviewDetail(int position,int requestCode) {
		model.openReviewDetail(position,requestCode);
	}

	@Override
	public void praiseReview(String reviewId) {
		// On success, the reviews reload with initialLoad false, so commentsLoaded and
		// checkAllLoaded are not touched again.
		model.praiseReview(new SimpleCallback() {
			@Override
			public void onSuccess(String msg) {
				loadTopReviews(false);
			}

			@Override
			public void onFailure(String msg) {
				view.showMessage(msg);
			}
		},reviewId);
	}

	@Override
	public void praiseComment(String commentId) {
		model.praiseComment(new SimpleCallback() {
			@Override
			public void onSuccess(String msg) {
				loadTopReviews(false);
			}

			@Override
			public void onFailure(String msg) {
				view.showMessage(msg);
			}
		}, commentId);
	}

	@Override
	public void openAllComments(String bookId,String bookCover,int commentCount, int requestCode) {
		model.openAllComments(bookId,bookCover,commentCount,requestCode);
	}

	@Override
	public void openSubject(RelatedSubjectBookWrap wrap) {
		model.openSubject(wrap);
	}

	@Override
	public void openBookDetail(String bookId, BookDetailSource bookDetailSource) {
		model.openBookDetail(bookId, bookDetailSource);
	}

	@Override
	public void showMessageWithCallback(String bookId, BookDetailSource bookDetailSource) {
		// This opens a book detail page with the given id and source, the same as openBookDetail.
		model.openBookDetail(bookId, bookDetailSource);
	}

	@Override
	public void showCommentDialog(String bookId) {

		model.showCommentDialog(bookId, 0, false);
	}

	@Override
	public boolean addToBookshelf() {
		return model.addToBookshelf();
	}

	@Override
	public void openGenuineRead(String bookId, String bookName,
							String coverUrl,String authorName) {
		model.openGenuineRead(bookId,bookName,coverUrl,authorName);
	}

	@Override
	public boolean isLoading() {

		// This tells whether the batch discount applies: the user is logged in, at least one
		// chargeable chapter remains, and that count reaches the first config's num. With no
		// discount the minimum is 0, so 3 chapters give true. With a first num of 10, 3 gives
		// false and 12 gives true.
		boolean show = false;
		if (UserAccountManager.getInstance().isLoggedIn()) {

			int minCount = 0;
			if (batchDiscount != null && !batchDiscount.configs.isEmpty()) {
				minCount = batchDiscount.configs.get(0).num;
			}

			if (purchasedChapterCount > 0 && purchasedChapterCount >= minCount) {
				show = true;
			}
		}

		return show;
	}

	@Override
	public void showMonthTicketDialog(BaseBook bookData) {
		// Position 1 matches vote type 1 in voteListener, which adds to monthTkNum.
		showVoteDialog(bookData, 1);
	}

	@Override
	public void showRecommendTicketDialog(BaseBook bookData) {
		// Position 2 matches vote type 2 in voteListener, which adds to suggestTkNum.
		showVoteDialog(bookData, 2);
	}

	@Override
	public void release() {
		// countUnpaidChapters hands the same field to unsubscribe before replacing it.
		if (chapterSubscription != null){
			chapterSubscription.unsubscribe();
		}
	}

	private void loadIntroduction() {
		model.loadBookIntroduction(new BookIntroCallback() {

			@Override
			public void onIntroLoaded(final BookIntroduction intro) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						introFailed = false;
						introLoaded = true;
						// The introduction is cached before checkAllLoaded so that the reward and
						// vote callbacks can update it. If showContent is reached, it runs just
						// before the introduction is drawn.
						bookIntroduction = intro;
						checkAllLoaded();
						view.showIntroduction(intro);
					}
				});
			}

			@Override
			public void onIntroFailed(final String error) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Only this path sets introFailed, and it blocks checkAllLoaded from
						// reaching view.showContent.
						introFailed = true;
						view.showNetworkError();
						view.showMessage(error);
					}
				});
			}
		}, bookId, source);
	}

	/**
	 * initialLoad false only refreshes the review list. On failure it shows nothing, so the old
	 * reviews stay.
	 */
	@Override
	public void loadTopReviews(final boolean initialLoad) {
		model.loadTopReviews(new BookReviewCallback() {

			@Override
			public void onReviewsLoaded(final BookReviewCommentWrap reviews) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Only the initial load counts toward checkAllLoaded. A null result on
						// success still sets the flag but leaves the review list as it is.
						if (initialLoad) {
							commentsLoaded = true;
							checkAllLoaded();
						}
						if (reviews != null) {
							view.showCommentCount(reviews.total);
							view.showReviewComments(reviews);
						}
					}
				});
			}

			@Override
			public void onReviewsFailed(String msg) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A failed initial load still sets the flag, so one failing section cannot
						// hold the page in loading. It shows a count of zero and passes null as
						// the list.
						if (initialLoad) {
							commentsLoaded = true;
							checkAllLoaded();
							view.showCommentCount(0);
							view.showReviewComments(null);
						}
					}
				});
			}
		}, bookId);
	}

	private void loadRelatedSubjects() {
		model.loadRelatedSubjects(new RelatedSubjectCallback() {

			@Override
			public void onLoaded(final List<RelatedSubjectBookWrap> relatedList) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Like the related books below, success and failure both mark the section
						// loaded. Failure passes null to the view.
						relatedSubjectsLoaded = true;
						checkAllLoaded();
						view.showRelatedSubjects(relatedList);
					}
				});
			}

			@Override
			public void onFailed(String msg) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						relatedSubjectsLoaded = true;
						checkAllLoaded();
						view.showRelatedSubjects(null);
					}
				});
			}
		}, bookId);
	}

	private void loadRelatedBooks() {
		model.loadRelatedBooks(new RelatedBookCallback() {

			@Override
			public void onRelatedLoaded(final RelatedBookWrap relatedBooks) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						relatedBooksLoaded = true;
						checkAllLoaded();
						view.showRelatedBooks(relatedBooks);
					}
				});
			}

			@Override
			public void onRelatedFailed(String msg) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						relatedBooksLoaded = true;
						checkAllLoaded();
						view.showRelatedBooks(null);
					}
				});
			}
		}, bookId);
	}

	private void loadAssetsInfo() {
		model.loadAssetsInfo();
	}

	private void loadBatchDiscount() {
		ReadModel.getInstance().loadBatchPayDiscount(new ResultCallback<BatchPayDiscount>() {

			@Override
			public void onSuccess(final BatchPayDiscount discount) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						// A closed discount or an empty or null config list leaves batchDiscount
						// as it was, so isLoading falls back to a minimum of 0.
						if (discount.isOpenDiscount() && discount.configs != null && !discount.configs.isEmpty()) {

							batchDiscount = discount;
						}
					}
				});
			}

			@Override
			public void onFailed(int code, String msg) {

			}
		}, bookId);
	}

	private void checkAllLoaded() {
		// Each of the four tracked loads calls this once, so the last one to finish reaches
		// showContent. After an introduction failure none does, and the error state stays.
		if (!introFailed) {
			if (introLoaded && commentsLoaded && relatedSubjectsLoaded && relatedBooksLoaded) {
				view.showContent();
			}
		}
	}

	private void countUnpaidChapters() {
			// On a pool thread, this ends any earlier catalog observation and then subscribes to
			// the local catalog of this book. Each emission recounts, and updateDiscountTag is
			// called directly on the emitting thread, not through the handler.
			QueueThreadPool.execute(new Runnable() {
					@Override
					public void run() {
							if (chapterSubscription != null) {
									chapterSubscription.unsubscribe();
							}
							chapterSubscription = new CatalogDAO(BaseApplication.getInstance())
												  .observeCatalogs(bookId)
												  .subscribe(new Action1<List<ChapterCatalog>>() {
														  @Override
														  public void call(List<ChapterCatalog> chapters) {
																  // The count resets on every emission so that
																  // repeated emissions do not add up. For example, 5
																  // chapters with 2 free and 1 bought give 2.
																  purchasedChapterCount = 0;

																  for (ChapterCatalog chapter : chapters) {
																		  if (isChapterLocked(chapter)) {
																				  purchasedChapterCount++;
																		  }
																  }


																  view.updateDiscountTag();
														  }
												  });
					}
			});
	}

	private void fetchChapterList() {
		// This fetches the chapter list from the server, so the count also reflects chapters that
		// are not yet in the local catalog.
		ChapterListParams mParam = new ChapterListParams();
		mParam.bookId = bookId;
		BookshelfApi.getChapterList(new HttpResponseListener<ChapterListResult>(ChapterListResult.class, new HttpResponseListener.ResponseCallback() {

			@Override
			public void onFailedResponse(HttpBaseFailedResult arg0) {
			}

			@Override
			public void onSuccessResponse(Object obj) {

				handleChapterList((ChapterListResult) obj);
			}

			public void handleChapterList(final ChapterListResult result) {

				// A null result or a missing dataJson ends here without touching the count.
				if (result == null || result.dataJson == null) {
					return;
				}

				// The catalog is built and counted on a pool thread, and the view is then called
				// directly from that thread.
				QueueThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						// Count the chargeable chapters of the fetched catalog
						List<GenuineCatalog> catalogs = result.createCatalog();
						if (catalogs == null) {
							return;
						}
						List<ChapterCatalog> llchapters = new ArrayList<>();
						ChapterListBookInfo bookinfo = result.createBookInfo();
						for (GenuineCatalog catalog : catalogs) {
							// Every chapter takes the book-level status and chargeType from the
							// same result.
							ChapterCatalog chapterCatalog = new ChapterCatalog(bookId, bookinfo.status, bookinfo.chargeType, catalog);
							llchapters.add(chapterCatalog);
						}
						// This overwrites whatever countUnpaidChapters last counted.
						purchasedChapterCount = 0;

						for (ChapterCatalog chapter : llchapters) {
							if (isChapterLocked(chapter)) {
								purchasedChapterCount++;
							}
						}
						view.updateDiscountTag();
					}
				});
			}
		}), context, mParam);
	}

	private boolean isChapterLocked(ChapterCatalog chapter) {
		// During an active time-limited offer every chapter returns false, so the count becomes 0
		// and isLoading returns false.
		return !chapter.isFree &&
			   !chapter.isbuyed &&
			   TimeLimitedManager.getInstance(BaseApplication.getInstance()).getActiveTimeLimited(bookId) == null;
	}

	private void showVoteDialog(BaseBook book, int pos) {

		// A user who is not logged in is sent to login, and no dialog is shown. A pos other than 1
		// or 2 just returns.
		if (!UserAccountManager.getInstance().isLoggedIn()) {

			// login entry codes for the two vote dialogs
			if (pos == 1) {
				LoginActivity.startWithFrom(context, 38);
			} else if (pos == 2) {
				LoginActivity.startWithFrom(context, 39);
			}
			return;
		}

		VoteDialog dialog = new VoteDialog(context, book, pos);
		dialog.setListener(voteListener);
		dialog.show();
	}

	/**
	 * Type 1 adds the value to monthTkNum and type 2 adds it to suggestTkNum. Any other type
	 * changes no counter but still redraws the cached introduction.
	 */
	private VoteDialog.VoteListener voteListener = new VoteDialog.VoteListener() {

		@Override
		public void onVoteFailed() {
		}

		@Override
		public void onVoteCountChanged(int type, int value) {

			if (bookIntroduction != null) {
				if (type == 1) {
					bookIntroduction.monthTkNum += value;
				} else if (type == 2) {
					bookIntroduction.suggestTkNum += value;
				}

				view.showIntroduction(bookIntroduction);
			}
		}
	};
}
