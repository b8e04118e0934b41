/*
 * Drives the app through Robolectric to its map screens and reads what the AMap views hold, so the
 * tests can check markers, routes, the camera and the lists beside the map. Each test first calls
 * allowLocation, then reaches a screen through openFromExplore or addressMap. Those helpers
 * trigger a tap that only records an intent, and started turns the recorded intent into a live
 * activity with its controller. The tests then read the map through map, marker, names and near.
 * AppRun.settle and AppRun.waitFor sit between the steps so that background loading finishes
 * before anything is asserted.
 */
package com.symeren.android.map

import android.Manifest
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.explore.openExplore
import com.symeren.android.model.location.Landmark
import com.symeren.android.model.location.Venue
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.map.events.EventsMapActivity
import com.symeren.android.ui.main.map.places.PlacesMapActivity
import com.symeren.android.ui.main.map.simple.SimpleMapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The way to the map screens the user takes, and reading the map stand-in (shared by the map tests). */
internal object MapScreens {

    /** Where the device is (the stand-in's location): near Velvet Room, Shanghai. */
    val here = LatLng(31.2165, 121.4590)

    /** The location permission granted and the device at [here]. */
    fun allowLocation() {
        // Grants the permission on the application's shadow. It has to come before the map screen
        // is built, which is why every test calls allowLocation first.
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The tests rely on this position: the camera is expected to land on [here] and the
        // walking route to start near it.
        AMapLocationClient.setDeviceLocation(here.latitude, here.longitude)
    }

    /** Signed in, Explore, the sub tab [subTab], then the toolbar's map button [item]: the map screen's controller. */
    fun openFromExplore(owner: Any?, subTab: Int, item: Int): ActivityController<out Activity> {
        // openExplore returns the main activity with the Explore sub tab already chosen.
        val main = openExplore(owner, subTab)
        // Lets queued main-thread work run, so the toolbar menu matches the chosen sub tab before
        // one of its items is fired.
        AppRun.settle()
        // Fires the menu item the way a tap would. The flag value 0 asks for no special handling.
        main.findViewById<Toolbar>(R.id.main_toolbar).menu.performIdentifierAction(item, 0)
        // Under Robolectric the tap only records an intent, and started is what builds the screen
        // from it.
        return started(main)
    }

    /** The screen [from] started, built and kept with its controller (to pause and resume it). */
    fun started(from: Activity): ActivityController<out Activity> {
        // Settling first makes sure the click handler has finished and recorded its intent before
        // that intent is read.
        AppRun.settle()
        // nextStartedActivity consumes the recorded intent, so a second call would see the next
        // intent or null.
        val next = shadowOf(from).nextStartedActivity
        // The activity class is loaded from the intent's component name. Building the activity
        // with that same intent keeps its extras, and setup() runs create, start and resume. The
        // !! throws if the intent names no component.
        val controller = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
        // A second settle lets the loading that the new screen started during creation finish
        // before the controller is handed back.
        AppRun.settle()
        return controller
    }

    /**
     * The cast throws ClassCastException if the menu item opens some other screen. placesMap below
     * behaves the same way.
     */
    fun eventsMap(owner: Any?) =
            openFromExplore(owner, R.id.menu_explore_events, R.id.menu_explore_events_map).get() as EventsMapActivity

    fun placesMap(owner: Any?) =
            openFromExplore(owner, R.id.menu_explore_places, R.id.menu_explore_places_map).get() as PlacesMapActivity

    /** Signed in, Discover, the place [name], its address in the Info tab, then "location": the one-location map. */
    fun addressMap(owner: Any, name: String, address: String): ActivityController<out Activity> {
        val place = PlaceScreens.openPlace(owner, name)
        // Finds the Info tab row that shows [address] in the place's info list.
        val contacts = PlaceScreens.row(PlaceScreens.list(place, R.id.place_details_info_rv), address)
        contacts.findViewById<View>(R.id.place_info_ll_address_container).performClick()
        // The call is null-safe because no dialog may exist yet. The wait ends once the address
        // dialog is showing.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // getLatestDialog is not null here, because the wait above only succeeds once a dialog is
        // showing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_address_tv_location).performClick()
        return started(place)
    }

    fun map(screen: Activity, id: Int): AMap = screen.findViewById<MapView>(id).map

    /**
     * A marker's attached object can be a Venue or a Landmark. For any other object, or none, the
     * result is null, and names drops those markers.
     */
    fun name(marker: Marker): String? = (marker.`object` as? Venue)?.name ?: (marker.`object` as? Landmark)?.name

    /** The marker of the event or place [name], once it is on the map. */
    fun marker(map: AMap, name: String): Marker {
        // Waiting and asserting first turns a marker that never appears into a clear test failure
        // rather than a NoSuchElementException from first.
        assertTrue(AppRun.waitFor { map.mapScreenMarkers.any { name(it) == name } })
        // If two markers share the name, the first one in the map's list is returned.
        return map.mapScreenMarkers.first { name(it) == name }
    }

    /**
     * Sorting makes the comparison independent of the order the markers were drawn in.
     */
    fun names(map: AMap) = map.mapScreenMarkers.mapNotNull { name(it) }.sorted()

    fun rows(screen: Activity, id: Int): List<View> = PlaceScreens.rows(screen.findViewById<RecyclerView>(id))

    fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        // Settles after the click so that whatever the click started has run before the caller
        // asserts.
        AppRun.settle()
    }

    /** Picks the route type [id] in the route sheet. */
    fun pickRoute(id: Int) {
        // Waits until the latest dialog contains the route option, which happens only once the
        // route sheet is open.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        AppRun.settle()
    }

    /**
     * Two points count as near when both coordinates differ by less than 0.0001 degrees. For
     * example, 31.2222 and 31.22225 differ by 0.00005, so they are near, while 31.2222 and 31.2224
     * differ by 0.0002, so they are not.
     */
    fun near(a: LatLng, b: LatLng) = Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4
}

