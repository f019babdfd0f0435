/*
 * Contract for loading person details, a rose total and location-based avatars.
 */
package com.zaldeto.reader.me.presenter;

import com.zaldeto.reader.me.bean.LocationBean;

public interface LocationPresenter {
    void start();
	void loadDetail();
	void loadCount();
	void loadAvatars(LocationBean locationBean);
}
