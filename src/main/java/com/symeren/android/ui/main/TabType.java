/*
 * Lists the five tab kinds, from feed through to profile.
 */
package com.symeren.android.ui.main;

public enum  TabType {

    FEED,
    EXPLORE,
    DISCOVER,
    WALLET,
    PROFILE

}
