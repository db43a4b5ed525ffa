/*
 * Holds one app-wide static list of activities that every caller reads and extends; isValid only
 * reports whether that list has any entries.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.util.ArrayList;
import java.util.List;

/*
    存放滚动试图活动数据
 */
public class AllActivityData {

    private static List<HomeActivity> activityList = new ArrayList<>();

    public static List<HomeActivity> getActivityList() {
        return activityList;
    }

    public static void setActivity(List<HomeActivity> activityList) {
        AllActivityData.activityList = activityList;
    }
    /**
     * Appends to whatever list is current, so after setActivity the caller's own list grows.
     */
    public static void addActivity(List<HomeActivity> activityList){
        AllActivityData.activityList.addAll(activityList);
    }
    // 是否获取了活动数据
    public static boolean isValid(){
        return activityList.size()>0;
    }
    public static void clearAll(){
        activityList.clear();
    }
}
