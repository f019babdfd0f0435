package com.talsanor.im.model;

/**
 * Plain holder for a session list entry.
 */
public class SessionInfo {
    /** single chat */
    public final static int TYPE_SINGLE = 1;
    /** group chat */
    public final static int TYPE_GROUP = 2;
    //会话昵称
    private String title;
    //会话对象
    private String content;
    //会话最后的发接时间
    private long time;
    //会话类型
    private int type;
    //会话状态
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; it is not checked against TYPE_SINGLE or TYPE_GROUP.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
