/*
 * Response of an update check; dataJson holds an UpdateInfo describing a build, and toString
 * prints it for logging.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class CheckUpdateResult extends HttpBaseResult {
    public UpdateInfo dataJson;

    @Override
    public String toString() {
        return "CheckUpdateResult{" +
                "dataJson=" + dataJson +
                '}';
    }

    /**
     * Build description: channel, OS type, version name and code, title and content text, file
     * size and MD5, force and status flags, download URL, and publish and update times stored as
     * longs.
     */
    public static class UpdateInfo {
        public int id;
        public String channel;
        public int osType;
        public String versionName;
        public int versionCode;
        public String title;
        public String content;
        public long fileSize;
        public String fileMd5;
        /**
         * isForce and status arrive as plain integers, not as booleans or enums.
         */
        public int isForce;
        public int status;
        public String downloadUrl;
        public long publishTime;
        public long updateTime;

        @Override
        public String toString() {
            return "RankBookData{" +
                    "id=" + id +
                    ", channel='" + channel + '\'' +
                    ", osType='" + osType + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", fileSize=" + fileSize +
                    "', fileMd5=" + fileMd5 +
                    "', isForce=" + isForce +
                    "', status=" + status +
                    "', downloadUrl=" + downloadUrl +
                    "', publishTime=" + publishTime +
                    "', updateTime=" + updateTime +
                    '\'' +
                    '}';
        }
    }
}
