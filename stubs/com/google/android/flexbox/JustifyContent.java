// Stand-in for com.google.android.flexbox.JustifyContent (flexbox is served only as an AndroidX build, which does not
// load beside the support RecyclerView): where the items of a row sit along it.
package com.google.android.flexbox;

public interface JustifyContent {

    int FLEX_START = 0;

    int CENTER = 2;
}
