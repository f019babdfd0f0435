package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * My own profile; the session names the user.
 */
public class GetPersonInfoParam extends HttpBaseParam {
}
