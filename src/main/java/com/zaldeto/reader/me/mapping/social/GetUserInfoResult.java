/*
 * Parsed reply of the user lookup; dataJson holds a GetUserInfoWrapper.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Another user's profile.
 */
public class GetUserInfoResult extends HttpBaseResult {
    public GetUserInfoWrapper dataJson;
}
