/*
 * Builds three lookup tables, indexed by an enum constant's ordinal(), that turn RequestType,
 * ErrorHandler.ErrorSubType and ErrorHandler.ErrorType values into small case numbers that a
 * switch statement can branch on. The static block fills every table once, when the class first
 * loads. Any constant that is not assigned keeps Java's default value of 0, so a switch reading it
 * falls through to its default branch.
 */
package com.symeren.android.interactor;

import com.symeren.android.data.api.error.ErrorHandler;
import com.symeren.android.model.request.RequestType;

// Maps enum ordinals to case indices for switch statements over these enums
public final class InteractorSwitchMaps {
    /**
     * The array is sized from values().length, so every ordinal has a slot. Because each index
     * comes from ordinal(), DISLIKE always reads 2 wherever it sits in the enum.
     */
    public static final int[] REQUEST_TYPE_SWITCH = new int[RequestType.values().length];
    public static final int[] ERROR_SUB_TYPE_SWITCH;
    public static final int[] ERROR_TYPE_SWITCH;

    static {
        REQUEST_TYPE_SWITCH[RequestType.LIKE.ordinal()] = 1;
        REQUEST_TYPE_SWITCH[RequestType.DISLIKE.ordinal()] = 2;
        REQUEST_TYPE_SWITCH[RequestType.FOLLOW.ordinal()] = 3;
        REQUEST_TYPE_SWITCH[RequestType.UNFOLLOW.ordinal()] = 4;
        REQUEST_TYPE_SWITCH[RequestType.PlACE_NOTIFICATION.ordinal()] = 5;
        REQUEST_TYPE_SWITCH[RequestType.FRIEND_ACTIVITY_NOTIFICATION.ordinal()] = 6;
        // Only TAKEN gets a case number, 1. Every other sub type reads 0.
        ERROR_SUB_TYPE_SWITCH = new int[ErrorHandler.ErrorSubType.values().length];
        ERROR_SUB_TYPE_SWITCH[ErrorHandler.ErrorSubType.TAKEN.ordinal()] = 1;
        // Six error types are numbered 1 to 6. Any other ErrorType constant reads 0.
        ERROR_TYPE_SWITCH = new int[ErrorHandler.ErrorType.values().length];
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.PHOTO.ordinal()] = 1;
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.EVENT.ordinal()] = 2;
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.PLACE.ordinal()] = 3;
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.ALBUM.ordinal()] = 4;
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.NEWS.ordinal()] = 5;
        ERROR_TYPE_SWITCH[ErrorHandler.ErrorType.OFFER.ordinal()] = 6;
    }
}
