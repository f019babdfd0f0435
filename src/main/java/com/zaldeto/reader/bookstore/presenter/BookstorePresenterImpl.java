/*
 * Drives the bookstore home screen by passing callbacks to the model and turning their results
 * into view states. refreshData, fetchNewData and loadMoreData post their results to a handler
 * bound to the constructing thread. They differ in which lists they show and in whether loading is
 * shown first or hidden at the end, and each ends a result with no data with showEmpty on load or
 * showRetry on failure. loadBottomData updates the view directly from its callback, and
 * navigation, clearing, removal and release go straight to the model.
 */
package com.zaldeto.reader.bookstore.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.mvp.model.BookstoreModel;
import com.zaldeto.reader.bookstore.detail.BookstoreModelImpl;
import com.zaldeto.reader.bookstore.presenter.callback.BannerCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RecommendCallback;
import com.zaldeto.reader.bookstore.view.BookstoreHomeView;

import java.util.List;

public class BookstorePresenterImpl implements BookstorePresenter {

	private final String TAG = "BookstorePresenterImpl";

	private BookstoreHomeView view = null;
	private BookstoreModel model = null;
	/**
	 * This handler is bound to the looper of the thread that constructs the presenter. Three of
	 * the four load methods post their view updates through it.
	 */
	private Handler handler = new Handler();

	public BookstorePresenterImpl(BookstoreHomeView mBookstoreView, Context context) {
		view = mBookstoreView;
		// The callbacks use the view without checking, so a null view is rejected here.
		if (view == null) {
			throw new RuntimeException("BookstorePresenterImpl constructor error: mBookstoreView is null");
		}

		model = new BookstoreModelImpl(context);
	}

	@Override
	public void refreshData() {

		// Loading is shown before the request, and both callbacks hide it first thing, before any
		// empty or retry state.
		view.showLoading();

		model.loadBannersAndRecommend(new BannerCallback() {

			@Override
			public void onLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final String newContentTip,
									 final boolean hasData) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.showBanners(banners);
						view.showRecommendList(recommends);

						// An empty message or new-content tip is not passed on.
						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (!TextUtils.isEmpty(newContentTip)){
							view.showNewContentTips(newContentTip);
						}

						// A loaded result with no data ends with showEmpty. The failure
						// callback below ends with showRetry instead.
						if (!hasData) {
							view.showEmpty();
						}
					}

				});
			}

			@Override
			public void onFailed(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final boolean hasData) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						// A failure still passes along any banners and recommends that came with
						// it before deciding on retry.
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (!hasData) {
							view.showRetry();
						}
					}

				});
			}

		});

	}

	@Override
	public void fetchNewData() {

		// Unlike refreshData, no loading state is shown up front. hideLoading runs only while there is
		// data; otherwise the end state replaces it.
		model.fetchNewData(new BannerCallback() {

			@Override
			public void onLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final String newContentTip,
									 final boolean hasData) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (!TextUtils.isEmpty(newContentTip)){
							view.showNewContentTips(newContentTip);
						}

						if (hasData) {
							view.hideLoading();
						} else {
							view.showEmpty();
						}
					}
				});
			}

			@Override
			public void onFailed(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final boolean hasData) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (hasData) {
							view.hideLoading();
						} else {
							view.showRetry();
						}
					}
				});
			}

		});

	}

	@Override
	public void resetCurrentPage() {

		// The paging position lives in the model, so this only resets it there.
		model.resetCurrentPage();

	}

	@Override
	public void loadMoreData() {

		model.loadMoreData(new BannerCallback() {

			@Override
			public void onLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final String newContentTip,
									 final boolean hasData) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						// The recommends of a loaded page are appended as more recommends, and banners
						// are ignored. A failed result below uses neither list.
						view.showMoreRecommends(recommends);

						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (hasData) {
							view.hideLoading();
						} else {
							view.showEmpty();
						}
					}
				});
			}

			@Override
			public void onFailed(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String message,
									 final boolean hasData) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						if (!TextUtils.isEmpty(message)){
							view.showMessage(message);
						}

						if (hasData) {
							view.hideLoading();
						} else {
							view.showRetry();
						}
					}
				});
			}

		});
	}

	@Override
	public void loadBottomData() {

		model.loadBottomData(new RecommendCallback() {

			@Override
			public void onRecommendLoaded(final List<RecommendData> recommends, final String message) {

				// This callback is not posted through the handler, so the view is updated on
				// whatever thread the model calls back on.
				view.showBottomRecommends(recommends);

				if (!TextUtils.isEmpty(message)){
					view.showMessage(message);
				}

			}

			@Override
			public void onError(final String message) {

				// The load-more failure state is shown before any error message.
				view.showLoadMoreFailed();

				if (!TextUtils.isEmpty(message)){
					view.showMessage(message);
				}
			}
		});
	}

	@Override
	public void clearBanners() {
		model.clearBanners();
	}

	@Override
	public void clearRecommends() {
		model.clearRecommends();
	}

	@Override
	public void openSearch() {
		model.openSearch();
	}

	@Override
	public void openCategory() {
		model.openCategory();
	}

	@Override
	public void openRank() {
		model.openRank();
	}

	@Override
	public void openFreeBooks() {
		model.openFreeBooks();
	}

	@Override
	public void openFinishedBooks() {
		model.openFinishedBooks();
	}

	@Override
	public void openMaleTopic() {
		model.openMaleTopic();
	}

	@Override
	public void openFemaleTopic() {
		model.openFemaleTopic();
	}

	@Override
	public void release() {
		// The model holds the loaded lists and requests, so releasing them is left to it.
		model.release();
	}

	@Override
	public void removeRecommend(int position) {
		// Called with null flags, before removeRecommend for the same position.
		model.removeTags(position,null);
		model.removeRecommend(position);
	}

	@Override
	public void openRecommend(int position) {
		model.openRecommend(position);
	}

	@Override
	public void openBanner(int position) {
		model.openBanner(position);
	}


}
