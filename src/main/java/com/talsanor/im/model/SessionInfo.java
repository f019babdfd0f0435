package com.talsanor.im.model;

/**
 * One row of the UnreceivedRose table: a rose received and not yet taken.
 */
public class SessionInfo {
    /** single chat */
    public final static int TYPE_SINGLE = 1;
    /** group chat */
    public final static int TYPE_GROUP = 2;
    //玫瑰ID
    private String flowerId;
    //赠送者
    private String contact;
    //赠送时间
    private long sendTime;
    //玫瑰数量
    private int num;
    //玫瑰类型
    private int type;

    public String getFlowerId() {
        return flowerId;
    }

    public void setFlowerId(String flowerId) {
        this.flowerId = flowerId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
