/*
 * Tracks onboarding progress as a step ordinal stored in preferences and picks the screen to open
 * after launch. advance only moves the stored step forward, except that a missing token first
 * resets it to IDLE, and it also sets the process-wide started flag. openNextScreen chooses the
 * tutorial or the main screen by whether a token is given, then finishes the calling activity.
 */
package com.symeren.android.ui

import android.app.Activity
import android.content.Context
import com.symeren.android.R
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.personalization.tags.PersonalizationTagsActivity
import com.symeren.android.ui.tutorial.TutorialActivity
import com.symeren.android.util.getIntPref
import com.symeren.android.util.getStringPref
import com.symeren.android.util.putPref
import org.jetbrains.anko.startActivity

object OnBoardingManager {

    /**
     * Order matters: advance stores and compares these ordinals.
     */
    enum class Step {
        IDLE,
        LOGGED_IN,
        PERSONALIZED
    }

    private val stepActivities = mapOf(
        Step.IDLE to TutorialActivity::class.java,
        Step.LOGGED_IN to PersonalizationTagsActivity::class.java,
        Step.PERSONALIZED to MainActivity::class.java
    )

    /**
     * Held in memory only, so it is false again after a process restart; set once any step above
     * IDLE is passed to advance, even when that step is not stored.
     */
    var started = false

    fun openNextScreen(activity: Activity, newUserToken: String?) {
        activity.apply {
            if (newUserToken == null) {
                startActivity<TutorialActivity>()
            } else {
                startActivity<MainActivity>()
            }
            // Finishing removes the launching screen, so Back does not return to it.
            finish()
        }
    }

    fun advance(context: Context, step: Step) {
        // Without a stored token, the step is reset to IDLE.
        if (context.getStringPref(R.string.token_key) == null)
            context.putPref(R.string.step_key, Step.IDLE.ordinal)

        // Read after the possible reset, so with no token the comparison below sees 0.
        val oldStep = context.getIntPref(context.getString(R.string.step_key))

        // Set onboarding as started
        if (step.ordinal > Step.IDLE.ordinal && !started) started = true

        // Never go back to an earlier step.
        if (oldStep >= step.ordinal) return

        // Example: stored 1 (LOGGED_IN) and step PERSONALIZED writes 2; a later call with
        // LOGGED_IN returns early since 2 >= 1. With no token the reset to 0 lets LOGGED_IN be
        // written again.
        context.putPref(R.string.step_key, step.ordinal)

    }
}
