/*
 * Payload of PraiseUserListResult; toString relies on ArrayList's own toString to print each user.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import java.util.ArrayList;

public class PraiseUserListWrap {

    public ArrayList<PraiseUserData> list;

    @Override
    public String toString() {
        return "PraiseUserListWrap{" +
                "list=" + list +
                '}';
    }
}
