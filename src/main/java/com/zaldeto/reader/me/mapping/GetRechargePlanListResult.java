/*
 * Response envelope mapping dataJson to GetRechargePlanList. toString prints the label
 * GetRechargePlanListResut and then the payload. GetRechargePlanList does not override toString,
 * so the payload appears in the default Object form.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * code : 1
 * msg : 操作成功
 * dataJson : {"list":[{"acc":98,"coupon":99},{"acc":198,"coupon":199},{"acc":278,"coupon":279}],"rate":0,"expire_time":"1506441599","activity_id":0}
 */

public class GetRechargePlanListResult extends HttpBaseResult {

    /**
     * list : [{"acc":98,"coupon":99},{"acc":198,"coupon":199},{"acc":278,"coupon":279}]
     * rate : 0
     * expire_time : 1506441599
     * activity_id : 0
     */

    public GetRechargePlanList dataJson;

    @Override
    public String toString() {
        return "GetRechargePlanListResut{" +
                "dataJson=" + dataJson +
                '}';
    }
}
