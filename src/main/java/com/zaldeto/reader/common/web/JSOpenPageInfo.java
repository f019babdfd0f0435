/*
 * Activity class name to launch plus its string extras, from page JSON.
 */
package com.zaldeto.reader.common.web;

import java.util.List;

public class JSOpenPageInfo {
    public String className;
    public List<JSOpenPageParamInfo> params;
}
