/*
 * Holds the envelope fields every message carries: version, command code, sequence id and resend
 * count. The no-arg constructor asks the MessageManager singleton for msgSequenceId and, if that
 * call throws, logs the error and keeps -1000. The Parcel constructor instead restores saved
 * values, so a parceled message keeps its id. In JSON the sequence id travels as msId, and
 * reSendCount is left out.
 */
package com.talsanor.im.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.manager.MessageManager;

public class SuperMsg implements Parcelable {

    public int ver = 1;
    public int cmd = -1;
    @JSONField(name = "msId")
    public int msgSequenceId = -1000;
    @JSONField(serialize = false)
    public int reSendCount = 1;

    public static final Parcelable.Creator<SuperMsg> CREATOR = new Parcelable.Creator<SuperMsg>() {
        @Override
        public SuperMsg createFromParcel(Parcel source) {
            return new SuperMsg(source);
        }

        @Override
        public SuperMsg[] newArray(int size) {
            return new SuperMsg[size];
        }

    };

    public SuperMsg() {
        super();
        try {
            msgSequenceId = MessageManager.getInstance().getSequenceId();
        } catch (Exception e) {
            msgSequenceId = -1000;
            e.printStackTrace();
            DebugLog.error("SuperMsg", "SuperMsg constructor getSequenceId error: " + e.getMessage());
            DebugLog.writeDebugLogTo("SuperMsg constructor getSequenceId error: " + e.getMessage(),
                    MessageManager.getLogFileName());
        }
    }

    /**
     * Reads in the same order writeToParcel writes; subclasses read their own fields only after
     * calling this.
     */
    protected SuperMsg(Parcel in) {
        ver = in.readInt();
        cmd = in.readInt();
        msgSequenceId = in.readInt();
        reSendCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ver);
        dest.writeInt(cmd);
        dest.writeInt(msgSequenceId);
        dest.writeInt(reSendCount);
    }
}
