/*
 * Holds an event bonus as a type and an integer value and turns it into display text.
 */
package com.symeren.android.model.event

import android.content.Context
import com.symeren.android.R

class EventBonus (
        var bonusType: BonusType = BonusType.CHECKIN,
        var bonusValue: Int = 0
) {

    enum class BonusType {
        CHECKIN, BAR;
    }

    /**
     * Only BAR passes bonusValue into its string, so CHECKIN text is the same for 0 and 5.
     */
    fun getDescription(context: Context) : String{
        return when(bonusType){
            BonusType.CHECKIN -> context.getString(R.string.text_checkin)
            BonusType.BAR -> context.getString(R.string.text_bar, bonusValue)
        }
    }
}
