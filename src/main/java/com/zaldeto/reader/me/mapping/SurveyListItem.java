/*
 * Data model for a survey list entry with id, name, two picture URLs, remark, group URL and a
 * two-level list of nested items.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class SurveyListItem {
    public int    id;
    public String name;
    public String picUrl;
    public String selPicUrl;
    public String remark;
    public String groupUrl;
    
    /**
     * A list of lists; toString prints it through each SurveyBaseItem's own toString.
     */
    public List<List<SurveyBaseItem>> items;


    @Override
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

    /**
     * Same fields as the outer item without the nested list; its toString is labelled
     * SurveyListItem and also leaves out groupUrl.
     */
    public static class SurveyBaseItem{
        public int    id;
        public String name;
        public String picUrl;
        public String selPicUrl;
        public String remark;
        public String groupUrl;

        @Override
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
