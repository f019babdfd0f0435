/*
 * Request fields for submitting feedback: its text and a contact string.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class AddAdviceFeedbackParam extends HttpBaseParam {
    public String content;
    public String contact;
}
