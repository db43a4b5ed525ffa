/*
 * Mutable holder for one enterprise's id, name, business type and application time. All four are
 * plain strings, set one by one without parsing or validation, and each stays null until its
 * setter runs.
 */
package com.dalviren.fzuxiaoyoutong.bean;

/**
 * 校企（企业认证）信息
 */
public class EnterpriseBean {
    private String id;
    private String name;
    private String businessType;
    private String applyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }
}
