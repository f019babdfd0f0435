/*
 * Request for suggestions that match the keywords text the user has typed so far.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SearchAssociateParam extends HttpBaseParam {

    /**
     * keywords : 恋爱 作者 书名
     */

    public String keywords;
}
