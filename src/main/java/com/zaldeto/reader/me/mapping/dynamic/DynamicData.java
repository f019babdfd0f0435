/*
 * Diary entry in a feed: author fields, content, counters, location, attachments, users who liked
 * it, and remindUsers. It is Parcelable, so the Parcel constructor must read the fields in exactly
 * the order writeToParcel writes them. displayType picks one of the DISPLAY_TYPE layouts, and
 * getTagList turns the tags JSON string into a list.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldeto.baselib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicData implements Parcelable {

    /**
     * Layouts stored in displayType, numbered 1 to 9; none of them is 0.
     */
    public static final int DISPLAY_TYPE_PHOTO_NORAML = 1;
    public static final int DISPLAY_TYPE_VOICE_NORMAL = 2;
    public static final int DISPLAY_TYPE_RECOMMEND_WORDS_ONLY = 3;
    public static final int DISPLAY_TYPE_RECOMMEND_ONE_VOICE = 4;
    public static final int DISPLAY_TYPE_RECOMMEND_ONE_VOICE_MORE = 5;
    public static final int DISPLAY_TYPE_RECOMMEND_ONE_PHOTO_MORE = 6;
    public static final int DISPLAY_TYPE_RECOMMEND_ONE_PHOTO = 7;
    public static final int DISPLAY_TYPE_ONE_PHOTO_NORAML = 8; // 一张图片的网络请求数据, 专门用于个人主页
    public static final int DISPLAY_TYPE_RECOMMEND_PEOPLE = 9; // 推荐用户

    public String seqId;            // 日志ID
    public String locationCountry;  // 国家
    public String locationProvince; // 省
    public String locationCity;     // 市
    public String locationArea;     // 区
    public String locationStreet;   // 街道

    public String id;           // 日记表ID
    public int type;            // 日记类型，1～系统，2～用户
    public String qid;          // QID
    public String listId;       // 日记结合ID ，前台流水生成，后台根据这个值去重
    public String listType;     // 日记集合类型：official～官方精选，main～主信息流，online～在线，intro～每日简介,better ~ 精彩信息流
    public String personalIntro;
    public long createTime;     // 日记创建时间
    public String content;      // 日记内容
    public String imageid;          // 图像ID
    public String nickname;      // 昵称
    public int sex;             // 性别：1～男，2～女
    public int bookCount;       // 朗读书目个数
    public int photoCount;      // 上传图片个数
    public int voiceCount;      // 上传录音个数
    public int likeCount;       // 好评个数
    public boolean isLike;      // 是否已点赞
    public boolean isFollow;    // 是否是关注用户
    public String tags;         // 标签集合

    public ArrayList<PhotoOrVoiceData> resourceList;    // 附件列表
    public ArrayList<PraiseUserData> likeUserList;      // 好评说明
    /**
     * These initialisers run before the Parcel constructor body, which then overwrites them with
     * the values from the parcel.
     */
    public int displayType = DISPLAY_TYPE_PHOTO_NORAML; // 展示类型 : 默认为 即只显示图片的种类
    public boolean isCanClick = true;                   // 是否可以点击跳转

    public DynamicData() {
    }

    /**
     * Mirror of writeToParcel: each read takes the next value of the matching type, so both
     * methods must list fields in the same order. Booleans travel as one byte, 1 or 0, and any
     * nonzero byte reads back as true. Fields that writeToParcel does not write, such as seqId,
     * listType, personalIntro and tags, come back null after a round trip, so getTagList then
     * returns null.
     */
    protected DynamicData(Parcel in) {
        displayType = in.readInt();
        isLike = in.readByte() != 0;
        isFollow = in.readByte() != 0;
        id = in.readString();
        listId = in.readString();
        createTime = in.readLong();
        imageid = in.readString();
        nickname = in.readString();
        sex = in.readInt();
        bookCount = in.readInt();
        photoCount = in.readInt();
        voiceCount = in.readInt();
        likeCount = in.readInt();
        content = in.readString();

        // resourceList has no initialiser, so it is null at this point and a new list is made;
        // readTypedList fills an existing list rather than creating one.
        if (resourceList == null) {
            resourceList = new ArrayList<>();
        }
        in.readTypedList(resourceList, PhotoOrVoiceData.CREATOR);

        if (likeUserList == null) {
            likeUserList = new ArrayList<>();
        }
        in.readTypedList(likeUserList, PraiseUserData.CREATOR);
        qid = in.readString();
        type = in.readInt();

        locationCountry = in.readString();
        locationProvince = in.readString();
        locationCity = in.readString();
        locationArea = in.readString();
        locationStreet = in.readString();
        // Unlike the two lists above, remindUsers is built by the parcel call itself instead of
        // being filled into a list made here.
        remindUsers = in.createTypedArrayList(DynamicAtUserInfo.CREATOR);
        isCanClick = in.readByte() != 0;
    }

    public static final Creator<DynamicData> CREATOR = new Creator<DynamicData>() {
        @Override
        public DynamicData createFromParcel(Parcel in) {
            return new DynamicData(in);
        }

        @Override
        public DynamicData[] newArray(int size) {
            return new DynamicData[size];
        }
    };

    /**
     * Declared after CREATOR but parcelled second to last, just before isCanClick.
     */
    public List<DynamicAtUserInfo> remindUsers;
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back; add any new field at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayType);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeString(id);
        dest.writeString(listId);
        dest.writeLong(createTime);
        dest.writeString(imageid);
        dest.writeString(nickname);
        dest.writeInt(sex);
        dest.writeInt(bookCount);
        dest.writeInt(photoCount);
        dest.writeInt(voiceCount);
        dest.writeInt(likeCount);
        dest.writeString(content);
        dest.writeTypedList(resourceList);
        dest.writeTypedList(likeUserList);
        dest.writeString(qid);
        dest.writeInt(type);
        dest.writeString(locationCountry);
        dest.writeString(locationProvince);
        dest.writeString(locationCity);
        dest.writeString(locationArea);
        dest.writeString(locationStreet);
        dest.writeTypedList(remindUsers);
        dest.writeByte((byte) (isCanClick ? 1 : 0));
    }

    /**
     * 获取推荐用户的标签集合
     * @return 标签集合
     */
    public List<String> getTagList() {
        try {
            if (tags != null) {
                return JsonUtils.parseList(tags, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
