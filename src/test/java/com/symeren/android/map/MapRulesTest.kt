/*
 * Exercises the events, places and address map screens through the MapScreens helpers and AMap's
 * marker, polyline and camera state. The tests cover a refused location permission, location
 * turned off, filters that reload the pins, pin selection with its bottom sheet, load errors,
 * marker clusters and drawn routes. Most tests use AppRun's server. withData swaps it for a
 * StandInServer built from data.json plus extra rows, so the cluster tests have enough points.
 * Messages are read from the latest toast, and started screens from the activity shadow.
 */
package com.symeren.android.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.model.location.MapRegion
import com.symeren.android.place.PlaceScreens
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.main.map.LocationEnableRequester
import com.symeren.android.ui.main.map.simple.SimpleMapActivity
import com.symeren.android.util.putPref
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules and error paths of the map screens: permission refused, location off, load errors, filter, clusters, routes. */
@RunWith(RobolectricTestRunner::class)
class MapRulesTest {

    /**
     * This is null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun refusedPermissionIsToldAndTheButtonsNeedAFix() {
        // On start the screen asks only for fine location.
        val screen = MapScreens.eventsMap(this)
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // The denial is sent back with the request code the shadow recorded, as the system would
        // send it.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(screen.getString(R.string.text_no_location_permission), toast())
        // Without the permission there is no location fix, so the location button only shows the
        // "can't find position" toast.
        MapScreens.click(screen, R.id.events_map_fab_location)
        assertEquals(screen.getString(R.string.text_cant_find_position), toast())

        // without a fix the map stays where it is; the user pans to the events and picks one
        map.moveCamera(CameraUpdateFactory.newLatLng(MapScreens.here))
        MapScreens.marker(map, "Friday Techno Night").view.performClick()
        AppRun.settle()
        MapScreens.click(screen, R.id.events_map_fab_route)
        // The route button gives the same toast and draws no polyline.
        assertEquals(screen.getString(R.string.text_cant_find_position), toast())
        assertTrue(map.polylines.isEmpty())
    }

    @Test
    fun refusedPermissionIsNotAskedAgainUntilTheScreenIsLeft() {
        val controller = MapScreens.addressMap(this, "Velvet Room", "88 Julu Road, Shanghai")
        val screen = controller.get() as SimpleMapActivity
        // This is the request made when the screen opened. The checks below compare later requests
        // with it by identity.
        val asked = shadowOf(screen).lastRequestedPermission
        // the system's dialog covers the screen while the user answers
        controller.pause()
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        controller.resume()
        assertEquals(screen.getString(R.string.text_no_location_permission), toast())
        // The resume right after the denial makes no new request, so the last request is still the
        // same object.
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        MapScreens.click(screen, R.id.simple_map_fab_route)
        assertEquals(screen.getString(R.string.text_cant_find_position), toast())

        controller.pause().resume()
        // A later pause and resume asks again.
        assertNotSame(asked, shadowOf(screen).lastRequestedPermission)
    }

    @Test
    fun locationOffOpensTheSettingsAndTheResultIsOkOnlyOnceItIsOn() {
        MapScreens.allowLocation()
        val locations = shadowOf(AppRun.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Location is turned off before the screen opens, so opening it starts the location
        // settings for a result.
        locations.setLocationEnabled(false)
        val screen = MapScreens.placesMap(this)
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        screen.onBackPressed()
        // Leaving while location is still off gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)

        locations.setLocationEnabled(true)
        // The settings result arrives as canceled even though location is now on. The back press
        // still gives RESULT_OK, so the result follows the location state and not the settings'
        // result code.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(LocationEnableRequester.REQUEST_LOCATION_SETTINGS, settings.requestCode)
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun openNowFilterReloadsTheMap() {
        MapScreens.allowLocation()
        val controller = MapScreens.openFromExplore(this, R.id.menu_explore_events, R.id.menu_explore_events_map)
        val screen = controller.get()
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        // Three event pins must load before the filter is used.
        assertTrue(AppRun.waitFor { MapScreens.names(map).size == 3 })
        MapScreens.click(screen, R.id.events_map_iv_filter)
        val filter = MapScreens.started(screen).get()
        // The map screen is paused while the filter is shown, and the filter's result is passed
        // back by hand before it resumes.
        controller.pause()
        filter.findViewById<SwitchCompat>(R.id.events_filter_switch_open_now).isChecked = true
        filter.findViewById<View>(R.id.events_filter_btn_apply).performClick()
        shadowOf(screen).receiveResult(Intent(screen, filter.javaClass), shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        controller.resume()
        // With open-now set, only one event pin is left.
        assertTrue(AppRun.waitFor { MapScreens.names(map) == listOf("Jazz Evening") })
    }

    @Test
    fun anotherPinTakesTheSheetAndCloseClearsTheSelection() {
        MapScreens.allowLocation()
        val screen = MapScreens.eventsMap(this)
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        val jazz = MapScreens.marker(map, "Jazz Evening")
        val rooftop = MapScreens.marker(map, "Rooftop Opening")
        jazz.view.performClick()
        // A second pin is tapped while the first is still selected.
        rooftop.view.performClick()
        // the sheet slides down and comes back up with the new pin's event
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The first pin falls back to the default icon, and only the new pin shows the selected
        // icon.
        assertEquals(R.drawable.ic_pin_default, jazz.icon.resourceId)
        assertEquals(R.drawable.ic_pin_selected, rooftop.icon.resourceId)
        val sheet = screen.findViewById<View>(R.id.events_map_fl)
        assertEquals(View.VISIBLE, sheet.visibility)
        assertEquals(listOf("Rooftop Opening"), MapScreens.rows(screen, R.id.events_map_rv)
                .map { it.findViewById<TextView>(R.id.item_map_event_tv_name).text.toString() })

        // Close puts the pin back to default, hides the sheet and hides the route button.
        MapScreens.click(screen, R.id.events_map_place_iv_close)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.drawable.ic_pin_default, rooftop.icon.resourceId)
        assertEquals(View.GONE, sheet.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.events_map_fab_route).visibility)
    }

    @Test
    fun placesFilterReloadsTheMap() {
        MapScreens.allowLocation()
        val controller = MapScreens.openFromExplore(this, R.id.menu_explore_places, R.id.menu_explore_places_map)
        val screen = controller.get()
        val map = MapScreens.map(screen, R.id.places_map_map_view)
        assertTrue(AppRun.waitFor { MapScreens.names(map).size == 5 })
        MapScreens.click(screen, R.id.places_map_iv_filter)
        val filter = MapScreens.started(screen).get()
        controller.pause()
        val types = filter.findViewById<android.support.v7.widget.RecyclerView>(R.id.filter_rv_place_type)
        assertTrue(AppRun.waitFor { (types.adapter?.itemCount ?: 0) > 0 })
        // Only the BAR place type is picked before applying.
        PlaceScreens.row(types, "BAR").findViewById<View>(R.id.item_filter_place_type_tv).performClick()
        filter.findViewById<View>(R.id.filter_btn_apply).performClick()
        shadowOf(screen).receiveResult(Intent(screen, filter.javaClass), shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        controller.resume()
        // Two bars are left, in this order.
        assertTrue(AppRun.waitFor { MapScreens.names(map) == listOf("Blue Note Cellar", "Skyline Terrace") })
    }

    @Test
    fun loadErrorHidesTheSelectionAndSaysNoInternet() {
        MapScreens.allowLocation()
        val screen = MapScreens.eventsMap(this)
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        MapScreens.marker(map, "Jazz Evening").view.performClick()
        val route = screen.findViewById<View>(R.id.events_map_fab_route)
        // The route button shows only once a pin is selected.
        assertTrue(AppRun.waitFor { route.visibility == View.VISIBLE })
        AppRun.server(this).shutdown()
        // With the server down, moving the camera makes the next load fail. That failure shows the
        // no-internet toast and hides the selection's route button.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(31.23, 121.47)))
        assertTrue(AppRun.waitFor { toast() == screen.getString(R.string.text_no_internet) })
        assertTrue(AppRun.waitFor { route.visibility == View.GONE })
    }

    /** Signed in on a server of data.json plus what [more] adds (the stand-in clusters past ten points in view). */
    private fun withData(more: (JsonObject) -> Unit, body: () -> Unit) {
        // The file is read from the classpath first, and from the stubs directory under the
        // working directory if it is not there.
        val path = "com/symeren/android/stubs/server/data.json"
        val data = JsonParser.parseString(String(javaClass.classLoader.getResourceAsStream(path)?.readBytes()
                ?: java.io.File("stubs/$path").readBytes())).asJsonObject
        more(data)
        // AppRun's server is stopped so that only this server answers at the app's API base URL.
        AppRun.server(this).shutdown()
        val server = StandInServer(data.toString()).startAt(AppRun.app.getString(R.string.api_base_url))
        try {
            // The token and tutorial flags are written straight to prefs in place of signIn.
            AppRun.app.putPref(R.string.token_key, server.tokenFor("user@example.com"))
            AppRun.app.putPref(R.string.is_tutorial_shown_key, true)
            MapScreens.allowLocation()
            body()
        } finally {
            // This runs even when body fails, so the server never outlives the test.
            server.shutdown()
        }
    }

