/*
 * Mutable record for one news entry: id, type id, send date, title, sender, image address and
 * link, each set separately. The date stays the string it was given, so sorting or reformatting it
 * needs parsing elsewhere.
 */
package com.dalviren.fzuxiaoyoutong.bean;

/**
 * 新闻列表中的一条新闻
 */
public class HomeNew {

    private int id;
    private int typeId;
    private String sendDate;
    private String title;
    private String sendName;
    private String imageUrl;
    private String url;

    /**
     * The int fields stay 0 until their setters are called.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
