package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 书架推荐的请求参数
 */
public class LoadBookShelfRecommendParam extends HttpBaseParam {
    /** 用户问卷的结果 */
    public String surveyResult;
}
