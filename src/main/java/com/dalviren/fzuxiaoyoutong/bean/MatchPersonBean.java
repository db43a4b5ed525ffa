/*
 * Mutable record of one person from the student records: name, student number, birthday, college,
 * grade and major. Each is a string set through its own setter and null until then. No value is
 * checked or converted, so formats arrive as supplied.
 */
package com.dalviren.fzuxiaoyoutong.bean;

/**
 * 人工认证时学籍库中与申请人匹配的人员
 */
public class MatchPersonBean {
    private String name;
    private String studentNumber;
    private String birthday;
    private String college;
    private String grade;
    private String major;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Held as a String, so leading zeros in a student number survive.
     */
    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }
}
