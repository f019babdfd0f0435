package com.zaldeto.reader.me.mapping.survey;

/**
 * One recommended book, tagged with the recommendation slot it came from.
 */
public class SurveyRcdBook {

	/*
	 * bookId String 书籍ID
       bookName String 书籍名称
       authorName String 作者名称
       coverUrl String 封面图片地址
       surveyId String 推荐位ID
       surveyName String 推荐位名称
	 */

    public String bookId;
    public String bookName;
    public String authorName;
    public String coverUrl;
    public String surveyId;
    public String surveyName;
}
