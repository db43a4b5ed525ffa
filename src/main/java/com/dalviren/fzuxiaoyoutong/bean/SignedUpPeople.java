/*
 * Immutable, Serializable entry for one registrant in an activity's sign-up list, holding an id,
 * an avatar-or-gender string, a name and an int visibility flag.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.io.Serializable;

/**
 * 活动的一个报名者：headImgUrl 为头像地址，没有头像时为性别（男、女、保密）；visual 为 1 时个人信息可见
 */
public class SignedUpPeople implements Serializable {
    private String id;
    private String headImgUrl;
    private String name;
    /**
     * Stored as an int rather than a boolean, so values other than 0 and 1 pass through unchanged.
     */
    private int visual;

    public SignedUpPeople(String id, String headImgUrl, String name, int visual) {
        this.id = id;
        this.headImgUrl = headImgUrl;
        this.name = name;
        this.visual = visual;
    }

    public String getId() {
        return id;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getName() {
        return name;
    }

    public int getVisual() {
        return visual;
    }
}
