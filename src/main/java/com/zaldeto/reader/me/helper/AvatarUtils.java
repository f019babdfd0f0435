/*
 * Chooses a built-in boy or girl avatar resource and loads avatar URLs into ImageViews through the
 * shared ImageLoader. The fallback image comes from the app's configured default sex, an explicit
 * sex argument, or the signed-in user's stored sex. An empty URL loads the fallback itself, and
 * the same fallback also serves as the placeholder and the error image.
 */
package com.zaldeto.reader.me.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.UserInfor;

/**
 * <pre>
 *     desc   : 头像工具类
 * </pre>
 */
public class AvatarUtils {

    /**
     * 获取默认头像资源id
     */
    public static int getDefaultAvatar() {
        // Only value 2 picks the girl image; every other value gets the boy image.
        if (AppConfigStore.getInstance().getDefaultSex() == 2) {
            return R.mipmap.global_head_girl;
        } else {
            return R.mipmap.global_head_boy;
        }
    }

    /**
     * 加载头像，使用默认头像
     */
    public static void loadAvatar(Context context, ImageView imgView, String url) {
        if (context == null || imgView == null) {
            return;
        }
        ImageRequest.Builder builder = new ImageRequest.Builder();
        if (!TextUtils.isEmpty(url)) {
            builder.setSource(url);
        } else {
            builder.setSource(getDefaultAvatar());
        }
        // The result of this build() is discarded; the request actually sent is made by the second
        // build() call on the same builder below.
        builder.setPlaceholder(getDefaultAvatar())
                .setErrorResId(getDefaultAvatar())
                .setTarget(imgView)
                .build();
        ImageLoader.getInstance().loadImage(context, builder.build());
    }

    /**
     * 使用指定性别加载头像
     */
    public static void loadAvatarWithSex(Context context, ImageView imgView, String url, int sex) {
        if (context == null || imgView == null) {
            return;
        }
        ImageRequest.Builder builder = new ImageRequest.Builder();
        // Only UserInfor.SEX_FEMALE picks the girl image; any other sex value falls back to the
        // boy image.
        int defaultAvatar = (sex == UserInfor.SEX_FEMALE) ?
                R.mipmap.global_head_girl : R.mipmap.global_head_boy;
        if (!TextUtils.isEmpty(url)) {
            builder.setSource(url);
        } else {
            builder.setSource(defaultAvatar);
        }
        builder.setPlaceholder(defaultAvatar)
                .setErrorResId(defaultAvatar)
                .setTarget(imgView)
                .build();
        ImageLoader.getInstance().loadImage(context, builder.build());
    }

    /**
     * 获取当前用户默认头像资源id
     */
    public static int getSelfDefaultAvatar() {
        return UserDataStore.getInstance().getUserInfor().sex == UserInfor.SEX_FEMALE ?
                R.mipmap.global_head_girl : R.mipmap.global_head_boy;
    }

    /**
     * 获取与当前性别相反的默认头像资源id
     */
    public static int getOppositeDefaultAvatar() {
        // The reverse of getSelfDefaultAvatar: the boy image when the stored sex is SEX_FEMALE,
        // the girl image for any other value.
        return UserDataStore.getInstance().getUserInfor().sex == UserInfor.SEX_FEMALE ?
                R.mipmap.global_head_boy : R.mipmap.global_head_girl;
    }
}
