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
	 * Created on the constructing thread, so model callbacks posted here reach the view on that
	 * thread's Looper.
	 */
	private Handler handler = new Handler();

	public BookstorePresenterImpl(BookstoreHomeView mBookstoreView, Context context) {
		view = mBookstoreView;
		if (view == null) {
			throw new RuntimeException("BookstorePresenterImpl constructor error: mBookstoreView is null");
		}

		model = new BookstoreModelImpl(context);
	}

	@Override
	public void refreshData() {

		// The loading state is shown before the request; both outcomes below clear it.
		view.showLoading();

		model.loadBannersAndRecommend(new BannerCallback() {

			@Override
			public void onFullLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final String moreText,
									 final boolean hasMore) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.showBanners(banners);
						view.showRecommendList(recommends);

						// An empty title or more-text leaves whatever the view showed before.
						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (!TextUtils.isEmpty(moreText)){
							view.showMoreText(moreText);
						}

						// A full result with nothing more ends with showEmpty. The partial
						// callback below ends with showRetry instead.
						if (!hasMore) {
							view.showEmpty();
						}
					}

				});
			}

			@Override
			public void onPartLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final boolean hasMore) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						view.hideLoading();
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (!hasMore) {
							view.showRetry();
						}
					}

				});
			}

		});

	}

	@Override
	public void loadMoreData() {

		// Unlike refreshData, no loading state is shown up front. hideLoading runs only while more
		// pages remain; otherwise the end state replaces it.
		model.loadBanners(new BannerCallback() {

			@Override
			public void onFullLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final String moreText,
									 final boolean hasMore) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (!TextUtils.isEmpty(moreText)){
							view.showMoreText(moreText);
						}

						if (hasMore) {
							view.hideLoading();
						} else {
							view.showEmpty();
						}
					}
				});
			}

			@Override
			public void onPartLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final boolean hasMore) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						view.showBanners(banners);
						view.showRecommendList(recommends);

						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (hasMore) {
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
	public void cancelRequests() {

		model.onResume();

	}

	@Override
	public void loadRecommendData() {

		model.loadTabs(new BannerCallback() {

			@Override
			public void onFullLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final String moreText,
									 final boolean hasMore) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						// The recommends of a full result go to the rank list, and banners are
						// ignored. A partial result below uses neither list.
						view.showRankList(recommends);

						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (hasMore) {
							view.hideLoading();
						} else {
							view.showEmpty();
						}
					}
				});
			}

			@Override
			public void onPartLoaded(final List<BookstoreBanner> banners,
									 final List<RecommendData> recommends,
									 final String listTitle,
									 final boolean hasMore) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						if (!TextUtils.isEmpty(listTitle)){
							view.showSectionTitle(listTitle);
						}

						if (hasMore) {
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
	public void loadHotRecommend() {

		model.loadRecommend(new RecommendCallback() {

			@Override
			public void onRecommendLoaded(final List<RecommendData> recommends, final String title) {

				// Both callbacks touch the view directly without handler, so they run on whichever
				// thread the model calls them from.
				view.showHotList(recommends);

				if (!TextUtils.isEmpty(title)){
					view.showSectionTitle(title);
				}

			}

			@Override
			public void onError(final String title) {

				view.onViewReady();

				if (!TextUtils.isEmpty(title)){
					view.showSectionTitle(title);
				}
			}
		});
	}

	@Override
	public void cancelRefresh() {
		model.cancelRefresh();
	}

	@Override
	public void cancelLoadMore() {
		model.refresh();
	}

	@Override
	public void reloadBanners() {
		model.cancelRequests();
	}

	@Override
	public void loadRankList() {
		model.onDestroy();
	}

	@Override
	public void loadSubjectList() {
		model.startLoading();
	}

	@Override
	public void loadFreeList() {
		model.stopLoading();
	}

	@Override
	public void loadFinishedList() {
		model.showEmpty();
	}

	@Override
	public void loadNewList() {
		model.showError();
	}

	@Override
	public void loadTopList() {
		model.reload();
	}

	@Override
	public void loadOtherList() {
		model.onPause();
	}

	@Override
	public void switchCategory(int type) {
		// Called with null flags, before loadCategory for the same type.
		model.loadPageWithFlags(type,null);
		model.loadCategory(type);
	}

	@Override
	public void loadCategory(int position) {
		model.loadPage(position);
	}

	@Override
	public void showCategory(int position) {
		model.switchTab(position);
	}


}
