/*
 * Models one chat message, both as fastjson JSON for the wire and as a Parcelable for passing
 * between components. Outgoing messages go through createIMMessage, which derives msgType from the
 * (type, mime) pair via getMsgType and builds a brief via getMessageBrief; packageIMMsgForSend
 * then stores msgBody as JSON in content. Incoming messages go through parseReceivedIMMsg, which
 * scales the timestamp, picks a body class with getMsgBodyClass, parses content into msgBody and
 * marks the message received, or returns null. The numeric ranges of msgType then drive
 * isPromptMessage and isInsertIMMsgToSql.
 */
package com.talsanor.im.mapping;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.R;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.mapping.bean.BaseMessageBody;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;
import com.talsanor.im.mapping.bean.ImageMessageBody;
import com.talsanor.im.mapping.bean.InviteAddTagMessageBody;
import com.talsanor.im.mapping.bean.PromptMessageBody;
import com.talsanor.im.mapping.bean.RoseGiftMessageBody;
import com.talsanor.im.mapping.bean.RoseMessageBody;
import com.talsanor.im.mapping.bean.TextMessageBody;
import com.talsanor.im.mapping.bean.VoiceMessageBody;

public class IMMessage extends SuperMsg {
    private static final String TAG = "IMMessage";

    /**
     * Rebuilds instances through the Parcel constructor below, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };
    /**
     * fastjson reads and writes this field under the key chatId.
     */
    @JSONField(name = "chatId")
    public String sessionId;
    public String from;
    public String to;
    public long msgId;
    /**
     * 0:普通消息，1:系统消息
     */
    public int type;
    /**
     * type=0时，0:文本消息，1:图片消息，2:语音消息
     * <p>
     * type=1时，100:用户赠送玫瑰引起的系统消息；101:接收到玫瑰引起的系统消息
     */
    public int mime;
    /**
     * JSON key chn; RECEIVER_TYPE_SINGLE and RECEIVER_TYPE_ROOM name its values.
     */
    @JSONField(name = "chn")
    public int receiverType;
    public String content;
    /**
     * JSON key ts; parseReceivedIMMsg multiplies it by 1000 in place, so 1500 becomes 1500000.
     */
    @JSONField(name = "ts")
    public long time;

    /**
     * This and the fields below are local state kept out of JSON output; the body reaches the wire
     * only as its JSON copy in content. They are still parceled.
     */
    @JSONField(serialize = false)
    public BaseMessageBody msgBody;
    @JSONField(serialize = false)
    public int direction;
    @JSONField(serialize = false)
    public int status;
    @JSONField(serialize = false)
    public boolean isFileUploaded = false;
    /**
     * 由type和mime得出的消息类型
     */
    @JSONField(serialize = false)
    public int msgType;
    /**
     * 消息摘要
     */
    @JSONField(serialize = false)
    public String brief;

    public static final int TYPE_USER = 0;
    public static final int TYPE_SYSTEM = 1;

    public static final int RECEIVER_TYPE_SINGLE = 0;
    public static final int RECEIVER_TYPE_ROOM = 1;

