package com.zaldeto.baselib.utils.network.common.error;

/**
 * 异常错误
 * 
 */
public class ErrorConstants {
}
