package com.symeren.android.place

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.event.EventScreens
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.followers.PlaceFollowersActivity
import com.symeren.android.ui.main.details.place.followers.friends.PlaceFriendFollowersActivity
import com.symeren.android.ui.main.details.place.info.PlaceInfoFragment
import com.symeren.android.ui.main.map.simple.SimpleMapActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The way into a place the user takes, and reading its screens (shared by the place test classes). */
internal object PlaceScreens {

    fun layout(view: View, width: Int = 480, height: Int = 8000) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    fun allViews(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** The rows of a list, all laid out and bound. */
    fun rows(rv: RecyclerView): List<View> {
        layout(rv)
        return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** The list [rvId] of [screen] once it has rows (waiting for [text] among them when given). */
    fun list(screen: Activity, rvId: Int, text: String? = null): RecyclerView {
        val rv = screen.findViewById<RecyclerView>(rvId)
        assertTrue("$text in ${AppRun.texts(rv)}", AppRun.waitFor { rv.adapter != null && rv.adapter!!.itemCount > 0 && (text == null || text in AppRun.texts(layoutOf(rv))) })
        return rv
    }

    private fun layoutOf(rv: RecyclerView): View = rv.also { layout(it) }

    fun row(rv: RecyclerView, text: String): View = rows(rv).first { text in AppRun.texts(it) }

    /** Signed in, on Discover: the main screen and the Popular places card named [name]. */
    fun placeCard(owner: Any, name: String): Pair<MainActivity, View> = EventScreens.discoverCard(owner, "Popular places", name)

    /** Signed in, on Discover: taps the Popular places card named [name] and follows to the place screen. */
    fun openPlace(owner: Any, name: String): PlaceDetailsActivity {
        val (main, card) = placeCard(owner, name)
        card.performClick()
        val place = AppRun.follow(main) as PlaceDetailsActivity
        assertTrue(AppRun.waitFor { place.findViewById<TextView>(R.id.place_details_tv_header_name).text == name })
        return place
    }

    /** Taps the tab [index] of the place screen. */
    fun tab(place: Activity, index: Int) {
        val tabs = place.findViewById<TabLayout>(R.id.place_details_tl_titles)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        AppRun.settle()
    }

    fun dialogTexts(): List<String> = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    fun data(server: StandInServer, name: String): List<JsonObject> = server.data().getAsJsonArray(name).map { it.asJsonObject }

    /** What another user does, straight to the server. */
    fun postAs(server: StandInServer, email: String, path: String, vararg fields: Pair<String, String>) {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(AppRun.app.getString(R.string.api_base_url) + path)
                .header("Authorization", "Bearer " + server.tokenFor(email)).post(body).build()
        OkHttpClient().newCall(request).execute().use { assertTrue(it.toString(), it.isSuccessful) }
    }
}

/** View a place, call it, its address, follow it, its followers; opened from Discover. */
@RunWith(RobolectricTestRunner::class)
class PlaceDetailsTest {

    private val server by lazy { AppRun.server(this) }

    private fun info(place: Activity) = PlaceScreens.list(place, R.id.place_details_info_rv)

    private fun followRow(place: Activity) = PlaceScreens.rows(info(place)).first { it.findViewById<View>(R.id.place_info_btn_follow) != null }

    private fun followText(place: Activity) = followRow(place).findViewById<TextView>(R.id.place_info_tv_follow).text.toString()

    private fun followersText(place: Activity) = followRow(place).findViewById<TextView>(R.id.place_info_tv_followers).text.toString()

    private fun follows(place: Int) = PlaceScreens.data(server, "follows")
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "place" && it["resource_id"].asInt == place }

    @Test
    fun viewPlaceHeaderAndInfo() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        assertEquals(listOf("Velvet Room", "Club", "5.0", "$$$$", "CASHBACK\n10%"),
                AppRun.texts(place.findViewById<View>(R.id.place_details_rl_header)))
        assertEquals(listOf("Info", "Events", "Offers", "News", "Photos"), AppRun.texts(place.findViewById<View>(R.id.place_details_tl_titles)))
        val texts = PlaceScreens.rows(info(place)).flatMap { AppRun.texts(it) }
        for (shown in listOf("3 people follow", "FOLLOWING", "Recommend", "Media", "88 Julu Road, Shanghai", "上海市巨鹿路88号",
                "South Shaanxi Road", "+86 21 5555 0101", "Opening hours", "Thu - Sat", "21:00 - 05:00",
                "Underground club with a heavy sound system.", "Tags", "Techno", "House"))
            assertTrue("$shown in $texts", shown in texts)
    }

