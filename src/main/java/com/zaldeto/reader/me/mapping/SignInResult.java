/*
 * Sign-in response whose dataJson holds the SignInData for that sign-in.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SignInResult extends HttpBaseResult{
    public SignInData dataJson;

    @Override
    public String toString() {
        return "SignInResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
