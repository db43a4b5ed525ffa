/*
 * Immutable pair of a display name and its code for one college or major, both fixed at
 * construction.
 */
package com.dalviren.fzuxiaoyoutong.bean;

/**
 * 学院或专业：名称与代码
 */
public class MajorBean {
    private String name;
    private String code;

    public MajorBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
