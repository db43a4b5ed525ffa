/*
 * Holds the alumni association contacts in static state, sorts them by the pinyin of each name,
 * and builds a letter index for jumping through the list. getIndex fills the letter list and the
 * 27-slot indexMap from a contact list, and getIndexMap then returns that table. reset clears
 * contacts and index, while resetOnSearch clears only the index. getIndex adds to the letter list
 * without clearing it, so one of the reset methods must run before each rebuild.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlumniAssociationContactLab {
    private static List<AlumniAssociationContactBean> mContacts = new ArrayList<>();
    private static List<String> index = new ArrayList<>();
    /**
     * Slot 0 holds entries whose first pinyin char is not A to Z ('#'). Slots 1 to 26 hold A to
     * Z.
     */
    private static int[] indexMap = new int[27];
    private static AlumniAssociationContactLab sAlumniAssociationContactLab;

    public static AlumniAssociationContactLab get(){
        if (sAlumniAssociationContactLab == null){
            sAlumniAssociationContactLab = new AlumniAssociationContactLab();
        }
        return sAlumniAssociationContactLab;
    }

    /**
     * Sorts the shared list in place on every call, comparing the full-name pinyin without regard
     * to case, and returns that same list.
     */
    public List<AlumniAssociationContactBean> getContacts() {
        Collections.sort(mContacts, new Comparator<AlumniAssociationContactBean>() {
            @Override
            public int compare(AlumniAssociationContactBean o1, AlumniAssociationContactBean o2) {
                String pinyin1 = Pinyin.toPinyin(o1.getName(),"");
                String pinyin2 = Pinyin.toPinyin(o2.getName(),"");
                return pinyin1.compareToIgnoreCase(pinyin2);
            }
        });
        return mContacts;
    }

    public void setContacts(List<AlumniAssociationContactBean> mContacts) {
        AlumniAssociationContactLab.mContacts = mContacts;
    }

    public static List<String> getIndex(List<AlumniAssociationContactBean> contacts){
        //清空索引表
        for (int i = 0; i < 27; i++)
            indexMap[i] = 0;
        // The first pass counts contacts per slot: a pinyin starting with A to Z goes to slot 1 to
        // 26 and anything else to slot 0. Each new letter, or '#', is added to index only once.
        for (int i=0;i<contacts.size();i++){
            String pinyin = Pinyin.toPinyin(contacts.get(i).getName(),"");
            pinyin = pinyin.toUpperCase();
            String headerChar = pinyin.substring(0,1);

            //判断索引表是否已经添加该条目
            if (index.contains(headerChar)){
                //大写字母A~Z对应索引表的1~26，其余字符计入0
                if (pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
                    indexMap[pinyin.charAt(0) - 'A' + 1]++;
                } else {
                    indexMap[0]++;
                }
            } else {
                if (pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
                    index.add(headerChar);
                    indexMap[pinyin.charAt(0) - 'A' + 1]++;
                } else {
                    if (!index.contains("#")) {
                        index.add("#");
                        indexMap[0]++;
                    } else {
                        indexMap[0]++;
                    }
                }
            }
        }
        // Turns the counts into start offsets. With 2 '#' entries, 3 under A and 1 under B, slots
        // 0 to 3 become 0, 2, 5, 6, which is where each group begins when the '#' entries come
        // first.
        int count = indexMap[0];
        indexMap[0] = 0;
        for (int i=1;i<27;i++){
            int temp = indexMap[i];
            indexMap[i] = count;
            count += temp;
        }

        // '#' sorts before the capital letters, so it stays first, matching slot 0.
        Collections.sort(index);
        return index;
    }

    public static int[] getIndexMap(List<String> index) {
        return indexMap;
    }


    /*
    *
    * 清空列表和索引
    * */
    public static void reset() {
        mContacts.clear();
        index.clear();
        for (int i = 0; i < 27; i++)
            indexMap[i] = 0;
    }
    /*
    *
    * 清空索引
    * */
    public static void resetOnSearch() {
        index.clear();
        for (int i = 0; i < 27; i++)
            indexMap[i] = 0;
    }
}
