/*
 * Mutable holder for one person in the audit list: an int id, name, status, identity auth,
 * college, major, year of attendance, file path and apply time. AuditLab.addPerson fills id, name,
 * filePath, applyTime and identityauth. Status, college, major and year stay null until their
 * setters run.
 */
package com.dalviren.fzuxiaoyoutong.bean;

public class AuditPersonBean {
    /**
     * id is 0 until setId runs. The fields are package-private, so classes in the same package can
     * also reach them without the accessors.
     */
    int id;
    String name;
    String status;
    String identityauth;

    public String getCollage() {
        return collage;
    }

    public int getId() {
        return id;
    }

    public String getIdentityauth() {
        return identityauth;
    }

    public String getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getYearOfAttendance() {
        return yearOfAttendance;
    }

    public void setCollage(String collage) {
        this.collage = collage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentityauth(String identityauth) {
        this.identityauth = identityauth;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setYearOfAttendance(String yearOfAttendance) {
        this.yearOfAttendance = yearOfAttendance;
    }

    /**
     * These fields sit below the methods that use them, which Java allows for fields.
     */
    String collage;
    String major;
    String yearOfAttendance;
    String filePath;
    String applyTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

}
