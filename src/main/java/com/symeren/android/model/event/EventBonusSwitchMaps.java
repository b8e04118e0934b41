package com.symeren.android.model.event;

// Maps enum ordinals to case indices for switch statements over EventBonus.BonusType
public final class EventBonusSwitchMaps {
    /**
     * CHECKIN is case 1 and BAR case 2; any other BonusType reads 0.
     */
    public static final int[] BONUS_TYPE_SWITCH = new int[EventBonus.BonusType.values().length];

    static {
        BONUS_TYPE_SWITCH[EventBonus.BonusType.CHECKIN.ordinal()] = 1;
        BONUS_TYPE_SWITCH[EventBonus.BonusType.BAR.ordinal()] = 2;
    }
}
