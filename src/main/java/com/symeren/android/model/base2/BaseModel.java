/*
 * Declares no members, so any class can implement it as a marker type.
 */
package com.symeren.android.model.base2;

public interface BaseModel {

}
