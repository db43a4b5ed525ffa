/*
 * Builds Glide RequestOptions that use the same default drawable as both the placeholder and the
 * error image.
 */
package com.dalviren.fzuxiaoyoutong.util;

import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;

/**
 * 头像加载选项：按性别（"男"、"女"、其它）选默认头像，作为占位图和加载失败时的图片。
 * 传入头像地址时用中性的默认头像。
 */
public class HeadImgUtil {
    public static RequestOptions getHeadImgOptions(String gender) {
        // Any gender other than exactly "男" or "女" keeps the neutral default_head, including null,
        // an empty string or a URL. Calling equals on the literal avoids a null check.
        int head = R.drawable.default_head;
        if ("男".equals(gender)) {
            head = R.drawable.default_head_male;
        } else if ("女".equals(gender)) {
            head = R.drawable.default_head_female;
        }
        return new RequestOptions().placeholder(head).error(head);
    }

    /**
     * 校友会 logo 的加载选项
     */
    public static RequestOptions getAlumniAssociationHeadImgOptions() {
        return new RequestOptions().placeholder(R.drawable.default_association_logo).error(R.drawable.default_association_logo);
    }
}
