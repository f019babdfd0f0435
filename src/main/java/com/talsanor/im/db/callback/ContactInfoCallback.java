/*
 * Callback interface whose single method receives a ContactInfo after that contact changes.
 */
package com.talsanor.im.db.callback;

import com.talsanor.im.mapping.respond.ContactInfo;

/**
 * 联系人信息回调接口。
 */
public interface ContactInfoCallback {
    void onContactChanged(ContactInfo contactInfo);
}
