package com.dalviren.fzuxiaoyoutong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * activity的单例模式
 */
public class EnterpriseActivityLab {
    private static EnterpriseActivityLab sEnterpriseActivityLab;
    /**
     * Built when the class loads, so a valid code returns a non-null list until setActivities
     * stores null.
     */
    private static List<EnterpriseActivityBean> mOthersActivity=new ArrayList<>();
    private static List<EnterpriseActivityBean> mMyAcceptActivity=new ArrayList<>();
    private static List<EnterpriseActivityBean> mAuditActivity=new ArrayList<>();

    public static EnterpriseActivityLab get(){
        if(sEnterpriseActivityLab==null){
            sEnterpriseActivityLab=new EnterpriseActivityLab();
        }

        return sEnterpriseActivityLab;
    }


    /**
     * Empties the lists in place. Any list a caller earlier handed to setActivities is emptied
     * too, because that same object is now held here.
     */
    public void clearAll(){
        mAuditActivity.clear();
        mMyAcceptActivity.clear();
        mOthersActivity.clear();
    }


    /**
     *
     * @param which  0-其他活动
     *               1-我接受的活动
     *               2-待审核活动
     */
    public List<EnterpriseActivityBean> getActivities(int which){
        if(which==0){
            return mOthersActivity;
        }else if(which==1){
            return mMyAcceptActivity;
        }else if(which==2){
            return mAuditActivity;
        }

        // Any code other than 0, 1 or 2 gives null.
        return null;
    }



    /**
     * 查询某一个活动。
     * @param which  0-其他活动
     *               1-我接受的活动
     *               2-待审核活动
     */
    public EnterpriseActivityBean getActivity(String id,int which){
        List<EnterpriseActivityBean> activities=null;
        if(which==0){
            activities=mOthersActivity;
        }else if(which==1){
            activities=mMyAcceptActivity;
        }else if(which==2){
            activities=mAuditActivity;
        }

        // An unknown code leaves activities null, and the method returns null.
        if(activities==null)
        {
            return null;
        }
        for(EnterpriseActivityBean bean:activities){
            // equals is called on id, so id must be non-null whenever the chosen list has
            // elements. A bean whose id is null simply does not match.
            if(id.equals(bean.getId())){
                return  bean;
            }
        }

        return null;
    }



    /**
     * 设定整个list数据
     * @param which  0-其他活动
     *               1-我接受的活动
     *               2-待审核活动
     */
    public void setActivities(List<EnterpriseActivityBean> activities,int which) {
        if(which==0){
            // Writes a static field through this, so the new list replaces the old one for every
            // instance. A code outside 0 to 2 changes nothing.
            this.mOthersActivity =activities;
        }else if(which==1){
            this.mMyAcceptActivity=activities;
        }else if(which==2){
            this.mAuditActivity=activities;
        }

    }
}
