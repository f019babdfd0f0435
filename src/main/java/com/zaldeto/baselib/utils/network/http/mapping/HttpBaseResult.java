package com.zaldeto.baselib.utils.network.http.mapping;

/**
 * The envelope every server answer shares: status 0 is success, any other status fails with
 * msg; subclasses add their payload as dataJson.
 */
public class HttpBaseResult {
    public int status = -1;
    public String msg;

    @Override
    public String toString() {
        return "{status=" + status + ", msg='" + msg + "'}";
    }
}
