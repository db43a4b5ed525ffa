/*
 * Serializable value object for one enterprise activity. It holds text details, view and like
 * counts kept as strings, a liked flag, comment data, a cover image url and id, lists of
 * introduction image urls and ids, a review time, a state and a type. The shorter constructor
 * passes everything to the longer one with state "Accept". No constructor sets type, so it stays
 * null until setType is called. EnterpriseActivityLab keeps lists of these beans.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseActivityBean implements Serializable{
    private String id;//活动id
    private String title;//活动名称
    private String time;//活动时间
    private String addr;//活动地点
    private String summary;//活动简介
    private String contact;//联系人
    private String contactPhone;//联系电话
    /**
     * views and likes are strings, so a caller that wants to count must parse them first.
     */
    private String views;
    private String likes;
    /**
     * Read with isLiked() and written with setLiked, following the bean naming for a boolean.
     */
    private  boolean isLiked;
    private String commentNumber;//评论数量
    private String commentIds;//评论的id
    private String topUrl;//封面图片url
    /**
     * The constructor and both setter overloads keep the list reference they receive. A caller
     * that later changes that list also changes what this bean returns. Serializing the bean also
     * needs the list object itself to be serializable, which ArrayList is.
     */
    private List<String> pics;//介绍图片url列表
    private List<String> ids;//介绍图片id列表
    private String topId;//封面图片id

    private String reviewTime;
    private String state;
    /**
     * Left null by both constructors.
     */
    private String type;//activity类型


    public String getAddr() {
        return addr;
    }

    public String getCommentIds() {
        return commentIds;
    }

    public String getCommentNumber() {
        return commentNumber;
    }

    public String getContact() {
        return contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getId() {
        return id;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getLikes() {
        return likes;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public String getState() {
        return state;
    }

    public String getSummary() {
        return summary;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTopId() {
        return topId;
    }

    public String getTopUrl() {
        return topUrl;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCommentIds(String commentIds) {
        this.commentIds = commentIds;
    }

    public void setCommentNumber(String commentNumber) {
        this.commentNumber = commentNumber;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public void setTopUrl(String topUrl) {
        this.topUrl = topUrl;
    }

    /**
     * The argument order puts reviewTime before topUrl and topId, which differs from the field
     * order, so positional calls must follow this signature. State is fixed to "Accept".
     */
    public EnterpriseActivityBean(String id, String title, String time, String addr, String summary, String contact, String contactPhone, String views, String likes, boolean isLiked, String commentNumber, String commentIds, String reviewTime, String topUrl, String topId, List<String> pics, List<String> ids) {
        this(id,title,time,addr,summary,contact,contactPhone,views,likes,isLiked,commentNumber,commentIds,reviewTime,topUrl,topId,pics,ids,"Accept");
    }

    /**
     * Assigns every field except type.
     */
    public EnterpriseActivityBean(String id, String title, String time, String addr, String summary, String contact, String contactPhone, String views, String likes, boolean isLiked, String commentNumber, String commentIds, String reviewTime, String topUrl, String topId, List<String> pics, List<String> ids,String state) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.addr = addr;
        this.summary = summary;
        this.contact = contact;
        this.contactPhone = contactPhone;
        this.views = views;
        this.likes = likes;
        this.isLiked = isLiked;
        this.commentNumber = commentNumber;
        this.commentIds = commentIds;
        this.topUrl = topUrl;
        this.topId = topId;
        this.pics = pics;
        this.ids = ids;
        this.reviewTime = reviewTime;
        this.state = state;
    }

    /**
     * Overload of the List setter. A call with an argument whose static type is ArrayList picks
     * this one at compile time, with the same effect as the List version.
     */
    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    /**
     * Same overload rule as setIds(ArrayList).
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
