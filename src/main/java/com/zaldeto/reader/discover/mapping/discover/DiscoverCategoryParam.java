/*
 * Request for the top-level discover categories; it adds no fields, so the request carries only
 * what HttpBaseParam holds.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class DiscoverCategoryParam extends HttpBaseParam {
    //"dataJson":[
    // {"count":0,"categoryName":"我是男生","id":2,"iconPath":"","parentId":"0","items":[]},
    // {"count":0,"categoryName":"我是女生","id":3,"iconPath":"","parentId":"0","items":[]}
    //]
}