    public static final int DIRECTION_SEND = 0;
    public static final int DIRECTION_RECEIVE = 1;

    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    /**
     * Sentinel that getMsgType returns for any unknown (type, mime) pair; it is also the exclusive
     * lower bound of the range isInsertIMMsgToSql accepts.
     */
    public static final int MSG_TYPE_NEED_SAVE_MIN = -1;

    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 1;
    public static final int MSG_TYPE_VOICE = 2;
    public static final int MSG_TYPE_ROSE = 3;
    public static final int MSG_TYPE_FEMALE_RECEIVE_ROSE = 4;
    public static final int MSG_TYPE_BACK_ROSE = 5;// 小姐姐向男神献花
    public static final int MSG_TYPE_DYNAMIC_AT = 6;// 动态中@某个人引起的消息提醒
    public static final int MSG_TYPE_INVITE_ADD_TAG = 7;// 向对方发送邀请添加标签引起的消息提醒
    /**
     * Prompt types run 10000 to 10005, and isPromptMessage accepts exactly this run because its
     * upper bound is MSG_TYPE_NEED_SAVE_MAX. A new prompt type must therefore be numbered below
     * that bound.
     */
    public static final int MSG_TYPE_PRESENT_ROSE_PROMPT = 10000;
    public static final int MSG_TYPE_UNRECEIVED_ROSE_PROMPT = 10001;
    public static final int MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT = 10002;
    public static final int MSG_TYPE_CHAT_COUNT_PROMPT = 10003;
    public static final int MSG_TYPE_RECEIVED_ROSE_COUNT_PROMPT = 10004;
    // 对方把用户设置为黑名单或被对方被从对方的黑名单中移除后，用户显示的浮云消息条
    public static final int MSG_TYPE_BLACKLIST_PROMPT = 10005;
    /**
     * Exclusive upper bound for isPromptMessage and isInsertIMMsgToSql: types 10007 and 10008 lie
     * above it, so session-unlock and rose-gift messages are not prompts and fail
     * isInsertIMMsgToSql.
     */
    public static final int MSG_TYPE_NEED_SAVE_MAX = 10006;
    public static final int MSG_TYPE_SESSION_UNLOCK = 10007;// 解锁某个会话
    public static final int MSG_TYPE_ROSE_GIFT = 10008;// 全员送玫瑰

    /**
     * A mime only has meaning together with type: getMsgType checks user mimes under TYPE_USER and
     * system mimes under TYPE_SYSTEM, so (type 1, mime 0) maps to nothing.
     */
    public static final int MIME_USER_TEXT = 0;
    public static final int MIME_USER_IMAGE = 1;
    public static final int MIME_USER_VOICE = 2;
    public static final int MIME_SYSTEM_PRESENT_ROSE = 100;// 系统消息：用户赠送玫瑰引起的系统消息
    public static final int MIME_SYSTEM_RECEIVE_ROSE = 101;// 系统消息：接收到玫瑰引起的系统消息
    public static final int MIME_SYSTEM_SESSION_UNLOCK = 102;
    public static final int MIME_SYSTEM_ROSE_GIFT = 200;
    /**
     * User prompt mimes 100000 to 100005 map one to one onto msgType 10000 to 10005.
     */
    public static final int MIME_USER_PRESENT_ROSE_PROMPT = 100000;
    public static final int MIME_USER_UNRECEIVED_ROSE_PROMPT = 100001;
    public static final int MIME_USER_FIRST_RECEIVE_MSG_PROMPT = 100002;
    public static final int MIME_USER_CHAT_COUNT_PROMPT = 100003;
    public static final int MIME_USER_RECEIVED_ROSE_COUNT_PROMPT = 100004;
    // 对方把用户设置为黑名单或被对方被从对方的黑名单中移除后，用户显示的浮云消息条
    public static final int MIME_USER_BLACKLIST_PROMPT = 100005;
    //小姐姐接收到玫瑰之后，回送玫瑰礼物之后给的提示消息
    public static final int MIME_SYSTEM_BACK_ROSE =201;
    //男玩家回送玫瑰给女生之后，女生收到的系消息
    public static final int MIME_SYSTEM_BACK_ROSE_FEMALE=202;
    //被别人@时收到的系消息
    public static final int MIME_SYSTEM_DYNAMIC_AT = 203;
    //向对方发送邀请添加标签引起的消息提醒
    public static final int MIME_SYSTEM_INVITE_ADD_TAG = 204;

    /**
     * Calls the Parcel constructor of SuperMsg, so restoring keeps the saved msgSequenceId instead
     * of asking MessageManager for one. SuperMsg's four fields come first, then these in
     * writeToParcel's order.
     */
    protected IMMessage(Parcel in) {
        super(in);
        sessionId = in.readString();
        from = in.readString();
        to = in.readString();
        msgId = in.readLong();
        type = in.readInt();
        mime = in.readInt();
        receiverType = in.readInt();
        content = in.readString();
        time = in.readLong();
        // The class loader lets Android rebuild the concrete body subclass whose name
        // writeParcelable stored.
        msgBody = in.readParcelable(BaseMessageBody.class.getClassLoader());
        direction = in.readInt();
        status = in.readInt();
        isFileUploaded = in.readByte() != 0;
        msgType = in.readInt();
        brief = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the SuperMsg fields first matches super(in) reading them first on the other
        // side.
        super.writeToParcel(dest, flags);
        dest.writeString(sessionId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgId);
        dest.writeInt(type);
        dest.writeInt(mime);
        dest.writeInt(receiverType);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeParcelable(msgBody, flags);
        dest.writeInt(direction);
        dest.writeInt(status);
        dest.writeByte((byte) (isFileUploaded ? 1 : 0));
        dest.writeInt(msgType);
        dest.writeString(brief);
    }

