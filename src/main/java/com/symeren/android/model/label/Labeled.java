/*
 * Contract for objects that expose a primary and a secondary text string.
 */
package com.symeren.android.model.label;

public interface Labeled {
    String getPrimaryText();
    String getSecondaryText();
}
