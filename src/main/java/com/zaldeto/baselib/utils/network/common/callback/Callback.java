package com.zaldeto.baselib.utils.network.common.callback;

/**
 * 回调接口
 * 
 */
public interface Callback {

}