    /**
     * True only for user messages with image or voice mime. It checks the raw type and mime, so it
     * works before msgType is derived. Null gives false.
     */
    @JSONField(serialize = false)
    public static boolean isFileMessage(IMMessage imMessage) {
        return imMessage != null ? (imMessage.type == TYPE_USER && (imMessage.mime == MIME_USER_IMAGE
                || imMessage.mime == MIME_USER_VOICE)) : false;
    }

    /**
     * Relies on the derived msgType: mime 101 gives MSG_TYPE_FEMALE_RECEIVE_ROSE, and mimes 201
     * and 202 give MSG_TYPE_BACK_ROSE.
     */
    @JSONField(serialize = false)
    public static boolean isRoseStatusMessage(IMMessage imMessage) {
        return imMessage != null && (imMessage.msgType == MSG_TYPE_FEMALE_RECEIVE_ROSE
                || imMessage.msgType == MSG_TYPE_BACK_ROSE);
    }

    @JSONField(serialize = false)
    public static boolean isPromptMessage(IMMessage imMessage) {
        return imMessage != null && (imMessage.msgType >= MSG_TYPE_PRESENT_ROSE_PROMPT
                && imMessage.msgType < MSG_TYPE_NEED_SAVE_MAX);
    }

    /**
     * Accepts msgType 0 to 10005, that is every defined text, media, rose, dynamic-at, tag-invite
     * and prompt type; rejects the sentinel -1 and types 10007 and 10008.
     */
    @JSONField(serialize = false)
    public static boolean isInsertIMMsgToSql(IMMessage imMessage) {
        return imMessage != null && (imMessage.msgType > MSG_TYPE_NEED_SAVE_MIN
                && imMessage.msgType < MSG_TYPE_NEED_SAVE_MAX);
    }

    /**
     * super() asks MessageManager for a msgSequenceId; cmd then changes from SuperMsg's default -1
     * to 4.
     */
    public IMMessage() {
        super();
        cmd = 4;
    }

    /**
     * Builds a message from its parts; msgType, brief and content are derived rather than passed.
     * Example: type 0, mime 1 gives msgType 1 (image) and the image brief string, and content
     * becomes the JSON of msgBody. With a null msgBody, brief is empty and content stays null.
     */
    public static IMMessage createIMMessage(String sessionId, String from, String to, long msgId, int type, int mime,
                                            int receiverType, long time, BaseMessageBody msgBody, int direction, int status) {
        IMMessage msg = new IMMessage();
        msg.sessionId = sessionId;
        msg.from = from;
        msg.to = to;
        msg.msgId = msgId;
        msg.type = type;
        msg.mime = mime;
        msg.receiverType = receiverType;
        msg.time = time;
        msg.msgBody = msgBody;
        msg.direction = direction;
        msg.status = status;
        msg.msgType = getMsgType(type, mime);
        msg.brief = getMessageBrief(msgBody);
        return packageIMMsgForSend(msg);
    }

    /**
     * Mutates and returns the same instance. A null message returns null, and a null body is only
     * logged, leaving content unchanged.
     */
    public static IMMessage packageIMMsgForSend(IMMessage imMessage) {
        if (imMessage != null) {
            if (imMessage.msgBody != null) {
                imMessage.content = JsonUtils.toJsonString(imMessage.msgBody);
            } else {
                DebugLog.error(TAG, "packageIMMsgForSend error: imMessage.msgBody is null");
            }
        }
        return imMessage;
    }

