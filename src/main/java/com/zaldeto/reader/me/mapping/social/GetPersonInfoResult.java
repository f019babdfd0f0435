/*
 * Parsed reply of the own-profile request; dataJson holds a GetPersonInfoWrapper.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * My profile.
 */
public class GetPersonInfoResult extends HttpBaseResult {
    public GetPersonInfoWrapper dataJson;
}
