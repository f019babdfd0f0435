/*
 * fastjson maps the JSON keys monthTkNum and suggestTkNum onto these differently named Java
 * fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.alibaba.fastjson.annotation.JSONField;

public class BookTicketInfo {


    @JSONField(name = "monthTkNum")
    public int monthTickets;

    @JSONField(name="suggestTkNum")
    public int recomTickets;


}
