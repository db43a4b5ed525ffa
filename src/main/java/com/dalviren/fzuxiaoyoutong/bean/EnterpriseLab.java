/*
 * Keeps one shared list of EnterpriseBean, reached through an instance that get() creates on first
 * use. Callers append with addEnterprises, replace the list with setEnterprises, empty it with
 * clear, and look up an enterprise or its index by id.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * enterprise的单例模式
 */
public class EnterpriseLab {
    private static EnterpriseLab sEnterpriseLab;
    private static List<EnterpriseBean> mEnterprises=new ArrayList<EnterpriseBean>();

    public static EnterpriseLab get(){
        if(sEnterpriseLab==null){
            sEnterpriseLab=new EnterpriseLab();
        }
        return sEnterpriseLab;
    }

    /**
     * 添加企业内容
     */
    public void addEnterprises(List<EnterpriseBean> enterprises){
        // Appends without checking for duplicates. If the same id is present twice, both lookups
        // find the earlier entry.
        this.mEnterprises.addAll(enterprises);
    }

    /**
     * 清空内容
     */
    public void clear(){
        mEnterprises.clear();
    }


    public EnterpriseBean getEnterpriseById(String id){
        for(EnterpriseBean enterprise:mEnterprises){
            // TextUtils.equals accepts null on both sides, so a null id matches an enterprise
            // whose id is null.
            if(TextUtils.equals(id, enterprise.getId())){
                return enterprise;
            }
        }
        return null;
    }

    /**
     *返回该id的position，找不到时返回-1
     */
    public int getEnterprisePositionById(String id){
        for(int i=0;i<mEnterprises.size();i++){
            // Unlike getEnterpriseById, this calls id.equals, so id must not be null while the
            // list has elements. With three enterprises and no match, the loop runs out and the
            // method returns -1.
            if(id.equals(mEnterprises.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    public List<EnterpriseBean> getEnterprises() {
        return mEnterprises;
    }

    public void setEnterprises(List<EnterpriseBean> enterprises) {
        // Replaces the static list for every holder of the instance, so lists returned earlier by
        // getEnterprises are no longer the stored one.
        this.mEnterprises = enterprises;
    }
}
