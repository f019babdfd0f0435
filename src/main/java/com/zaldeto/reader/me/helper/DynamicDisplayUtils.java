/*
 * Sets each DynamicData item's displayType from its type for choosing a layout, changing the items
 * in place and returning the same list.
 */
package com.zaldeto.reader.me.helper;

import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 动态数据显示类型处理工具类
 * </pre>
 */
public class DynamicDisplayUtils {

    /**
     * 根据原始type字段为每条动态数据设置displayType，用于前端布局区分
     *
     * @param data 动态数据列表
     * @return 处理后的动态数据列表
     */
    public static ArrayList<DynamicData> setDisplayTypes(ArrayList<DynamicData> data) {
        if (data == null || data.size() == 0) {
            return data;
        }
        for (int i = 0; i < data.size(); i++) {
            DynamicData dynamicData = data.get(i);
            // displayType starts as a copy of type. Type 3 always becomes the normal photo layout.
            // Type 1 becomes the one-photo layout only when resourceList holds exactly one item;
            // with a null list or any other size it stays 1.
            dynamicData.displayType = dynamicData.type;
            if (dynamicData.type == 3) {
                dynamicData.displayType = DynamicData.DISPLAY_TYPE_PHOTO_NORAML;
            }
            if (dynamicData.type == 1) {
                if (dynamicData.resourceList != null) {
                    if (dynamicData.resourceList.size() == 1) {
                        dynamicData.displayType = DynamicData.DISPLAY_TYPE_ONE_PHOTO_NORAML;
                    }
                }
            }
        }
        return data;
    }

}
