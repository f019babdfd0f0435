/*
 * Resolves a mipmap resource id from a file path's base name or from a plain name, giving 0 when
 * nothing matches.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;

public class ResourceUtils {
    public static Integer getResIdFromPath(String path){
        if(!TextUtils.isEmpty(path)){
            int i = path.lastIndexOf('/');
            int j = path.lastIndexOf('.');
            // E.g. "/img/cover.png" gives i = 4, j = 10 and name "cover"; no dot, or a dot before
            // the last slash, returns 0.
            if(j > i){
                return getResIdByName(path.substring(i+1, j));
            }
        }
        return 0;
    }

    public static Integer getResIdByName(String name){
        Context context = BaseApplication.getInstance();
        int resId = context.getResources().getIdentifier(name,"mipmap",context.getPackageName());
        return resId;
    }
}
