/*
 * Parcelable answer that carries the BaseMsgRet fields followed by one nested ContactInfo.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

/**
 * Answer to GetContactInfoMsg (cmd 10): the contact's profile.
 */
public class GetContactInfoMsgRet extends BaseMsgRet {
    public ContactInfo data;

    public GetContactInfoMsgRet() {
    }

    protected GetContactInfoMsgRet(Parcel in) {
        super(in);
        // ContactInfo's class loader lets the nested Parcelable be found on unparcelling; a null
        // data written by writeParcelable reads back as null.
        data = in.readParcelable(ContactInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stays after the base fields, mirroring the constructor's read order; swapping them
        // breaks unparcelling.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<GetContactInfoMsgRet> CREATOR = new Creator<GetContactInfoMsgRet>() {
        @Override
        public GetContactInfoMsgRet createFromParcel(Parcel source) {
            return new GetContactInfoMsgRet(source);
        }

        @Override
        public GetContactInfoMsgRet[] newArray(int size) {
            return new GetContactInfoMsgRet[size];
        }
    };
}
