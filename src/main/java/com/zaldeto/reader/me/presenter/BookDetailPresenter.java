/*
 * Contract for starting and loading the person's detail information.
 */
package com.zaldeto.reader.me.presenter;

/**
 * @描述 书籍详情
 */
public interface BookDetailPresenter {
    void start();
	void loadDetail();
}
