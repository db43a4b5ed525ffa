/*
 * Caches news lists for eight pages, numbered 0 to 7, in static fields that live for the whole
 * process. getNews, setNews and addNews pick the list by page number. getNews and isValid answer
 * with page 0 for any number outside that range, and setNews does nothing for one. clear empties
 * every list in place, so lists already returned by getNews are emptied too.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.util.ArrayList;
import java.util.List;

/*
    存放各个页面新闻数据
 */
public class AllNewsData {

    private static List<HomeNew> news0 = new ArrayList<>();
    private static List<HomeNew> news1 = new ArrayList<>();
    private static List<HomeNew> news2 = new ArrayList<>();
    private static List<HomeNew> news3 = new ArrayList<>();
    private static List<HomeNew> news4 = new ArrayList<>();
    private static List<HomeNew> news5 = new ArrayList<>();
    private static List<HomeNew> news6 = new ArrayList<>();
    private static List<HomeNew> news7 = new ArrayList<>();

    public static List<HomeNew> getNews(int pageNum) {
        switch (pageNum){
            case 0 : return news0;
            case 1 : return news1;
            case 2 : return news2;
            case 3 : return news3;
            case 4 : return news4;
            case 5 : return news5;
            case 6 : return news6;
            case 7 : return news7;
            default: return news0;
        }
    }

    /**
     * The page keeps the given list itself, so later addNews calls append to the caller's object.
     */
    public static void setNews(int pageNum,List<HomeNew> newsList) {
        switch (pageNum){
            case 0 : AllNewsData.news0 = newsList; break;
            case 1 : AllNewsData.news1 = newsList; break;
            case 2 : AllNewsData.news2 = newsList; break;
            case 3 : AllNewsData.news3 = newsList; break;
            case 4 : AllNewsData.news4 = newsList; break;
            case 5 : AllNewsData.news5 = newsList; break;
            case 6 : AllNewsData.news6 = newsList; break;
            case 7 : AllNewsData.news7 = newsList; break;
        }

    }
    /**
     * Looks up the page's current list and appends in place, so a list obtained earlier from
     * getNews also shows the new items.
     */
    public static void addNews(int pageNum,List<HomeNew> newsList){
        List<HomeNew> list = new ArrayList<>() ;
        switch (pageNum){
            case 0 : list = news0; break;
            case 1 : list = news1; break;
            case 2 : list = news2; break;
            case 3 : list = news3; break;
            case 4 : list = news4; break;
            case 5 : list = news5; break;
            case 6 : list = news6; break;
            case 7 : list = news7; break;
        }
        list.addAll(newsList);
    }

    // 是否获取了新闻数据
    public static boolean isValid(int pageNum){
        return getNews(pageNum).size()>0;
    }
    public static void clear(){
        news0.clear();
        news1.clear();
        news2.clear();
        news3.clear();
        news4.clear();
        news5.clear();
        news6.clear();
        news7.clear();
    }
}
