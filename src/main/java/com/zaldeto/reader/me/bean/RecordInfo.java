/*
 * Holds the result of one voice recording: the file path, a recording time and a result code that
 * stays -2 until setRet is called; toString prints all three under the RecordBean label.
 */
package com.zaldeto.reader.me.bean;

public class RecordInfo {

    //语音路径
    public String path;
    //录音时间
    public long time;
    //录音结果
    public int ret = -2;

    public RecordInfo() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        return "RecordBean{" +
                "recordPath='" + path + '\'' +
                ", recordTime=" + time +
                ", ret=" + ret +
                '}';
    }
}
