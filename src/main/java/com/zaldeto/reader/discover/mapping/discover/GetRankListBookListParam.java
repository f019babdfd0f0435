/*
 * Request for one page of books in a rank or topic list, chosen by type and id, with optional
 * filters.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetRankListBookListParam extends HttpBaseParam {

    public static final int TYPE_RANK_LIST = 1;    //  榜单列表

    public static final int TYPE_TOPIC_LIST = 2;    //  专题列表


    /**
     * The filters are boxed Integers, so each starts as null, while type, id and the paging ints
     * start at 0.
     */
    public Integer bookStatus;

    public Integer catId;

    public Integer days;

    public Integer minWordCount;

    public Integer maxWordCount;


    public Integer isFree;

    public int type;            //列表类型  (1  :   榜单列表，  2 :   专题列表);

    public int id;

    public int pageSize;        //当前页记录条数

    public int currentPage;     //当前页数

}
