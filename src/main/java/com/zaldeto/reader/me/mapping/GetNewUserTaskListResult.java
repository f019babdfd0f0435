/*
 * Payload of the new-user task list. It does not extend HttpBaseResult, so it is the inner data
 * object rather than a full response. Per the sample, each day entry holds its chapter tasks, the
 * book to read and points. defaultBook in the sample has no field here.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

/**
 * {"taskEndTime":1497628799,"list":[{"day":"1","list":[{"ch_id":"2001542","ch_name":"第11章 漫天红色的奔跑","type":1,"duration":30}],"read_book":"非常离婚","read_book_id":"1001481","list2":[{"point":1}]},{"day":"2","list":[{"ch_id":"2001542","ch_name":"第12章 漫天红色的奔跑","type":1,"duration":60}],"read_book":"非常离婚","read_book_id":"1001482","list2":[{"point":1}]},{"day":"3","list":[{"ch_id":"2001542","ch_name":"第13章 漫天红色的奔跑","type":1,"duration":90}],"read_book":"非常离婚","read_book_id":"1001483","list2":[{"point":1}]},{"day":"4","list":[{"ch_id":"2001542","ch_name":"第14章 漫天红色的奔跑","type":1,"duration":120}],"read_book":"非常离婚","read_book_id":"1001484","list2":[{"point":1}]},{"day":"5","list":[{"ch_id":"2001542","ch_name":"第15章 漫天红色的奔跑","type":1,"duration":150}],"read_book":"非常离婚","read_book_id":"1001485","list2":[{"point":1}]},{"day":"6","list":[{"ch_id":"2001542","ch_name":"第16章 漫天红色的奔跑","type":1,"duration":180}],"read_book":"非常离婚","read_book_id":"1001486","list2":[{"point":2}]},{"day":"7","list":[{"ch_id":"2001542","ch_name":"第17章 漫天红色的奔跑","type":1,"duration":210}],"read_book":"非常离婚","read_book_id":"1001487","list2":[{"point":2}]}],"taskVer":1,"notice":"新手任务仅限首次登录玩家，任务完成后次日生成最新任务，","defaultBook":"1002004"}
 */

public class GetNewUserTaskListResult {
    /**
     * An int, which is wide enough for ten-digit values like the sample's.
     */
    public int taskEndTime;
    /**
     * One entry per task day, as in the sample's day 1 to day 7.
     */
    public List<NewUserTaskDay> list;
    /**
     * Task version number as sent with the list.
     */
    public int taskVer;
    public String notice;
}
