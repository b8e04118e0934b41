/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.symeren.android.model.place;

public final class ModelHolder {
}