    @Test
    fun callThePlace() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CALL_PHONE)
        PlaceScreens.row(info(place), "+86 21 5555 0101").findViewById<View>(R.id.place_info_tv_phone).performClick()
        val dial = shadowOf(place).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:+86 21 5555 0101"), dial.data)
    }

    @Test
    fun callAsksForThePermissionAndSaysWhenItIsRefused() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.row(info(place), "+86 21 5555 0101").findViewById<View>(R.id.place_info_tv_phone).performClick()
        AppRun.settle()
        // the permission request of the fragment (support-v13 FragmentCompat) went to the system; it answers "denied"
        val fragment = place.fragmentManager.fragments.filterIsInstance<PlaceInfoFragment>().first()
        fragment.onRequestPermissionsResult(55, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(place.getString(R.string.text_call_permission), ShadowToast.getTextOfLatestToast())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(place).nextStartedActivity.action)
        assertEquals(null, shadowOf(place).nextStartedActivity)
    }

    @Test
    fun copyTheAddressOrOpenItOnTheMap() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        val contacts = PlaceScreens.row(info(place), "88 Julu Road, Shanghai")
        contacts.findViewById<View>(R.id.place_info_ll_address_container).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_address_tv_chinese) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_address_tv_chinese).performClick()
        AppRun.settle()
        val clipboard = place.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("上海市巨鹿路88号", clipboard.text.toString())

        contacts.findViewById<View>(R.id.place_info_ll_address_container).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_address_tv_location).performClick()
        AppRun.settle()
        val map = shadowOf(place).nextStartedActivity
        assertEquals(SimpleMapActivity::class.java.name, map.component!!.className)
        assertEquals(LatLng(31.2178, 121.4602), map.getParcelableExtra<LatLng>("latLng"))
        assertEquals("Velvet Room", map.getStringExtra("title"))
    }

    @Test
    fun followAndUnfollowThePlace() {
        val place = PlaceScreens.openPlace(this, "Skyline Terrace")
        assertEquals("FOLLOW", followText(place))
        assertEquals("0 people follow", followersText(place))
        followRow(place).findViewById<View>(R.id.place_info_btn_follow).performClick()
        assertTrue(AppRun.waitFor { follows(4) })
        assertTrue(AppRun.waitFor { followersText(place) == "1 people follow" })
        assertEquals("FOLLOWING", followText(place))
        assertTrue("Recommend" in AppRun.texts(followRow(place)))

        followRow(place).findViewById<View>(R.id.place_info_btn_follow).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.waitFor { !follows(4) })
        assertTrue(AppRun.waitFor { followersText(place) == "0 people follow" })
        assertEquals("FOLLOW", followText(place))
    }

    @Test
    fun unfollowAnsweredNoKeepsThePlaceAndItsCount() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        followRow(place).findViewById<View>(R.id.place_info_btn_follow).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(place.getString(R.string.text_unfollow_confirmation), shadowOf(ask).message.toString())
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppRun.waitFor(600) { false }
        assertEquals("FOLLOWING", followText(place))
        assertEquals("3 people follow", followersText(place))
        assertTrue(follows(1))
    }

    @Test
    fun failedFollowTurnsTheButtonBackAndKeepsTheCount() {
        val place = PlaceScreens.openPlace(this, "Skyline Terrace")
        info(place)
        server.shutdown()
        followRow(place).findViewById<View>(R.id.place_info_btn_follow).performClick()
        assertTrue(AppRun.waitFor { followText(place) == "FOLLOW" && followersText(place) == "0 people follow" })
    }

    @Test
    fun whoFollowsThePlaceAndWhichFriends() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        followRow(place).findViewById<View>(R.id.place_info_lt_followers_avatars).performClick()
        val followers = AppRun.follow(place) as PlaceFollowersActivity
        val rv = PlaceScreens.list(followers, R.id.place_followers_rv, "Dana Li")
        assertEquals(listOf(followers.getString(R.string.text_see_your_friends_place), "Alex Morgan", "Bella Chen", "Dana Li"),
                PlaceScreens.rows(rv).map { AppRun.texts(it).first() })

        PlaceScreens.row(rv, "Dana Li").performClick()
        val profile = shadowOf(followers).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(4, profile.getIntExtra("userId", 0))

        PlaceScreens.rows(rv)[0].findViewById<View>(R.id.item_followers_header_tv_my_friends).performClick()
        val friends = AppRun.follow(followers) as PlaceFriendFollowersActivity
        val friendsRv = PlaceScreens.list(friends, R.id.place_friends_followers_rv, "Bella Chen")
        assertEquals(listOf("Bella Chen"), PlaceScreens.rows(friendsRv).map { AppRun.texts(it).first() }.filter { it != friends.getString(R.string.text_see_your_friends_place) })
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoadsThePlace() {
        val (main, card) = PlaceScreens.placeCard(this, "Velvet Room")
        server.shutdown()
        card.performClick()
        val place = AppRun.follow(main) as PlaceDetailsActivity
        val placeholder = place.findViewById<View>(R.id.place_details_placeholder_no_internet)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        assertEquals(View.GONE, place.findViewById<View>(R.id.place_details_rl_header).visibility)

        AppRun.server(Any())
        place.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        assertTrue(AppRun.waitFor { place.findViewById<TextView>(R.id.place_details_tv_header_name).text == "Velvet Room" })
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(View.VISIBLE, place.findViewById<View>(R.id.place_details_rl_header).visibility)
        assertTrue("3 people follow" in AppRun.texts(info(place)))
        assertFalse(placeholder.isShown)
    }
}
