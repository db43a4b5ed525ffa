/*
 * Gives a city's display name and id, both as strings.
 */
package com.dalviren.fzuxiaoyoutong.selector;

public interface CityInterface {

    /*城市名称*/
    String getName();

    /*城市Id*/
    String getId();
}
