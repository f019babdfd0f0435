/*
 * Main screen activity that hosts a MainTabFragment and, on creation, fires a batch of independent
 * startup requests whose results are cached in AppConfigStore and UserDataStore. The initial tab
 * comes from the TAB_ID_KEY extra, and later intents can switch tabs through onNewIntent. When
 * IntentJumpHandler reports that it handled the launch intent, the survey dialog is deferred:
 * onPause arms a flag, and the next onResume shows the survey. A registered broadcast receiver
 * compares the device's default sex with the user's sex to open social screens or refresh the
 * bookstore tab. onDestroy resets shared singletons and unregisters that receiver.
 */
package com.zaldeto.reader.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.circle.BookstoreCircleHelper;
import com.zaldeto.reader.bookstore.stack.BookDetailActivityStack;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigResult;
import com.zaldeto.reader.bookstore.ui.childview.SurveyDialog;
import com.zaldeto.reader.bookstore.ui.fragment.RecommendFragment;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.tabfragment.MainTabFragment;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UpdateManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.EmojiManager;
import com.zaldeto.reader.common.helper.IntentJumpHandler;
import com.zaldeto.reader.common.helper.ServerTime;
import com.zaldeto.reader.common.helper.AppLauncher;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleData;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleResult;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.RefreshSessionResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.social.DynamicExampleListResult;
import com.zaldeto.reader.me.mapping.social.GetServerTimeParam;
import com.zaldeto.reader.me.mapping.social.GetServerTimeResult;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseInfoDialog;
import com.zaldeto.reader.message.chat.MessageOverlayManager;
import com.zaldeto.reader.push.util.PushUtils;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.example.urlconfig.UrlConfigManager;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.TokenResult;
import com.talsanor.im.oss.OssManager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity{
	private static final String TAG = "MainActivity";
	/**
	 * Null until init() calls addTabFragment, so onNewIntent and refreshBookstoreTab both check it
	 * before use.
	 */
	private MainTabFragment tabFragment = null;
	/**
	 * Window for the double-press exit in onKeyDown. A second back press less than 2000 ms after
	 * the previous one closes the screen.
	 */
	private static final long EXIT_INTERVAL_MS = 2000;
	/**
	 * Starts at 0, so the first back press is compared against the epoch and can never fall inside
	 * the exit window.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Shared key for the launch extra read by init and onNewIntent and for the MainTabFragment
	 * argument bundle.
	 */
	public final static String TAB_ID_KEY = "TabId";
	/**
	 * Holds the return value of IntentJumpHandler.handleJumpIntent. It is consumed and cleared by
	 * the first onPause after it is set.
	 */
	private boolean openedFromIntent = false;
	private boolean showDialogOnResume = false;//标记是否在onResume时展示调查问卷
	
	/**
	 * Does nothing for a null context. Otherwise it puts the tab id in the extras that init() or
	 * onNewIntent read.
	 */
	public static void start(Context context, int tabId) {
		if (null != context) {
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(TAB_ID_KEY, tabId);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
		setSwipeBackEnabled(false);
		
		//从保存状态恢复时清空回退栈
		if (savedInstanceState != null)
		{
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry synchronously, before
			// init() adds a fresh MainTabFragment.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		initViews();
		// init() runs after the back stack is cleared, so the tab fragment it adds is the only one
		// it creates.
		init();
		GiftManager.getInstance().fetchUserGiftsNow(true);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation. checkForUpdate clears the first-run flag,
		// so only the first resume reports first run.
		checkForUpdate();
		
		//由intent打开时，弹窗推迟到onResume时显示
		if (showDialogOnResume) {
			// showDialogOnResume is cleared only when the survey is actually shown. If no survey
			// is needed, the flag stays set and is checked again on every later resume.
			if (AppConfigStore.getInstance().isNeedShowSurvey()) {
				showDialogOnResume = false;
				new SurveyDialog(this).show();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// When a jump intent was handled, the survey is not shown on the current resume. It is
		// shown on the resume that follows the first pause.
		if (openedFromIntent) {
			showDialogOnResume = true;
			openedFromIntent = false;
		}
	}

	/**
	 * <h1>检查版本更新</h1>
	 */
	private void checkForUpdate() {
		// The flag is read before the update check and cleared after it, so exactly one call
		// passes true to checkUpdate.
		boolean firstRun = AppConfigStore.getInstance().isFirstRun();
		UpdateManager.getInstance(this).checkUpdate(this, true, firstRun);
		
		if(firstRun)
			AppConfigStore.getInstance().setFirstRun(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// -1 is the default when the extra is missing, and any negative value leaves the current
		// tab unchanged. The new intent is not passed to setIntent, so getIntent() keeps returning
		// the creating intent.
		int tabId = intent.getIntExtra(TAB_ID_KEY, -1);
		if (tabId >= 0 && tabFragment != null)
			tabFragment.showTab(tabId);

		if (intent != null) {
			// This overwrites any flag left from an earlier intent that onPause has not yet
			// consumed.
			openedFromIntent = IntentJumpHandler.handleJumpIntent(this, intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Every back press shows the toast and returns true, so the default back handling never
		// runs from this path. For example, a press at t=10000 with the previous one at 0 gives a
		// gap of 10000, which is not under 2000, so only the toast appears. A press at t=11500
		// gives 1500 < 2000, so the toast is cancelled and onBackPressed runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ToastUtils.showToast(this, this.getString(R.string.toast_back_key_click_again_exit_app));
			
			if (System.currentTimeMillis() - lastBackPressTime < EXIT_INTERVAL_MS) {
				ToastUtils.cancelToast();
				onBackPressed();
			}
			
			// Updated even on the exiting press. A third press 1500 ms after an exit press would
			// still count as a double press.
			lastBackPressTime = System.currentTimeMillis();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	private void initViews() {
	}
	
	/**
	 * Creates a new MainTabFragment on every call and adds it to fl_main_frame. Tab 0 passes no
	 * arguments at all, so the fragment falls back to its own default.
	 */
	private void addTabFragment(int tabId) {
		tabFragment = new MainTabFragment();
		
		if (tabId != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt(TAB_ID_KEY, tabId);
			tabFragment.setArguments(bundle);
		}
		
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.fl_main_frame, tabFragment);
		// commitAllowingStateLoss commits without throwing IllegalStateException if the activity
		// state has already been saved. The cost is that the transaction may be lost on restore.
		trans.commitAllowingStateLoss();
	}
	
	private void init() {
		// Sets the running flag and starts all startup requests before any UI is attached. The
		// requests complete asynchronously, in no fixed order.
		loadStartupData();
		int tabId = 0;
		// Any exception while reading the extra falls back to tab 0, which adds the fragment
		// without arguments.
		try {
			tabId = getIntent().getIntExtra(TAB_ID_KEY, 0);
		} catch (Exception e) {
		}
		
		addTabFragment(tabId);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The result drives the survey deferral through onPause and onResume.
			openedFromIntent = IntentJumpHandler.handleJumpIntent(this, intent);
		}
		// The receiver must exist before releaseResources, which unregisters it only when the
		// field is non-null.
		registerActionReceiver();

		// Copies the STS URL from the account manager into OssManager once, at creation. Later
		// changes to the account's URL are not pushed here.
		OssManager.getInstance().setStsUrl(UserAccountManager.getInstance().getStsUrl());
		UrlConfigManager.getInstance().requestConfig();
	}

	private void releaseResources() {
		// Runs after super.onDestroy and resets process-wide helpers, so any other screen still
		// using them sees the reset state.
		ImageLoader.reset();
		ToastUtils.resetToast();
		BookDetailActivityStack.clearInstance();
		EmojiManager.release();
		MessageOverlayManager.release();
		// Mirrors the true set in loadStartupData.
		AppLauncher.setMainActivityRunning(false);
		RegisterDeviceManager.reset();

		// Covers a destroy before registerActionReceiver assigned the field.
		if(myBroadcastReceiver != null){
			unregisterReceiver(myBroadcastReceiver);
		}
	}
	
	private void loadStartupData() {
	    // Set first so the flag is already true while the requests below are in flight.
	    AppLauncher.setMainActivityRunning(true);
        syncUserState();
        loadDiscoverModules();
        loadRewardConfig();
        loadDiscoverCategories();
        // Acts only for the TYPE_HUAWEI push type. Other types need nothing here.
        initPushService();
        startLocating();
        loadDynamicExamples();
        syncServerTime();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to UMShareAPI so that share or login flows started from this
		// activity receive their outcome.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean isMessageEnabled() {
		return true;
	}

	public void syncUserState() {
        // isDestroyed always reports false and both result handlers are empty, so this call only
        // triggers the sync and ignores its outcome here.
        TaskManager.ins().syncTasks(new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return false;
            }

            @Override
            public void onSuccess(FinishTask task) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        }, false, this);

        TimeLimitedManager.getInstance(this).fetchTimeLimited();

        //已登录情况下更新用户数据
        if (UserAccountManager.getInstance().isLoggedIn()) {

            RoseTaskManager.getInstance().refreshTasks(true, null);

            HttpBaseParam httpParam = new HttpBaseParam();
            AccountApi.refreshSession(new HttpResponseListener<RefreshSessionResult>(RefreshSessionResult.class,
                    new HttpResponseListener.ResponseCallback() {
                        @Override
                        public void onSuccessResponse(Object response) {
                            handleSuccess((RefreshSessionResult) response);
                        }

                        public void handleSuccess(RefreshSessionResult result) {
                            // A null result or null dataJson leaves the stored user info
                            // unchanged. A failure is only logged.
                            if (result != null && result.dataJson != null) {
                                UserInfor userInfo = result.dataJson;
                                UserDataStore.getInstance().saveUserInfor(userInfo);
                                DebugLog.info(TAG, "refreshSession success");
                            }
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult result) {
                            DebugLog.info(TAG, "result: " + result.getReason());
                            DebugLog.info(TAG, "refreshSession failed");
                        }
                    }), this, httpParam);
        }
    }
	
	/**
    * 请求发现模块数据
    */
    public void loadDiscoverModules() {
        HttpBaseParam param = new HttpBaseParam();
        // Uses the application context rather than the activity for this request.
        DiscoverApi.requestModules(new HttpResponseListener<DiscoverModuleResult>(DiscoverModuleResult.class,
                new HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object response) {
                        handleSuccess((DiscoverModuleResult) response);
                    }

                    public void handleSuccess(DiscoverModuleResult result) {
                        if (result != null && result.dataJson != null) {
                            List<List<DiscoverModuleData>> typeList = result.dataJson;
                            List<DiscoverModuleData> itemDatas = new ArrayList<>();

                            // Flattens the groups into one list and tags each item by its position
                            // in its group. For example, groups [[a,b,c],[d],[]] become a FIRST, b
                            // MIDDLE, c LAST, d FIRST_AND_LAST, and the result is [a,b,c,d]. Null
                            // and empty groups are skipped.
                            for (int i = 0; i < typeList.size(); i++) {
                                List<DiscoverModuleData> list = typeList.get(i);

                                if (list != null && list.size() > 0) {
                                    int listSize = list.size();

                                    //按在组内的位置标记布局类型
                                    for (int j = 0; j < listSize; j++) {
                                        if (j == 0) {
                                        	list.get(j).type = DiscoverModuleData.TYPE_FIRST;
        									// A one-item group is both first and last, so
        									// TYPE_FIRST is overridden.
        									if (listSize == 1) {
        										list.get(j).type = DiscoverModuleData.TYPE_FIRST_AND_LAST;
        									}
                                        } else if (j == listSize - 1) {
                                        	list.get(j).type = DiscoverModuleData.TYPE_LAST;
                                        } else {
                                        	list.get(j).type = DiscoverModuleData.TYPE_MIDDLE;
                                        }
                                        itemDatas.add(list.get(j));
                                    }
                                }
                            }
                            // Replaces the stored modules even when every group was empty, which
                            // stores an empty list.
                            AppConfigStore.getInstance().setDiscoverModules(itemDatas);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "getDiscoverModuleDataFromNetWork: " + result.getReason());
                    }
                }), ZaldeToApplication.getContext(), param);
    }

    private void loadRewardConfig() {

        RewardConfigParam param = new RewardConfigParam();

        BookstoreApi.getRewardConfig(new HttpResponseListener<RewardConfigResult>(RewardConfigResult.class,
                new HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object response) {
                        handleSuccess((RewardConfigResult) response);
                    }

                    public void handleSuccess(RewardConfigResult result) {
                        // Only a non-null dataJson is stored. A null result is logged and the
                        // previous config is kept.
                        if (result != null && result.dataJson != null) {
                            DebugLog.info(TAG, "getRewardConfig success");
                            AppConfigStore.getInstance().setRewardConfig(result.dataJson);
                        } else {
                            DebugLog.info(TAG, "getRewardConfig failed result is null");
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "getRewardConfig failed: " + result.getReason());
                    }
                }), MainActivity.this, param);
    }

    private void loadDiscoverCategories() {
        DiscoverCategoryParam param = new DiscoverCategoryParam();
        DiscoverApi.requestCategories(new HttpResponseListener<DiscoverCategoryResult>(DiscoverCategoryResult.class,
                new HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object response) {

                        handleSuccess((DiscoverCategoryResult) response);
                    }

                    public void handleSuccess(DiscoverCategoryResult result) {
                        // A failed request leaves the stored categories untouched, with no log.
                        if (result != null && result.dataJson != null) {
                            AppConfigStore.getInstance().setBookCategories(result.dataJson);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                    }
                }), ZaldeToApplication.getContext(), param);
    }

    private void startLocating() {
        // A new helper is created on each call, with the application context and a null callback,
        // so no location result comes back to this activity.
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.startLocating(ZaldeToApplication.getContext(), null);
    }

    /**
     * 校验权限
     *
     * @return 拥有权限
     */
    private boolean checkAndRequestPermissions() {
        // Collects only the permissions among the four checked that are not yet granted, requests
        // just those, and returns false. For example, if only WRITE_EXTERNAL_STORAGE is missing,
        // the array sent is [WRITE_EXTERNAL_STORAGE]. True means all four are already held.
        List<String> permissionList = new ArrayList<>();
        if (!PermissionUtils.hasPermission((Context) this, Manifest.permission.READ_PHONE_STATE)) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!PermissionUtils.hasPermission((Context) this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!PermissionUtils.hasPermission((Context) this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!PermissionUtils.hasPermission((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        int permissionSize = permissionList.size();
        if (permissionSize > 0) {
            PermissionUtils.requestPermissions(this,
                    permissionList.toArray(new String[permissionSize]));
            return false;
        }

        return true;
    }

    /**
     * 初始化云端推送服务
     */
    private static HuaweiApiClient pushClient = null;

    private void initPushService() {
        // This branch runs only for TYPE_HUAWEI. Any other type does not touch pushClient.
        if (PushUtils.getPushType(this) == PushUtils.PushType.TYPE_HUAWEI) {
            // Built with this activity as context. Connection success leads to token registration.
            // Failure stores TYPE_JPUSH as the push platform and reinitializes PushUtils with the
            // application context.
            pushClient = new HuaweiApiClient.Builder(this)
                    .addApi(com.huawei.hms.support.api.push.HuaweiPush.PUSH_API) // 需要使用Push能力
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            DebugLog.info(TAG, "onConnected");
                            registerPush();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            DebugLog.info(TAG, "onConnectionSuspended");
                        }
                    })
                    .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull com.huawei.hms.api.ConnectionResult result) {
                            DebugLog.info(TAG, "onConnectionFailed: " + result.getErrorCode());
                            // 连接失败 改用其他推送平台并初始化
                            AppConfigStore.getInstance().setPushPlatform(PushUtils.PushType.TYPE_JPUSH);
                            PushUtils.init(ZaldeToApplication.getContext());
                        }
                    })
                    .build();
            // Connects asynchronously; the callbacks above run later and drive all further work.
            pushClient.connect();
        }
    }

    /**
     * Huawei注册push
     */
    private void registerPush() {
        // Called only from onConnected, so the client is connected when the token is requested.
        // The callback body is empty, so the TokenResult is not handled here.
        com.huawei.hms.support.api.push.HuaweiPush.HuaweiPushApi.getToken(pushClient).setResultCallback(new com.huawei.hms.support.api.client.ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult tokenResult) {

            }
        });
    }
	/**
	 * 注册广播监听
	 */
	private MyBroadcast myBroadcastReceiver;
	private void registerActionReceiver() {

		// The same action strings are passed as flags to ImproveInfoActivity and LoginActivity
		// elsewhere in this class.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_MAIN_ACTIVITY_CIRCLE");
		intentFilter.addAction("ACTION_MAIN_ACTIVITY_IMPROVED_INFO");
		intentFilter.addAction("ACTION_USER_INFO");

		// 用来接收以上action的广播
		myBroadcastReceiver = new MyBroadcast();
		myBroadcastReceiver.setListener(new MyBroadcast.OnReceiveListener() {
			@Override
			public void onBroadcastReceived(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					DebugLog.error("onReceiver", "action:" + action);

					// For a user with no sex set, the improve-info screen opens with the
					// IMPROVED_INFO flag. Otherwise the gender check runs directly.
					if ("ACTION_MAIN_ACTIVITY_CIRCLE".equals(action)) {
						if (!UserAccountManager.getInstance().isSexSet()) {
							ImproveInfoActivity.start(context,
									"ACTION_MAIN_ACTIVITY_IMPROVED_INFO");
						} else {
							checkGenderMatch();
						}
					} else if ("ACTION_MAIN_ACTIVITY_IMPROVED_INFO".equals(action)) {
						checkGenderMatch();
					} else if ("ACTION_USER_INFO".equals(action)) {
						//处于登录状态时，以服务器端性别判断
						if (UserAccountManager.getInstance().isLoggedIn()) {
							checkGenderTab();
						} else {
							//未登录状态如果因读友圈状态有变化需要更新tab时读友圈性别与默认性别是否一致
							if (BookstoreCircleHelper.getInstance().isCircleInserted()
									&& BookstoreCircleHelper.getInstance().isCircleEnabled()
										!= (AppConfigStore.getInstance().getDefaultSex() == UserInfor.SEX_MALE)) {
								// Java binds != tighter than &&, so this reads inserted &&
								// (enabled != defaultIsMale). For example, a circle that is
								// inserted and disabled with a male default gives false != true,
								// so the tab refreshes. An enabled circle with a male default
								// gives true != true, so nothing happens.
								refreshBookstoreTab();
							}
						}
					}
				}
			}
		});
		// Registered with the activity, so it lives until releaseResources unregisters it.
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	public void openCircle(String dynamicId) {
		// -1 marks "no source", which the two-argument overload maps to 1 before login.
		openCircle(dynamicId, -1);
	}

	/**
	 * For a logged-in user with sex set, a male opens the friend list with the dynamic id. A
	 * female sees the dialog only while rose task 1 exists, and a toast otherwise. Any other sex
	 * value does nothing.
	 */
	public void openCircle(String dynamicId, int from) {
		if (UserAccountManager.getInstance().isLoggedIn()) {

			if (!UserAccountManager.getInstance().isSexSet()) {
				ImproveInfoActivity.start(this, "ACTION_MAIN_ACTIVITY_IMPROVED_INFO");
			} else {
				int sex = UserDataStore.getInstance().getUserInfor().sex;
				if (sex == UserInfor.SEX_MALE) {
					RecommendFriendListActivity.startWithDynamicId(this, dynamicId, "");
				} else if (sex == UserInfor.SEX_FEMALE) {
					if (RoseTaskManager.getInstance().getTask(1) == null) {
						ToastUtils.showToast(this, R.string.toast_rose_task_already_done_hint);
					} else {
						PostGiftRoseInfoDialog postGiftRoseInfoDialog = new PostGiftRoseInfoDialog(this);
						postGiftRoseInfoDialog.show();
					}
				}
			}
		} else {
			if (from < 0) {
				from = 1;
			}

			// The flag matches the ACTION_MAIN_ACTIVITY_CIRCLE action handled by this activity's
			// receiver.
			LoginActivity.startWithFlagAndFrom(this, "ACTION_MAIN_ACTIVITY_CIRCLE", from);
		}
	}

	/**
	 * 默认性别与服务器性别不一致时，刷新推荐
	 */
	private boolean checkGenderMatch() {
		// Returns true when the default sex matches the stored user's sex. Unlike openCircle, the
		// friend list opens without a dynamic id, and the female dialog is shown without checking
		// rose task 1. A mismatch refreshes the bookstore tab and returns false.
		boolean bRet = true;

		int defaultSex = AppConfigStore.getInstance().getDefaultSex();
		if (defaultSex == UserDataStore.getInstance().getUserInfor().sex) {

			if (defaultSex == UserInfor.SEX_MALE) {
				startActivity(new Intent(this,RecommendFriendListActivity.class));
			} else if (defaultSex == UserInfor.SEX_FEMALE) {
				PostGiftRoseInfoDialog postGiftRoseInfoDialog = new PostGiftRoseInfoDialog(this);
				postGiftRoseInfoDialog.show();
			}

		} else {
			refreshBookstoreTab();
			bRet = false;
		}

		return bRet;
	}

	private void checkGenderTab() {
		// Refreshes the tab only on a mismatch and opens no screen.
		if (AppConfigStore.getInstance().getDefaultSex() != UserDataStore.getInstance().getUserInfor().sex) {
			refreshBookstoreTab();
		}
	}
	private void refreshBookstoreTab() {
		// The refresh happens only when the bookstore tab exists and is a RecommendFragment. Any other
		// fragment in that slot is left alone.
		if (this.tabFragment != null && this.tabFragment.getTabFragment(TabConstants.TAB_ID_BOOKSTORE) != null &&
				this.tabFragment.getTabFragment(TabConstants.TAB_ID_BOOKSTORE) instanceof RecommendFragment) {
			((RecommendFragment)this.tabFragment.getTabFragment(TabConstants.TAB_ID_BOOKSTORE)).refreshAll();
		}
	}

    // 获取发帖示例
    private void loadDynamicExamples() {
        HttpBaseParam param = new HttpBaseParam();
        SocialApi.getDynamicExampleList(new HttpResponseListener<DynamicExampleListResult>(DynamicExampleListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        handleSuccess((DynamicExampleListResult) response);
                    }

                    public void handleSuccess(DynamicExampleListResult result) {
                        // Stores only the list field of dataJson. A null result leaves the cached
                        // examples unchanged.
                        if(result != null && result.dataJson != null) {
                            DebugLog.info(TAG, "result: " + result.toString());
                            AppConfigStore.getInstance().setDynamicExamples(result.dataJson.list);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                    }
                }), this, param);
    }

	/**
	 * 同步服务器时间
	 */
	private int serverTimeRetryCount = 0;

	private void syncServerTime() {
		GetServerTimeParam param = new GetServerTimeParam();
		SocialApi.getServerTime(new HttpResponseListener<GetServerTimeResult>(GetServerTimeResult.class,
						new HttpResponseListener.ResponseCallback() {
							@Override
							public void onSuccessResponse(Object response) {
								handleSuccess((GetServerTimeResult) response);
							}

							public void handleSuccess(GetServerTimeResult o) {
								if (o != null && o.dataJson != null) {
									// The server value is scaled by 1000, treating it as seconds.
									// The 1000L literal forces long arithmetic so a seconds value
									// in the billions does not overflow int.
									ServerTime.setServerTime(o.dataJson.time * 1000L);
									// Stores the local wall-clock time of this sync alongside the
									// server time.
									AppConfigStore.getInstance().setServerTimeLatestTime(System.currentTimeMillis());
								}
							}

							@Override
							public void onFailedResponse(HttpBaseFailedResult error) {
								DebugLog.error(TAG, "getServerTime error: " + error.getReason());

								//失败后重试3次
								serverTimeRetryCount ++;
								// The counter is incremented before the check, so failures 1 to 3
								// schedule a retry and the fourth stops. That gives at most four
								// requests in total.
								if (serverTimeRetryCount <= 3) {
									// The retry waits 500 ms on a pool thread, then reissues the
									// request from that thread. An interrupt is only printed, and
									// the retry still runs.
									DefaultThreadPool.execute(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											DebugLog.info(TAG, "getServerTime retry: " + serverTimeRetryCount);
											syncServerTime();
										}
									});
								}
							}
						}), this, param);

	}
}
