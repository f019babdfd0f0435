/*
 * Fetches the current user's wallet balances from the server and turns the response into an
 * AssetsInfo for the caller. requestAssetsInfo builds a listener whose success handler copies four
 * balance fields, caches them per user in UserDataStore when someone is logged in, then reports
 * through AssetsInfoCallback; a failed request reports onFailed instead. One lazily created
 * instance is reached through getInstance, and getTotalValue reduces two of the balances to a
 * single integer.
 */
package com.zaldeto.reader.me.account;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetMyWalletInfo;
import com.zaldeto.reader.me.mapping.GetMyWalletInfoResult;

public class AssetsInfoManager {
	public static final String TAG = "AssetsInfoManager";
	
	/**
	 * Receives the outcome of requestAssetsInfo; onLoaded gets a freshly built AssetsInfo, while
	 * onFailed carries no detail about the error.
	 */
	public  interface AssetsInfoCallback{
		public void onLoaded(AssetsInfo assetsInfo);
		public void onFailed();
	}
	
	private AssetsInfoManager(){
		
	}
	
	public static AssetsInfoManager getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * The JVM initialises INSTANCE only when getInstance first touches this holder class, which
	 * gives lazy, thread-safe creation without locking.
	 */
	private static class InstanceHolder{
		final public static AssetsInfoManager INSTANCE = new AssetsInfoManager();
	}
	
	// 结果通过回调返回，此处始终返回null
	public AssetsInfo requestAssetsInfo(final AssetsInfoCallback callback){
		HttpBaseParam param = new HttpBaseParam();
		
		HttpResponseListener<GetMyWalletInfoResult> listener =new HttpResponseListener<GetMyWalletInfoResult>(GetMyWalletInfoResult.class, new HttpResponseListener.ResponseCallback() {
			
			
			@Override
			public void onSuccessResponse(Object result) {
				
				handleResult((GetMyWalletInfoResult)result);
			}


			public void handleResult (GetMyWalletInfoResult result){
				DebugLog.info(TAG, "getAssetsInfo result: "+result);
				// A null response, or one without dataJson, ends here without calling either
				// callback method, so a caller waiting on the callback gets no answer.
				if (result==null||result.dataJson==null) {

					return;
				}
				GetMyWalletInfo walletInfo = result.dataJson;
				AssetsInfo assetsInfo = new AssetsInfo();
				assetsInfo.acc = walletInfo.acc;
				assetsInfo.coupon = walletInfo.coupon;
				assetsInfo.rose = walletInfo.rose;
				assetsInfo.rose_coupon = walletInfo.rose_coupon;

				// The cache entry is keyed by the stored user's id, so it is written only while
				// logged in; the callback below runs either way.
				if (UserAccountManager.getInstance().isLoggedIn()) {
					UserDataStore.getInstance()
							.saveAssetsInfo(UserDataStore.getInstance().getUserInfor().userId,assetsInfo);
				}
				if (callback!=null) {

					callback.onLoaded(assetsInfo);
				}

			}


			@Override
			public void onFailedResponse(HttpBaseFailedResult failedResult) {

				DebugLog.info(TAG, "getAssetsInfo result: "+failedResult.toString());
				if (callback!=null) {
					callback.onFailed();
				}
			}
		});
		WalletRecordApi.getMyWalletInfo(listener, ZaldeToApplication.getInstance(), param);
		
		return null;
	}

	
	// rose 与 rose_coupon 各自除以100后相加
	public static int getTotalValue(AssetsInfo assetsInfo){
		if (assetsInfo==null) {
			return 0;
		}
		// Each term is integer-divided before adding, so fractions are dropped per field: rose 250
		// and rose_coupon 199 give 2 + 1 = 3, not 4.
		return (assetsInfo.rose/100 +assetsInfo.rose_coupon/100);
	}


}
