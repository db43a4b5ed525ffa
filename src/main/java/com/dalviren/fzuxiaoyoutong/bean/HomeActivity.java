/*
 * Mutable record for one activity row, filled field by field through setters. Release, start and
 * end times and the sign-up count are kept exactly as the strings received, so nothing here parses
 * or checks them. Numeric fields default to 0 until set.
 */
package com.dalviren.fzuxiaoyoutong.bean;

/**
 * 活动列表中的一条活动。headImgUrl 为发起人头像地址，没有头像时为其性别（男、女、保密）；
 * longitude / latitude 只有“已报名”列表才有
 */
public class HomeActivity {
    private int id;
    private String uid;
    private String name;
    private String headImgUrl;
    private String coverImgUrl;
    private String title;
    private String releaseTime;
    private String startTime;
    private String endTime;
    private String address;
    /**
     * Kept as a String, so any arithmetic or comparison needs parsing first. A non-numeric value
     * fails at that later point, not when it is stored here.
     */
    private String signedUpNumber;
    /**
     * Plain int with no named constants in this class; it is 0 until setActivityStatus is called.
     */
    private int activityStatus;
    /**
     * A float keeps about seven significant digits. For a longitude near 119 that leaves roughly
     * 0.00001 degree of resolution, about one metre.
     */
    private float longitude;
    /**
     * When the list supplies no coordinates, both stay 0f, which cannot be told apart from a real
     * point at 0 degrees.
     */
    private float latitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSignedUpNumber() {
        return signedUpNumber;
    }

    public void setSignedUpNumber(String signedUpNumber) {
        this.signedUpNumber = signedUpNumber;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }
}
