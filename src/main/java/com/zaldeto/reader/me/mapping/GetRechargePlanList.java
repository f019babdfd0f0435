/*
 * Recharge plan payload: list holds the options, each with acc and coupon amounts, and rate,
 * expire_time and activity_id come alongside.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class GetRechargePlanList {

    /**
     * list : [{"acc":98,"coupon":99},{"acc":198,"coupon":199},{"acc":278,"coupon":279}]
     * rate : 0
     * expire_time : 1506441599
     * activity_id : 0
     */

    public int rate;
    public String expire_time;
    public List<GetRechargePlan> list;
    public int activity_id;

    /**
     * A non-static inner class, so each instance is tied to an enclosing list object; acc and
     * coupon are boxed and may be null.
     */
    public class GetRechargePlan {
        /**
         * acc : 98
         * coupon : 99
         */

        public Float acc;
        public Float coupon;

        /**
         * Not part of the sample JSON; it holds selection state and starts as false.
         */
        public boolean isSelected;
    }


}