/** Events on a map, places on a map, a route, one location, my location. */
@RunWith(RobolectricTestRunner::class)
class MapsTest {

    @Test
    fun browseEventsOnTheMapAndOpenOne() {
        MapScreens.allowLocation()
        val screen = MapScreens.eventsMap(this)
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        // Waits for the markers to load so that names below is not read from an empty map.
        MapScreens.marker(map, "Jazz Evening")
        assertEquals(listOf("Friday Techno Night", "Jazz Evening", "Rooftop Opening"), MapScreens.names(map))
        // The position is compared with a tolerance rather than exact equality.
        assertTrue(MapScreens.near(LatLng(31.2222, 121.4521), MapScreens.marker(map, "Jazz Evening").position))

        // Tapping the marker's view selects that event. The list beside the map then holds exactly
        // that event, and single() fails on zero rows or on more than one.
        MapScreens.marker(map, "Jazz Evening").view.performClick()
        AppRun.settle()
        val row = MapScreens.rows(screen, R.id.events_map_rv).single()
        assertEquals("Jazz Evening", row.findViewById<TextView>(R.id.item_map_event_tv_name).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.events_map_fab_route).visibility)
        row.performClick()
        // The row tap only records an intent, so the test reads the intent instead of a started
        // screen.
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, details.component!!.className)
        // The default of 0 means that a missing extra also fails the check.
        assertEquals(2, details.getIntExtra("id", 0))
    }

    @Test
    fun browsePlacesOnTheMapAndOpenOne() {
        MapScreens.allowLocation()
        val screen = MapScreens.placesMap(this)
        val map = MapScreens.map(screen, R.id.places_map_map_view)
        MapScreens.marker(map, "Harbour Lounge")
        assertEquals(listOf("Blue Note Cellar", "Harbour Lounge", "Neon Karaoke", "Skyline Terrace", "Velvet Room"), MapScreens.names(map))
        assertTrue(MapScreens.near(LatLng(31.2401, 121.4905), MapScreens.marker(map, "Harbour Lounge").position))

        MapScreens.marker(map, "Harbour Lounge").view.performClick()
        AppRun.settle()
        // After the marker tap the places list has to shrink to the tapped place alone.
        val row = MapScreens.rows(screen, R.id.places_map_rv).single()
        assertEquals("Harbour Lounge", row.findViewById<TextView>(R.id.item_map_place_tv_place_name).text.toString())
        row.performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, details.component!!.className)
        // The place details screen receives its id under "placeId", whereas the event details
        // screen uses "id".
        assertEquals(2, details.getIntExtra("placeId", 0))
    }

    @Test
    fun walkingRouteToTheSelectedEvent() {
        MapScreens.allowLocation()
        val screen = MapScreens.eventsMap(this)
        val map = MapScreens.map(screen, R.id.events_map_map_view)
        // The marker is kept so that its position can be compared later with the route's end.
        val event = MapScreens.marker(map, "Rooftop Opening")
        event.view.performClick()
        AppRun.settle()
        // The route button acts on the event selected by the marker tap above. Without a selection
        // there would be no destination.
        MapScreens.click(screen, R.id.events_map_fab_route)
        MapScreens.pickRoute(R.id.dialog_route_tv_walking)
        assertTrue(AppRun.waitFor { map.polylines.isNotEmpty() })
        // The points of all polylines are joined in list order, so the first point is the start of
        // the route and the last point is its end.
        val points = map.polylines.flatMap { it.points }
        // The route starts at the device position set in allowLocation.
        assertTrue(MapScreens.near(MapScreens.here, points.first()))
        assertTrue(MapScreens.near(event.position, points.last()))
    }

    @Test
    fun seeThePlaceAddressOnTheMap() {
        MapScreens.allowLocation()
        val screen = MapScreens.addressMap(this, "Velvet Room", "88 Julu Road, Shanghai").get() as SimpleMapActivity
        assertEquals("Velvet Room", screen.findViewById<TextView>(R.id.simple_map_toolbar_tv_title).text.toString())
        val map = MapScreens.map(screen, R.id.simple_map_map_view)
        assertTrue(AppRun.waitFor { map.mapScreenMarkers.isNotEmpty() })
        // Equality is exact here, unlike near, so the marker has to sit exactly at the address's
        // coordinates.
        assertEquals(LatLng(31.2178, 121.4602), map.mapScreenMarkers.single().position)
        assertEquals(LatLng(31.2178, 121.4602), map.cameraPosition.target)
        // The camera is centred on the address at zoom level 12.
        assertEquals(12f, map.cameraPosition.zoom)
        // the map's style is the custom_map resource, copied to a file
        assertTrue(java.io.File(map.customMapStylePath).readText().isNotBlank())
    }

    @Test
    fun centreOnMyLocation() {
        MapScreens.allowLocation()
        val screen = MapScreens.placesMap(this)
        val map = MapScreens.map(screen, R.id.places_map_map_view)
        // Once location is allowed, the screen first moves the camera to the device position
        // without any tap.
        assertTrue(AppRun.waitFor { map.cameraPosition.target == MapScreens.here })
        assertTrue(map.myLocationStyle != null)
        // Waiting for a marker ensures the places have loaded before the camera is moved by hand.
        MapScreens.marker(map, "Harbour Lounge")
        // Moves the camera away from [here], so that only the location button below can bring it
        // back.
        map.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLng(LatLng(31.3, 121.6)))
        MapScreens.click(screen, R.id.places_map_fab_location)
        assertEquals(MapScreens.here, map.cameraPosition.target)
    }
}
