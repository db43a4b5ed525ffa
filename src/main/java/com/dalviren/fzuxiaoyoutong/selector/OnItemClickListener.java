/*
 * Callback receiving the selector, the chosen city and the tab position.
 */
package com.dalviren.fzuxiaoyoutong.selector;

public interface OnItemClickListener {

    /*地址选择回调*/
    void itemClick(AddressSelector selector, CityInterface city, int tabPosition);
}
