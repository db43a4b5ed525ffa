/*
 * Immutable detail record for one registrant, built once through the constructor and read through
 * getters. Because it is Serializable, the whole object can ride in an Intent extra to another
 * screen.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.io.Serializable;

/**
 * 报名者的详细信息，通过Intent传给联系人详情界面
 */
public class SignUpPeopleDetailInfoBean implements Serializable {
    private String name;
    private String college;
    private String major;
    private String grad;        //入学年份
    private String position;    //所在地
    private String phone;
    private String mail;
    private String qq;
    private String wechat;
    private String work;        //工作单位（及职位、时间）
    private String headImg;

    /**
     * Parameters map to differently named fields: realName to name, academy to college,
     * yearOfAttendance to grad, address to position, email to mail, weixin to wechat, workInfo to
     * work and headPicUrl to headImg. All are Strings matched by position, so swapped phone and
     * email arguments compile and display swapped.
     */
    public SignUpPeopleDetailInfoBean(String uid, String realName, String academy, String major,
                                      String yearOfAttendance, String address, String phone, String email,
                                      String qq, String weixin, String workInfo, String headPicUrl) {
        this.name = realName;
        this.college = academy;
        this.major = major;
        this.grad = yearOfAttendance;
        this.position = address;
        this.phone = phone;
        this.mail = email;
        this.qq = qq;
        this.wechat = weixin;
        this.work = workInfo;
        this.headImg = headPicUrl;
    }

    public String getName() {
        return name;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public String getGrad() {
        return grad;
    }

    public String getPosition() {
        return position;
    }

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
    }

    /**
     * Unlike the other getters, the name is written with an upper-case QQ.
     */
    public String getQQ() {
        return qq;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWork() {
        return work;
    }

    public String getHeadImg() {
        return headImg;
    }
}
