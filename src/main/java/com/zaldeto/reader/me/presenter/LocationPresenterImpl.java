/*
 * Connects a PersonalSpaceModelImpl loader to a RoseTaskView. Each load method passes the loader
 * an anonymous callback that forwards success data or error text to the view. loadDetail, which
 * start also runs, forwards personal info. loadCount forwards the rose total, and loadAvatars
 * forwards the avatar list for the LocationBean it is given. All failures reach the view through
 * onError.
 */
package com.zaldeto.reader.me.presenter;

import android.content.Context;

import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.callback.AvatarResultCallback;
import com.zaldeto.reader.me.callback.IdResultCallback;
import com.zaldeto.reader.me.callback.TaskResultCallback;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.model.PersonalSpaceModel;
import com.zaldeto.reader.me.model.PersonalSpaceModelImpl;
import com.zaldeto.reader.me.view.RoseTaskView;

import java.util.List;

public class LocationPresenterImpl implements LocationPresenter{
	private static final String TAG = "BookDetailPresenterImpl";
	private RoseTaskView view = null;
	private PersonalSpaceModel loader = null;
	private boolean loading = false;
	private Context context = null;
	/**
	 * The constructor's location is kept here, but loadAvatars uses the bean passed to it rather
	 * than this field.
	 */
	private final LocationBean location;

	public LocationPresenterImpl(RoseTaskView view, Context context, LocationBean location) {
		this.view = view;
		// A null view aborts construction, so every callback below can call view directly.
		if(null == this.view){
			throw new RuntimeException("PersonalSpacePresenterImpl constructor error: IBookDetailView is null");
		}
		this.loader = new PersonalSpaceModelImpl(context);
		this.context = context;
		this.location = location;
	}
	
	@Override
	public void start() {
		loadDetail();
	}

	@Override
	public void loadDetail() {
		loader.loadPersonalInfo(new TaskResultCallback() {
			@Override
			public void onPersonInfoReceived(PersonInfoEntity entity) {
				view.onPersonInfoLoaded(entity);
			}

			@Override
			public void onMessageReceived(String message) {
				view.onError(message);
			}
		});
	}

	@Override
	public void loadCount() {
		loader.loadRoseTotal(new IdResultCallback() {
			@Override
			public void onCountReceived(int count) {
				view.onRoseTotalLoaded(count);
			}

			@Override
			public void onMessageReceived(String message) {
				// On failure the view first receives a total of 0 and then the error text, so a
				// failed load still reports a count.
				view.onRoseTotalLoaded(0);
				view.onError(message);
			}
		});
	}

	@Override
	public void loadAvatars(final LocationBean locationBean) {
		loader.loadAvatars(new AvatarResultCallback() {
			@Override
			public void onAvatarsReceived(List<AvatarListData> datas) {
				view.onAvatarsLoaded(datas);
			}

			@Override
			public void onError(String message) {
				view.onError(message);
			}
		},locationBean);
	}

}