    /**
     * Completes a message decoded from the wire, in place. Returns null when content is empty,
     * when the (type, mime) pair has no body class, or when parsing yields null; each case is
     * logged to both the debug log and MessageManager's log file. Each call multiplies time again,
     * so a message must pass through here only once.
     */
    public static IMMessage parseReceivedIMMsg(IMMessage imMessage) {
        if (imMessage != null) {
            // 服务器时间戳为秒，转为毫秒
            imMessage.time *= 1000;
            if (!TextUtils.isEmpty(imMessage.content)) {
                // A pair with a msgType but no body class also ends as null: type 1, mime 102
                // gives MSG_TYPE_SESSION_UNLOCK, for which getMsgBodyClass returns null.
                Class<BaseMessageBody> clazz = getMsgBodyClass(imMessage.type, imMessage.mime);
                if (clazz != null) {
                    imMessage.msgBody = JsonUtils.parseObject(imMessage.content, clazz);
                    if (imMessage.msgBody != null) {
                        // Direction, status, msgType and brief are set only once the body has
                        // parsed.
                        imMessage.direction = DIRECTION_RECEIVE;
                        imMessage.status = STATUS_SUCCESS;
                        imMessage.msgType = getMsgType(imMessage.type, imMessage.mime);
                        imMessage.brief = getMessageBrief(imMessage.msgBody);
                    } else {
                        DebugLog.error(TAG,
                                "parseReceivedIMMsg error: imMessage.msgBody is null, content: " + imMessage.content
                                        + ", type: " + imMessage.type + ", mime: " + imMessage.mime);
                        DebugLog.writeDebugLogTo(
                                "parseReceivedIMMsg error: imMessage.msgBody is null, content: " + imMessage.content
                                        + ", type: " + imMessage.type + ", mime: " + imMessage.mime,
                                MessageManager.getLogFileName());
                        imMessage = null;
                    }
                } else {
                    DebugLog.error(TAG,
                            "parseReceivedIMMsg error: clazz is null, type: " + imMessage.type + ", mime: "
                                    + imMessage.mime);
                    DebugLog.writeDebugLogTo(
                            "parseReceivedIMMsg error: clazz is null, type: " + imMessage.type + ", mime: "
                                    + imMessage.mime, MessageManager.getLogFileName());
                    imMessage = null;
                }
            } else {
                DebugLog.error(TAG, "parseReceivedIMMsg error: imMessage.content is null");
                DebugLog.writeDebugLogTo("parseReceivedIMMsg error: imMessage.content is null",
                        MessageManager.getLogFileName());
                imMessage = null;
            }
        }
        return imMessage;
    }

    /**
     * Flattens the wire pair into one msgType. Any pair not listed, including a type other than 0
     * or 1, returns MSG_TYPE_NEED_SAVE_MIN. Example: (1, 201) and (1, 202) both return 5.
     */
    public static int getMsgType(int type, int mime) {
        if (type == TYPE_USER) {
            if (mime == MIME_USER_TEXT) {
                return MSG_TYPE_TEXT;
            } else if (mime == MIME_USER_IMAGE) {
                return MSG_TYPE_IMAGE;
            } else if (mime == MIME_USER_VOICE) {
                return MSG_TYPE_VOICE;
            } else if (mime == MIME_USER_PRESENT_ROSE_PROMPT) {
                return MSG_TYPE_PRESENT_ROSE_PROMPT;
            } else if (mime == MIME_USER_UNRECEIVED_ROSE_PROMPT) {
                return MSG_TYPE_UNRECEIVED_ROSE_PROMPT;
            } else if (mime == MIME_USER_FIRST_RECEIVE_MSG_PROMPT) {
                return MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT;
            } else if (mime == MIME_USER_CHAT_COUNT_PROMPT) {
                return MSG_TYPE_CHAT_COUNT_PROMPT;
            } else if (mime == MIME_USER_RECEIVED_ROSE_COUNT_PROMPT) {
                return MSG_TYPE_RECEIVED_ROSE_COUNT_PROMPT;
            } else if (mime == MIME_USER_BLACKLIST_PROMPT) {
                return MSG_TYPE_BLACKLIST_PROMPT;
            }
        } else if (type == TYPE_SYSTEM) {
            if (mime == MIME_SYSTEM_PRESENT_ROSE) {
                return MSG_TYPE_ROSE;
            } else if (mime == MIME_SYSTEM_RECEIVE_ROSE) {
                return MSG_TYPE_FEMALE_RECEIVE_ROSE;
            } else if (mime == MIME_SYSTEM_SESSION_UNLOCK) {
                return MSG_TYPE_SESSION_UNLOCK;
            } else if (mime == MIME_SYSTEM_ROSE_GIFT) {
                return MSG_TYPE_ROSE_GIFT;
            } else if (mime == MIME_SYSTEM_BACK_ROSE||mime==MIME_SYSTEM_BACK_ROSE_FEMALE) {
                return MSG_TYPE_BACK_ROSE;
            } else if (mime == MIME_SYSTEM_DYNAMIC_AT) {
                return MSG_TYPE_DYNAMIC_AT;
            } else if (mime == MIME_SYSTEM_INVITE_ADD_TAG) {
                return MSG_TYPE_INVITE_ADD_TAG;
            }
        }
        return MSG_TYPE_NEED_SAVE_MIN;
    }

