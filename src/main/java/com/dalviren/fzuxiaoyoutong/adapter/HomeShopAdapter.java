/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

public class HomeShopAdapter {
}
