/*
 * Payload of ChargeGiftResult: a list of ChargeGiftConfig entries plus activity_id, discount_type
 * and expire_time. The constructor sets the list to null and the numbers to zero, so a reader must
 * null-check list before iterating it.
 */
package com.zaldeto.reader.common.mapping;

import java.util.List;

public class ChargeGiftResultWrapper {


    public List<ChargeGiftConfig> list;
    public int activity_id;
    public int discount_type;
    public long expire_time;


    public ChargeGiftResultWrapper()
    {
        super();
        list = null;
        activity_id = 0;
        discount_type = 0;
        expire_time = 0;

    }
}
