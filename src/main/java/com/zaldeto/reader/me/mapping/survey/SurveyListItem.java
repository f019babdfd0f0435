/*
 * Holds one survey entry as public fields with no logic, plus its options as a list of rows, each
 * row a list of SurveyBaseItem with the same id, name, picture, remark and group-URL fields. Both
 * classes build a debug string from their fields, and the outer one prints the nested rows through
 * each item's own toString.
 */
package com.zaldeto.reader.me.mapping.survey;

import java.util.List;

public class SurveyListItem {

    public int id;
    public String name;
    public String picUrl;
    public String selPicUrl;
    public String remark;
    public String groupUrl;
    /**
     * Rows of options; a null list prints as null in toString.
     */
    public List<List<SurveyBaseItem>> items;

    public String toString() {
        return "SurveyListItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", selPicUrl='" + selPicUrl + '\'' +
                ", remark='" + remark + '\'' +
                ", items = " + items +
                '}';
    }

    public static class SurveyBaseItem {
        public int id;
        public String name;
        public String picUrl;
        public String selPicUrl;
        public String remark;
        public String groupUrl;

        public String toString() {
            return "SurveyListItem{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", selPicUrl='" + selPicUrl + '\'' +
                    ", remark='" + remark + '\'' +
                    '}';
        }
    }
}