    /**
     * Chooses the fastjson target class from the derived msgType; the raw Class is returned as
     * Class<BaseMessageBody> unchecked. Returns null for MSG_TYPE_NEED_SAVE_MIN and
     * MSG_TYPE_SESSION_UNLOCK.
     */
    public static Class<BaseMessageBody> getMsgBodyClass(int type, int mime) {
        Class clazz = null;
        int msgType = getMsgType(type, mime);
        if (msgType == MSG_TYPE_TEXT) {
            clazz = TextMessageBody.class;
        } else if (msgType == MSG_TYPE_IMAGE) {
            clazz = ImageMessageBody.class;
        } else if (msgType == MSG_TYPE_VOICE) {
            clazz = VoiceMessageBody.class;
        } else if (msgType == MSG_TYPE_ROSE || msgType == MSG_TYPE_FEMALE_RECEIVE_ROSE ||
                 msgType == MSG_TYPE_BACK_ROSE) {
            clazz = RoseMessageBody.class;
        } else if (msgType == MSG_TYPE_PRESENT_ROSE_PROMPT || msgType == MSG_TYPE_UNRECEIVED_ROSE_PROMPT
                || msgType == MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT || msgType == MSG_TYPE_CHAT_COUNT_PROMPT
                || msgType == MSG_TYPE_RECEIVED_ROSE_COUNT_PROMPT || msgType == MSG_TYPE_BLACKLIST_PROMPT) {
            clazz = PromptMessageBody.class;
        } else if (msgType == MSG_TYPE_ROSE_GIFT) {
            clazz = RoseGiftMessageBody.class;
        } else if (msgType == MSG_TYPE_DYNAMIC_AT) {
            clazz = DynamicAtMessageBody.class;
        } else if (msgType == MSG_TYPE_INVITE_ADD_TAG) {
            clazz = InviteAddTagMessageBody.class;
        }
        return clazz;
    }

    /**
     * Builds the summary text: text and prompt bodies give their own text, and the other listed
     * kinds give a fixed localized string. Returns an empty string for a null body, a null app
     * context, or an unlisted body such as RoseGiftMessageBody.
     */
    public static String getMessageBrief(BaseMessageBody mshBody) {
        String brief = "";
        if (mshBody != null) {
            Context context = BaseApplication.getAppContext();
            if (context != null) {
                if (mshBody instanceof TextMessageBody || mshBody instanceof PromptMessageBody) {
                    brief = ((TextMessageBody) mshBody).text;
                } else if (mshBody instanceof ImageMessageBody) {
                    brief = context.getString(R.string.session_message_brief_image);
                } else if (mshBody instanceof VoiceMessageBody) {
                    brief = context.getString(R.string.session_message_brief_voice);
                } else if (mshBody instanceof RoseMessageBody) {
                    brief = context.getString(R.string.session_message_brief_rose);
                }
                else if (mshBody instanceof DynamicAtMessageBody) {
                    brief = context.getString(R.string.session_message_brief_dynamic_at);
                }
                else if (mshBody instanceof InviteAddTagMessageBody) {
                    brief = context.getString(R.string.session_message_brief_invite_add_tag);
                }
            }
        }
        return brief;
    }

}
