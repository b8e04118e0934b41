package com.symeren.android.place

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.details.inviters.InvitersActivity
import com.symeren.android.ui.main.details.invites.PeopleToInviteActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Answer a recommendation, who invited me (accept one), recommend the place to friends. */
@RunWith(RobolectricTestRunner::class)
class PlaceInvitesTest {

    /**
     * Created on first access through AppRun.server(this).
     */
    private val server by lazy { AppRun.server(this) }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * first throws if no invite has that id. The status is a plain string such as "accepted" or
     * "declined".
     */
    private fun status(id: Int) = PlaceScreens.data(server, "invites").first { it["id"].asInt == id }["status"].asString

    /** Chris invites the user to Blue Note Cellar too, so two invites wait there (Bella's is invite 1). */
    private fun secondInvite(): Int {
        // Posts Chris's invite to place 3 for client 1. The new invite's id is taken from the last
        // entry, so this relies on the server adding new invites at the end of the list.
        PlaceScreens.postAs(server, "chris@example.com", "places/3/invite", "client_invite[client_id]" to "1")
        return PlaceScreens.data(server, "invites").last()["id"].asInt
    }

    private fun inviteCard(place: PlaceDetailsActivity) = place.findViewById<View>(R.id.place_details_ll_invites_info)

    @Test
    fun acceptTheRecommendation() {
        val place = PlaceScreens.openPlace(this, "Blue Note Cellar")
        // With a single invite, the card names the inviter and offers Accept and Decline.
        assertEquals(View.VISIBLE, inviteCard(place).visibility)
        assertEquals("Bella Chen invited you to Blue Note Cellar", text(place, R.id.place_details_tv_invite_title))
        assertEquals(place.getString(R.string.text_accept), text(place, R.id.place_details_btn_invites_accept))
        assertEquals(place.getString(R.string.text_decline), text(place, R.id.place_details_btn_invites_decline))
        place.findViewById<View>(R.id.place_details_btn_invites_accept).performClick()
        assertTrue(AppRun.waitFor { status(1) == "accepted" })
        assertTrue(AppRun.waitFor { PlaceScreens.dialogTexts() == listOf("You accepted Bella Chen's invite to Blue Note Cellar") })
        assertEquals(View.GONE, inviteCard(place).visibility)
        // Accepting the invite also makes the user follow the place, so the info list changes to
        // FOLLOWING.
        assertTrue(AppRun.waitFor { "FOLLOWING" in AppRun.texts(PlaceScreens.list(place, R.id.place_details_info_rv)) })
    }

    @Test
    fun declineTheRecommendation() {
        val place = PlaceScreens.openPlace(this, "Blue Note Cellar")
        place.findViewById<View>(R.id.place_details_btn_invites_decline).performClick()
        assertTrue(AppRun.waitFor { status(1) == "declined" })
        assertTrue(AppRun.waitFor { inviteCard(place).visibility == View.GONE })
    }

    @Test
    fun severalInvitesAreDeclinedAllAtOnce() {
        val chris = secondInvite()
        val place = PlaceScreens.openPlace(this, "Blue Note Cellar")
        // With two invites, the same two buttons change to View invites and Decline all.
        assertEquals(place.getString(R.string.text_view_invites), text(place, R.id.place_details_btn_invites_accept))
        assertEquals(place.getString(R.string.text_decline_all), text(place, R.id.place_details_btn_invites_decline))
        place.findViewById<View>(R.id.place_details_btn_invites_decline).performClick()
        // One tap on Decline all declines both invites 1 and the one from Chris.
        assertTrue(AppRun.waitFor { status(1) == "declined" && status(chris) == "declined" })
        assertTrue(AppRun.waitFor { inviteCard(place).visibility == View.GONE })
    }

