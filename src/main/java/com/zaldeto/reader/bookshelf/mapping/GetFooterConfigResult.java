/*
 * Chapter-foot link answer, with dataJson already typed as FooterConfig.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetFooterConfigResult extends HttpBaseResult {
    public FooterConfig dataJson;
}
