/*
 * Copies a list of PhotoData into new PhotoOrVoiceData objects, field by field for the thumbnail
 * URL, URL, width and height.
 */
package com.zaldeto.reader.me.helper;

import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.mapping.post.PhotoData;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 图片数据转换工具类
 * </pre>
 */
public class PhotoConverter {

    /**
     * 转换照片列表
     * <p>将PhotoData格式转换为PhotoOrVoiceData格式，用于统一处理</p>
     *
     * @param photos 原始照片数据列表
     * @return 转换后的照片数据列表
     */
    public static List<PhotoOrVoiceData> convertPhotos(List<PhotoData> photos) {
        // A null or empty input yields null, not an empty list, so callers must null-check the
        // result; otherwise the order and length match the input.
        List<PhotoOrVoiceData> resourceList = null;
        if (photos != null && photos.size() != 0) {
            resourceList = new ArrayList<>();
            for (PhotoData photo : photos) {
                PhotoOrVoiceData resource = new PhotoOrVoiceData();
                resource.thumbUrl = photo.thumbUrl;
                resource.url = photo.url;
                resource.width = photo.width;
                resource.height = photo.height;
                resourceList.add(resource);
            }
        }
        return resourceList;
    }

}
