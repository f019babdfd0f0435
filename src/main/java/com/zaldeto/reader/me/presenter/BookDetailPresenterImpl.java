/*
 * Loads personal info through a PersonalInfoModelImpl created from the context and forwards the
 * outcome to the TaskActionListener view. On success the view gets the PersonInfoEntity, and on
 * failure it gets the message string. start only calls loadDetail. Each call issues a new load
 * with its own anonymous callback, so repeated calls can each deliver a result to the view.
 */
package com.zaldeto.reader.me.presenter;

import android.content.Context;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.callback.TaskResultCallback;
import com.zaldeto.reader.me.model.PersonalInfoModel;
import com.zaldeto.reader.me.model.PersonalInfoModelImpl;
import com.zaldeto.reader.me.view.TaskActionListener;

/**
 * @描述 书籍详情
 */
public class BookDetailPresenterImpl implements BookDetailPresenter{
	private static final String TAG = "BookDetailPresenterImpl";
	private TaskActionListener view = null;
	private PersonalInfoModel loader = null;
	private boolean loading = false;
	private Context context = null;
	
	public BookDetailPresenterImpl(TaskActionListener view, Context context) {
		this.view = view;
		// A null view fails construction with a RuntimeException, which is why the callbacks below
		// use view without checks.
		if(null == this.view){
			throw new RuntimeException("PersonalSpacePresenterImpl constructor error: IBookDetailView is null");
		}
		this.loader = new PersonalInfoModelImpl(context);
		this.context = context;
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
				// Failure text is forwarded unchanged through onMessage rather than
				// onPersonInfoLoaded.
				view.onMessage(message);
			}
		});
	}

}