    @Test
    fun whoInvitedMeAndAcceptOne() {
        val chris = secondInvite()
        val place = PlaceScreens.openPlace(this, "Blue Note Cellar")
        // With several invites the accept button opens the inviters list instead of accepting.
        place.findViewById<View>(R.id.place_details_btn_invites_accept).performClick()
        val inviters = AppRun.follow(place) as InvitersActivity
        assertEquals(3, inviters.intent.getIntExtra("resourceId", 0))
        // The screen gets the place id 3 and the ordinal of ResourceType.PLACE, so it depends on
        // the enum's order.
        assertEquals(ResourceType.PLACE.ordinal, inviters.intent.getIntExtra("ordinal", -1))
        val rv = PlaceScreens.list(inviters, R.id.inviters_rv, "Chris Wang")
        val accept = inviters.getString(R.string.text_accept)
        assertEquals(listOf(listOf("Bella Chen", accept), listOf("Chris Wang", accept)), PlaceScreens.rows(rv).map { AppRun.texts(it) })

        PlaceScreens.row(rv, "Chris Wang").findViewById<View>(R.id.item_inviter_btn_action).performClick()
        assertTrue(AppRun.waitFor { status(chris) == "accepted" })
        assertTrue(AppRun.waitFor { PlaceScreens.dialogTexts() == listOf("You accepted Chris Wang's invite to Blue Note Cellar") })
        // Accepting Chris's invite makes Bella's row show Declined, so only one invite per place
        // ends up accepted.
        assertTrue(AppRun.waitFor {
            PlaceScreens.rows(rv).map { AppRun.texts(it) } == listOf(listOf("Bella Chen", inviters.getString(R.string.text_declined)),
                    listOf("Chris Wang", inviters.getString(R.string.text_accepted)))
        })
    }

    /**
     * Opens Velvet Room (place 1), waits for the Recommend row and follows to the list of people
     * to invite.
     */
    private fun recommend(): PeopleToInviteActivity {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        val info = PlaceScreens.list(place, R.id.place_details_info_rv, "Recommend")
        PlaceScreens.row(info, "Recommend").findViewById<View>(R.id.place_info_btn_recommend).performClick()
        val people = AppRun.follow(place) as PeopleToInviteActivity
        assertEquals(1, people.intent.getIntExtra("resourceId", 0))
        return people
    }

    @Test
    fun recommendThePlaceToAFriend() {
        val people = recommend()
        val rv = PlaceScreens.list(people, R.id.people_to_invite_rv, "Chris Wang")
        // Bella shows as visited and cannot be recommended to; only Chris can.
        assertEquals(listOf(listOf("Bella Chen", people.getString(R.string.text_visited)), listOf("Chris Wang", people.getString(R.string.text_recommend))),
                PlaceScreens.rows(rv).map { AppRun.texts(it) })
        PlaceScreens.row(rv, "Chris Wang").findViewById<View>(R.id.item_people_to_invite_btn_action).performClick()
        assertTrue(AppRun.waitFor {
            // The server record links inviter 1 (the user), Chris (client 3) and place 1.
            PlaceScreens.data(server, "invites").any { it["inviter_id"].asInt == 1 && it["client_id"].asInt == 3 && it["resource_type"].asString == "place" && it["resource_id"].asInt == 1 }
        })
        assertTrue(AppRun.waitFor { AppRun.texts(PlaceScreens.row(rv, "Chris Wang")) == listOf("Chris Wang", people.getString(R.string.text_pending)) })
    }

    @Test
    fun aRefusedRecommendationTurnsTheRowBackAndSaysWhy() {
        val people = recommend()
        val rv = PlaceScreens.list(people, R.id.people_to_invite_rv, "Chris Wang")
        // meanwhile the user recommended the place to Chris from another device
        PlaceScreens.postAs(server, "user@example.com", "places/1/invite", "client_invite[client_id]" to "3")
        // The server already holds this invite, so the app's request is refused.
        PlaceScreens.row(rv, "Chris Wang").findViewById<View>(R.id.item_people_to_invite_btn_action).performClick()
        // The toast shows the server's refusal text.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "You have already invited Chris Wang" })
        // The row goes back to Recommend instead of staying Pending.
        assertEquals(listOf("Chris Wang", people.getString(R.string.text_recommend)), AppRun.texts(PlaceScreens.row(rv, "Chris Wang")))
    }
}
