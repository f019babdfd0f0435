/*
 * Pairs a title and description with two recommended-book lists, boy and girl.
 */
package com.zaldeto.reader.me.mapping.survey;

import java.util.List;

public class SurveyRcdBookWrap {
    public String title;
    public String descr;
    public List<SurveyRcdBook> boy;
    public List<SurveyRcdBook> girl;
}
