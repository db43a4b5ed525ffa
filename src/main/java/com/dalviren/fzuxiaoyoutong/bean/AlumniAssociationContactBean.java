/*
 * Holds one alumni association's contact record as strings and exposes them only through getters,
 * so a record cannot change after construction. It is Serializable, which lets the whole object be
 * put into an Intent extra and rebuilt on the receiving screen.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.io.Serializable;

/**
 * 校友会通讯录的一项，整个对象通过Intent传给详情界面
 */
public class AlumniAssociationContactBean implements Serializable {
    private String name;
    private String foundingTime;
    private String address;
    private String qqGroup;     //多个QQ群以"/"分隔
    private String weixinPublicNumber;
    private String contactPerson;
    private String president;
    private String secretary;
    private String contactPhone;
    private String summary;
    private String xyhPicDiskName;      //校友会logo的地址

    /**
     * Every parameter is a String matched only by position, so swapping two arguments, such as
     * president and secretary, still compiles and silently shows the wrong person in each role.
     */
    public AlumniAssociationContactBean(String id, String uid, String name, String foundingTime, String address,
                                        String qqGroup, String weixinPublicNumber, String contactPerson,
                                        String president, String secretary, String contactPhone, String summary,
                                        String xyhPicId, String xyhPicDiskName) {
        this.name = name;
        this.foundingTime = foundingTime;
        this.address = address;
        this.qqGroup = qqGroup;
        this.weixinPublicNumber = weixinPublicNumber;
        this.contactPerson = contactPerson;
        this.president = president;
        this.secretary = secretary;
        this.contactPhone = contactPhone;
        this.summary = summary;
        this.xyhPicDiskName = xyhPicDiskName;
    }

    public String getName() {
        return name;
    }

    public String getFoundingTime() {
        return foundingTime;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the raw text with any "/" separators still in it; this class never splits it into
     * separate groups.
     */
    public String getQqGroup() {
        return qqGroup;
    }

    public String getWeixinPublicNumber() {
        return weixinPublicNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getPresident() {
        return president;
    }

    public String getSecretary() {
        return secretary;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getSummary() {
        return summary;
    }

    public String getXyhPicDiskName() {
        return xyhPicDiskName;
    }
}
