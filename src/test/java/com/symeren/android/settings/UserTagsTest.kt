/*
 * A Robolectric test of the interests screen, opened from Settings through SettingsRun.open. It
 * waits for the tag chips and checks the starting selection. Tapping Jazz disables done, and
 * tapping Rooftop enables it with Rooftop selected. Saving then leaves user 1 with tag ids 1, 5, 4
 * and 6 on the server.
 */
package com.symeren.android.settings

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.tags.preferences.UserTagsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My interests, from Settings. */
@RunWith(RobolectricTestRunner::class)
class UserTagsTest {

    @Test
    fun editInterestsSavesSelection() {
        val (server, tags) = SettingsRun.open(this, R.id.settings_fl_tags)
        assertTrue(tags is UserTagsActivity)
        AppRun.waitFor { AppRun.texts(tags).contains("Karaoke") }
        val list = tags.findViewById<RecyclerView>(R.id.personalization_rv_tags)
        // Treats each list child as a TextView chip and finds it by exact text; the cast fails for
        // any other child, and first throws if no chip matches.
        val chip = { name: String -> (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name } }
        assertTrue(chip("Techno").isSelected && chip("Cocktails").isSelected && !chip("Jazz").isSelected)
        val done = tags.findViewById<View>(R.id.user_tags_tv_done)
        // settle after each tap lets the done button's state update before it is read.
        chip("Jazz").performClick(); AppRun.settle()
        assertFalse(done.isEnabled)
        chip("Rooftop").performClick(); AppRun.settle()
        assertTrue(done.isEnabled && chip("Rooftop").isSelected)
        done.performClick()
        AppRun.waitFor { tags.isFinishing }
        val me = server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asInt == 1 }
        // Compared as sets, so the order of the saved ids does not matter.
        assertEquals(setOf(1, 5, 4, 6), me.getAsJsonArray("tag_ids").map { it.asInt }.toSet())
        assertTrue(tags.isFinishing)
    }
}
