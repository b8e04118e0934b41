/*
 * Lets a list item report whether its icon is displayed.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons;

public interface IconProvider {

    boolean isIconShown();
}
