/*
 * One page of topics, with paging counts, a total count and a list of TopicData entries. Only the
 * nested TopicData is Parcelable, so single topics can pass through an Android Parcel while the
 * page object can't. The page has no toString of its own, but each topic prints its five fields.
 */
package com.zaldeto.reader.discover.mapping.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicListData {

    public int currentPage;                //当前页数，所有分页接口都会返回

    public int pageSize;                //当前页记录条数，所有分页接口都会返回

    public int totalCount;

    public List<TopicData> list;

    /**
     * Static nested, so a TopicData can be built and parcelled without any TopicListData instance.
     */
    public static class TopicData implements Parcelable {

        public String id;// 主题 id

        public String banner;//主题 banner

        public String title;// 主题标题

        public String describe;// 描述主题信息

        public String subjectDetailPath;// 主题详情 url

        @Override
        public String toString() {
            return "TopicData{" +
                    "id=" + id +
                    ", banner='" + banner + '\'' +
                    ", title='" + title + '\'' +
                    ", describe='" + describe + '\'' +
                    ", subjectDetailPath='" + subjectDetailPath + '\'' +
                    '}';
        }

        public TopicData(){

        }

        /**
         * Reads the five strings in the same order writeToParcel writes them. A swap on one side
         * quietly puts text into the wrong fields, such as a title into banner.
         */
        public TopicData(Parcel in) {
            id = in.readString();
            banner = in.readString();
            title = in.readString();
            describe = in.readString();
            subjectDetailPath = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(banner);
            dest.writeString(title);
            dest.writeString(describe);
            dest.writeString(subjectDetailPath);
        }

        /**
         * CREATOR is the static field Android uses to rebuild TopicData from a Parcel and to size
         * arrays of it.
         */
        public static final Creator<TopicData> CREATOR = new Creator<TopicData>() {
            @Override
            public TopicData createFromParcel(Parcel in) {
                return new TopicData(in);
            }

            @Override
            public TopicData[] newArray(int size) {
                return new TopicData[size];
            }
        };
    }
}
