/*
 * Keeps three static activity lists chosen by a mode number: 0 for sign-ups, 1 for favourites, 2
 * for the user's own posts. getActivity and isValid fall back to the sign-up list for any other
 * mode, while setActivity and addActivity do nothing for one.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.util.ArrayList;
import java.util.List;

/*
    存放滚动试图活动数据
 */
public class AllMyActivityData {

    private static List<HomeActivity> collectList = new ArrayList<>();  // 收藏的活动
    private static List<HomeActivity> signUpList = new ArrayList<>();   // 报名参加的活动
    private static List<HomeActivity> modifyList = new ArrayList<>();   // 我发布的活动（需要审核的活动）

    public static List<HomeActivity> getActivity(int mode) {
        switch (mode){
            case 0:return signUpList;
            case 1:return collectList;
            case 2:return modifyList;
            default:return signUpList;
        }
    }

    /**
     * Stores the given list by reference, so later addActivity and clearAll calls change the
     * caller's list too.
     */
    public static void setActivity(int mode,List<HomeActivity> activityList) {
        switch (mode){
            case 0:
                AllMyActivityData.signUpList = activityList;
                break;
            case 1:
                AllMyActivityData.collectList = activityList;
                break;
            case 2:
                AllMyActivityData.modifyList = activityList;
                break;
        }

    }
    public static void addActivity(int mode,List<HomeActivity> activityList){
        switch (mode){
            case 0:
                AllMyActivityData.signUpList.addAll(activityList);
                break;
            case 1:
                AllMyActivityData.collectList.addAll(activityList);
                break;
            case 2:
                AllMyActivityData.modifyList.addAll(activityList);
                break;
        }
    }

    // 是否获取了活动数据
    public static boolean isValid(int mode){
        return getActivity(mode).size()>0;
    }

    /**
     * Empties the current lists in place rather than replacing them, so lists already handed out
     * by getActivity become empty as well.
     */
    public static void clearAll(){
        collectList.clear();
        signUpList.clear();
        modifyList.clear();
    }
}
