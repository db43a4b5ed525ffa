/*
 * Holds the text fields of one alumni card as a Serializable value object, read and written
 * through plain getters and setters. The two constructors fill different subsets of the fields,
 * and any field a constructor does not take stays null until its setter is called.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.io.Serializable;

public class AlumniCardBean implements Serializable {
    private String name;
    private String collage;
    private String stunum;
    private String department;
    private String headUrl;
    private String grade;
    private String gender;
    private String identityauth;

    public String getCollage() {
        return collage;
    }

    public String getDepartment() {
        return department;
    }

    public String getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getIdentityauth() {
        return identityauth;
    }

    public String getName() {
        return name;
    }

    public String getStunum() {
        return stunum;
    }

    public void setCollage(String collage) {
        this.collage = collage;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setIdentityauth(String identityauth) {
        this.identityauth = identityauth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStunum(String stunum) {
        this.stunum = stunum;
    }

    /**
     * Sets every field except department, which stays null.
     */
    public AlumniCardBean(String name, String collage, String stunum, String headUrl, String grade, String gender, String identityauth) {
        this.name = name;
        this.collage = collage;
        this.stunum = stunum;
        this.headUrl = headUrl;
        this.grade = grade;
        this.gender = gender;
        this.identityauth = identityauth;
    }

    /**
     * Leaves name, headUrl and gender null. Unlike the other constructor, the argument list starts
     * with stunum, so callers must keep the positions straight.
     */
    public AlumniCardBean(String stunum, String collage, String department, String grade, String identityauth) {
        this.stunum = stunum;
        this.collage = collage;
        this.department = department;
        this.grade = grade;
        this.identityauth = identityauth;
    }
}
