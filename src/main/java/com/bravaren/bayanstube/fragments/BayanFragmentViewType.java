/*
 * Picks the bayan query BayansFragment builds; paramName is the argument key holding the
 * constant's name.
 */
package com.bravaren.bayanstube.fragments;

public enum BayanFragmentViewType {
    Home,
    Trending,
    Category,
    Account,
    Playstlists,
    VideoPlay,
    Speaker;

    public static String paramName() {
        return "fragmentViewType";
    }

}
