/*
 * Contract for any type that supplies a text label through getLabel().
 */
package com.symeren.android.model.country;

public interface LabelProvider {

    String getLabel();
}
