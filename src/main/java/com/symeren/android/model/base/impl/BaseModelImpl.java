/*
 * Empty final class that implements the BaseModel marker interface.
 */
package com.symeren.android.model.base.impl;

import com.symeren.android.model.base2.BaseModel;

public final class BaseModelImpl implements BaseModel {

}