    /**
     * Clusters are the markers whose object is a MapRegion. Single pins carry other objects.
     */
    private fun clusters(map: AMap) = map.mapScreenMarkers.filter { it.`object` is MapRegion }

    @Test
    fun aClusterZoomsInAndAtMaximumZoomListsItsPlaces() {
        val lane = LatLng(31.2300, 121.4700)
        withData({ data ->
            val places = data.getAsJsonArray("places")
            // Twelve copies of places[4] get ids 100 to 111, names Lane Bar 1 to 12, and positions
            // offset by 0.00001 degrees per step, so they sit almost on one point.
            for (i in 0 until 12) places.add((places[4].deepCopy() as JsonObject).apply {
                addProperty("id", 100 + i); addProperty("name", "Lane Bar ${i + 1}")
                addProperty("lat", lane.latitude + i * 0.00001); addProperty("lng", lane.longitude + i * 0.00001)
            })
        }) {
            val screen = MapScreens.placesMap(null)
            val map = MapScreens.map(screen, R.id.places_map_map_view)
            assertTrue(AppRun.waitFor { clusters(map).isNotEmpty() })
            // The tests read a cluster's zoomLevel as the number of points it holds: it is summed
            // with the pin count, and it is compared with the length of the listed rows.
            val cluster = clusters(map).maxByOrNull { (it.`object` as MapRegion).zoomLevel }!!
            val zoom = map.cameraPosition.zoom
            cluster.view.performClick()
            AppRun.settle()
            // Tapping the biggest cluster must zoom the camera in.
            assertTrue(map.cameraPosition.zoom > zoom)

            // At zoom 19 the copies are still close enough to form a cluster. Tapping it lists its
            // places instead of zooming.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lane, 19f))
            assertTrue(AppRun.waitFor { clusters(map).isNotEmpty() })
            val last = clusters(map).first()
            last.view.performClick()
            assertTrue(AppRun.waitFor { MapScreens.rows(screen, R.id.places_map_rv).size == (last.`object` as MapRegion).zoomLevel })
            val rows = MapScreens.rows(screen, R.id.places_map_rv)
            assertTrue(rows.all { it.findViewById<TextView>(R.id.item_map_place_tv_place_name).text.startsWith("Lane Bar") })
            // Listing the cluster also shows the route button.
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.places_map_fab_route).visibility)
        }
    }

    @Test
    fun aClusterOfEventsShowsItsCountAndAtMaximumZoomListsThem() {
        withData({ data ->
            val events = data.getAsJsonArray("events")
            // Twelve copies of events[1] get ids 100 to 111 and all share place_id 2, so they come
            // at one spot.
            for (i in 0 until 12) events.add((events[1].deepCopy() as JsonObject).apply {
                addProperty("id", 100 + i); addProperty("name", "Harbour Night ${i + 1}"); addProperty("place_id", 2)
            })
        }) {
            val screen = MapScreens.eventsMap(null)
            val map = MapScreens.map(screen, R.id.events_map_map_view)
            // zoomed out, the 15 events come as clusters (with their count) and pins; a tap zooms in to its bounds
            assertTrue(AppRun.waitFor { clusters(map).isNotEmpty() })
            // The 12 copies plus the 3 events in data.json make 15. Every event must be counted
            // either in a cluster or as a pin.
            assertEquals(15, clusters(map).sumOf { (it.`object` as MapRegion).zoomLevel } + MapScreens.names(map).size)
            val all = clusters(map).maxByOrNull { (it.`object` as MapRegion).zoomLevel }!!
            val zoom = map.cameraPosition.zoom
            all.view.performClick()
            AppRun.settle()
            assertTrue(map.cameraPosition.zoom > zoom)

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(31.2401, 121.4905), 19f))
            assertTrue(AppRun.waitFor { clusters(map).isNotEmpty() })
            // At zoom 19 there must be exactly one cluster, and tapping it lists its 12 events.
            clusters(map).single().view.performClick()
            val rv = screen.findViewById<android.support.v7.widget.RecyclerView>(R.id.events_map_rv)
            assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 12 })
            assertEquals(View.GONE, screen.findViewById<View>(R.id.events_map_place_progress).visibility)
            MapScreens.rows(screen, R.id.events_map_rv)[0].performClick()
            val details = shadowOf(screen).nextStartedActivity
            assertEquals(com.symeren.android.ui.main.details.event.EventDetailsActivity::class.java.name, details.component!!.className)
            // The first row opens the details of one of the copies, whose ids start at 100.
            assertTrue(details.getIntExtra("id", 0) >= 100)
        }
    }

    @Test
    fun aBusThenADrivingRouteToTheAddressOnlyTheLastIsDrawn() {
        MapScreens.allowLocation()
        val screen = MapScreens.addressMap(this, "Velvet Room", "88 Julu Road, Shanghai").get() as SimpleMapActivity
        val map = MapScreens.map(screen, R.id.simple_map_map_view)
        // These are the address' coordinates, which the bus route must end near.
        val destination = LatLng(31.2178, 121.4602)

        MapScreens.click(screen, R.id.simple_map_fab_route)
        MapScreens.pickRoute(R.id.dialog_route_tv_bus)
        assertTrue(AppRun.waitFor { map.polylines.isNotEmpty() })
        // The bus route is drawn as one polyline in the bus color.
        assertEquals(Color.parseColor("#2F7DE1"), map.polylines.single().color)
        assertTrue(MapScreens.near(destination, map.polylines.single().points.last()))

        MapScreens.click(screen, R.id.simple_map_fab_route)
        MapScreens.pickRoute(R.id.dialog_route_tv_driving)
        // Picking driving leaves a single polyline, now in the driving color, which starts near
        // MapScreens.here.
        assertTrue(AppRun.waitFor { map.polylines.singleOrNull()?.color == Color.parseColor("#F2C12E") })
        assertTrue(MapScreens.near(MapScreens.here, map.polylines.single().points.first()))
        // the destination pin and the route's start and end pins
        assertEquals(3, map.mapScreenMarkers.size)
    }
}
