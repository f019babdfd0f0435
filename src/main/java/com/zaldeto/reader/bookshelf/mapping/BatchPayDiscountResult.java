/*
 * Answer to the batch-buy offer request, with the offers already typed as BatchPayDiscount.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BatchPayDiscountResult extends HttpBaseResult {
    public BatchPayDiscount dataJson;
}
