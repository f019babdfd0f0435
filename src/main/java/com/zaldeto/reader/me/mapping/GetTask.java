/*
 * One task record mapped from JSON, with ids, status, progress text and the reward and exp arrays.
 * day and dayTaskStatus carry JSONField(serialize = false), so they are left out of JSON output
 * but can still be set in code. toString prints every other field, with the arrays shown through
 * Arrays.toString.
 */
package com.zaldeto.reader.me.mapping;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

public class GetTask {
    public int id;
    public String name;
    public String info;
    public int type;
    public int pre_id;
    public int status;
    public int conds;
    public int mod_time;
    public String progress;
    public String task_extra;
    public int postion;
    /**
     * Arrays.toString prints a null array as null, so toString does not fail when reward or exp is
     * absent.
     */
    public int[] reward;
    public int[] exp;

    public int last_month;
    public int cur_month;

    /**
     * 用于唯一标志新手任务
     */
    @JSONField(serialize = false)
    public int day;
    @JSONField(serialize = false)
    public int dayTaskStatus;

    @Override
    public String toString() {
        return "GetTask{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", info='" + info + '\'' +
                ", type=" + type +
                ", pre_id=" + pre_id +
                ", status=" + status +
                ", conds=" + conds +
                ", mod_time=" + mod_time +
                ", progress='" + progress + '\'' +
                ", task_extra='" + task_extra + '\'' +
                ", postion=" + postion +
                ", reward=" + Arrays.toString(reward) +
                ", exp=" + Arrays.toString(exp) +
                ", last_month=" + last_month +
                ", cur_month=" + cur_month +
                '}';
    }
}
