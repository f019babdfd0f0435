/*
 * Photo list serialized and pushed to the page's onTakenPhoto handler.
 */
package com.zaldeto.reader.common.web;

import java.util.List;

public class JSPhotoInfo {
    public List<JSPhoto> data;
}
