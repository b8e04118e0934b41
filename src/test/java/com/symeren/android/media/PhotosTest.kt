/*
 * Tests the photo screens: an album grid, the full-screen pager and its gestures, saving and
 * reporting a photo, and a photo's details reached from notifications. Most tests go album →
 * fullScreen, where album opens the Photos tab of a place and fullScreen taps one cell of the
 * grid. Touch gestures are built from MotionEvents by touch, and later advances the main looper's
 * clock so that delayed gesture callbacks run. Results travel back between screens by hand through
 * receiveResult, which is why a report made in full screen shows up in the album only once its
 * result is passed on. The server is lazy and is shut down, then restarted, in the no-internet
 * test.
 */
package com.symeren.android.media

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.widget.zoomable_drawee.ZoomableDraweeView
import com.symeren.android.ui.main.notifications.NotificationsActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsActivity
import com.symeren.android.ui.report.ReportActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** An album's photos, full screen, save a photo, a photo's details. */
@RunWith(RobolectricTestRunner::class)
class PhotosTest {

    /**
     * Created on first access. photoDetails touches it before signing in.
     */
    private val server by lazy { AppRun.server(this) }

    /** Signed in: Discover, Velvet Room, its Photos tab, the album "Last Week Party". */
    private fun album(): PhotosActivity {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        // Tab index 4 holds the place's albums.
        PlaceScreens.tab(place, 4)
        PlaceScreens.row(PlaceScreens.list(place, R.id.place_details_albums_rv, "Last Week Party"), "Last Week Party").performClick()
        return AppRun.follow(place) as PhotosActivity
    }

    private fun grid(photos: PhotosActivity, count: Int = 3): List<View> {
        val rv = photos.findViewById<RecyclerView>(R.id.photos_rv)
        // Waits until the adapter holds exactly [count] items. The default of 3 is the album's
        // size, and a test passes 2 after a photo has been removed.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == count })
        return PlaceScreens.rows(rv)
    }

    /** The album's photo [index] tapped: the full screen started for a result. */
    private fun fullScreen(photos: PhotosActivity, index: Int): PhotoFullScreenActivity {
        // Taps the image inside the grid cell at [index], which starts the full-screen screen.
        grid(photos)[index].findViewById<View>(R.id.item_photo_iv).performClick()
        return AppRun.follow(photos) as PhotoFullScreenActivity
    }

    private fun likes(screen: Activity) = screen.findViewById<TextView>(R.id.full_screen_tv_like_value)

    /**
     * The text is looked up from the decor view, so any view in the window can be found.
     */
    private fun commentsText(screen: Activity) = MediaScreens.text(screen.window.decorView, R.id.full_screen_tv_comment_value)

    private fun more(screen: Activity, item: Int) {
        // The menu opens as a dialog, and the wait below ensures that [item] is shown before it is
        // tapped.
        screen.findViewById<View>(R.id.full_screen_iv_more).performClick()
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(item)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        AppRun.settle()
    }

    @Test
    fun browseAnAlbumAndOpenAPhoto() {
        val photos = album()
        assertEquals(photos.getString(R.string.text_photo_album), MediaScreens.text(photos.window.decorView, R.id.photos_toolbar_tv_title))
        grid(photos)[1].findViewById<View>(R.id.item_photo_iv).performClick()
        val opened = shadowOf(photos).nextStartedActivityForResult
        // The full-screen screen is started for a result under this request code.
        assertEquals(52, opened.requestCode)
        assertEquals(PhotoFullScreenActivity::class.java.name, opened.intent.component!!.className)
        // The tapped cell's index is passed on as the starting position.
        assertEquals(1, opened.intent.getIntExtra("position", -1))
        // The whole album, with ids 1 to 3, is passed along so that the pager can swipe through
        // it.
        assertEquals(listOf(1, 2, 3), opened.intent.getParcelableArrayListExtra<OfferSummary>("list")!!.map { it.id })
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoads() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 4)
        val row = PlaceScreens.row(PlaceScreens.list(place, R.id.place_details_albums_rv, "Last Week Party"), "Last Week Party")
        // Stops the server after the album row is on screen, so only the photo list request fails.
        server.shutdown()
        row.performClick()
        val photos = AppRun.follow(place) as PhotosActivity
        val placeholder = photos.findViewById<View>(R.id.photos_placeholder_no_internet)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        // Starts a new server under a fresh owner object, so that the retry can load.
        AppRun.server(Any())
        photos.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        assertEquals(3, grid(photos).size)
        assertEquals(View.GONE, placeholder.visibility)
    }

    @Test
    fun swipeLikeAndCommentFullScreen() {
        val screen = fullScreen(album(), 0)
        val pager = screen.findViewById<ViewPager>(R.id.full_screen_vp)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("1", likes(screen).text.toString())
        assertEquals("1", commentsText(screen))

        screen.findViewById<View>(R.id.full_screen_fl_like).performClick()
        // The like count rises at once, before the server is checked. The server is then expected
        // to record the like on photo 1.
        assertEquals("2", likes(screen).text.toString())
        assertEquals(R.drawable.ic_liked, MediaScreens.iconOf(likes(screen)))
        assertTrue(AppRun.waitFor { MediaScreens.liked(server, "photo", 1) })

        // Moving to page 1 shows the second photo, which is not liked and has no comments.
        pager.currentItem = 1
        AppRun.settle()
        assertEquals(R.drawable.ic_not_liked, MediaScreens.iconOf(likes(screen)))
        assertEquals("", commentsText(screen)) // no comments: no count, and no "LIKE" either
        screen.findViewById<View>(R.id.full_screen_ll_comment).performClick()
        val comments = shadowOf(screen).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(2, comments.getIntExtra("id", 0))
        // The resource type is passed as its enum ordinal under "ordinal".
        assertEquals(ResourceType.PHOTO.ordinal, comments.getIntExtra("ordinal", -1))

        screen.findViewById<View>(R.id.full_screen_iv_close).performClick()
        assertTrue(screen.isFinishing)
    }

    /** A finger on the shown page: down at the first y, moved through the next, up at the last. */
    private fun touch(pager: ViewPager, vararg ys: Float, gap: Long = 40) {
        // Pages are found by tags equal to their pager position, so the current page receives the
        // touch.
        val page = pager.findViewWithTag<ZoomableDraweeView>(pager.currentItem)
        val down = SystemClock.uptimeMillis()
        // Every event shares the same down time and is spaced [gap] ms apart. For ys 100, 300,
        // 500, 600 with a gap of 40 this gives DOWN at y 100 at +0, MOVE at 300 at +40, MOVE at
        // 500 at +80 and UP at 600 at +120. Because the first branch wins, a single y produces
        // only a DOWN.
        ys.forEachIndexed { i, y ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; ys.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // x is fixed at 240, the middle of the 480-wide layout that the tests apply, with no
            // meta state.
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + i * gap, action, 240f, y, 0))
        }
    }

    /**
     * A tap is a DOWN and an UP at the same spot, 40 ms apart.
     */
    private fun tap(pager: ViewPager) = touch(pager, 300f, 300f)

    private fun later(ms: Long = 600) {
        // Advances the main looper's clock by [ms], so that delayed callbacks due within that
        // time, such as a pending single-tap confirmation, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        AppRun.settle()
    }

    @Test
    fun tapTogglesTheBarsDoubleTapZoomsSwipeDownCloses() {
        val screen = fullScreen(album(), 0)
        // Gives the window a 480 by 800 size so the page has bounds for the touch events to land
        // in.
        PlaceScreens.layout(screen.window.decorView, 480, 800)
        val pager = screen.findViewById<ViewPager>(R.id.full_screen_vp)
        val page = pager.findViewWithTag<ZoomableDraweeView>(0)
        tap(pager)
        // The wait after a single tap lets it be confirmed as a single tap rather than the first
        // half of a double tap.
        later()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.full_screen_toolbar).visibility)
        assertFalse(screen.findViewById<View>(R.id.full_screen_ll_container_like).isShown)
        tap(pager)
        later()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.full_screen_toolbar).visibility)

        // Two taps 100 ms apart count as a double tap, which zooms to a scale of 2.
        tap(pager); later(100); tap(pager); later()
        assertEquals(2f, page.getZoomableController().getScaleFactor(), 0.01f)
        // A second double tap returns the scale to 1.
        tap(pager); later(100); tap(pager); later()
        assertEquals(1f, page.getZoomableController().getScaleFactor(), 0.01f)
        assertFalse(screen.isFinishing)

        // A drag from y 100 down to y 600 is a swipe down, and it closes the screen.
        touch(pager, 100f, 300f, 500f, 600f)
        later()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPlacesPhotosFullScreenFromItsMedia() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        val media = PlaceScreens.row(PlaceScreens.list(place, R.id.place_details_info_rv, "Media"), "Media")
        // The media strip is the first RecyclerView inside the Media row.
        val strip = PlaceScreens.allViews(media).filterIsInstance<RecyclerView>().first()
        // Lays the strip out at 1200 by 300, so its items exist as child views.
        PlaceScreens.layout(strip, 1200, 300)
        // Keeps only the strip's direct children, and drops those whose play icon is visible,
        // which leaves only the photo items.
        val photoItems = PlaceScreens.allViews(strip).filter { v -> v.parent == strip &&
                PlaceScreens.allViews(v).none { it.id == R.id.list_item_place_info_media_iv_play && it.visibility == View.VISIBLE } }
        photoItems[1].performClick()
        // Opening from the place's media leads to the shortened full-screen variant.
        val screen = AppRun.follow(place) as PhotoFullScreenActivityShortened
        val pager = screen.findViewById<ViewPager>(R.id.full_screen_shorten_vp)
        assertEquals(3, pager.adapter!!.count)
        // The pager starts at the tapped photo's index, 1.
        assertEquals(1, pager.currentItem)
        PlaceScreens.layout(screen.window.decorView, 480, 800)
        tap(pager)
        later()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.full_screen_shorten_toolbar).visibility)
        tap(pager)
        later()
        screen.findViewById<View>(R.id.full_screen_shorten_iv_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aReportedPhotoLeavesTheAlbum() {
        val photos = album()
        // Index 2 in the grid is the photo with id 3.
        val screen = fullScreen(photos, 2)
        more(screen, R.id.dialog_full_screen_tv_report)
        val report = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, report.intent.component!!.className)
        assertEquals(3, report.intent.getIntExtra("id", 0))
        // Simulates the report screen returning OK with the photo's id.
        shadowOf(screen).receiveResult(report.intent, Activity.RESULT_OK, Intent().putExtra("id", 3))
        assertEquals(screen.getString(R.string.text_photo_reported), ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.full_screen_iv_close).performClick()
        // Closing after a report leaves RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Passes the full screen's result to the album by hand, because Robolectric does not
        // deliver it on its own. The album then drops the reported photo.
        shadowOf(photos).receiveResult(Intent(photos, PhotoFullScreenActivity::class.java), shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals(2, grid(photos, 2).size)
    }

    @Test
    fun saveAPhotoToTheGallery() {
        val screen = fullScreen(album(), 0)
        // The storage permissions are granted here, after the screen has opened but before the
        // save is tapped.
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // what the image pipeline holds of the shown photo
        val photo = screen.intent.getParcelableArrayListExtra<OfferSummary>("list")!![0]
        // Sixty-four bytes with the values 0 to 63, used as the photo's cached content.
        val bytes = ByteArray(64) { it.toByte() }
        // Builds the cache key for the image request that the screen makes for the shown photo, a
        // URI made from photo.type.
        val key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri("https://cdn.example/" + photo.type), null)
        // Putting the bytes in the main disk cache lets the save find the photo without any
        // download.
        ImagePipelineFactory.getInstance().mainFileCache.insert(key) { it.write(bytes) }

        more(screen, R.id.dialog_full_screen_tv_save)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The save writes a file named with the img_ prefix into the public Pictures directory.
        // Its length of 64 shows that the cached bytes were copied.
        assertTrue(AppRun.waitFor { pictures.listFiles()?.any { it.name.startsWith("img_") && it.length() == 64L } == true })
        assertArrayEquals(bytes, pictures.listFiles()!!.first { it.name.startsWith("img_") }.readBytes())
        val notifications = shadowOf(screen.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Saving also posts a notification whose text says the photo was saved.
        assertTrue(AppRun.waitFor { notifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == screen.getString(R.string.text_photo_saved) } })
    }

    @Test
    fun savingWithoutThePermissionSaysItIsNeeded() {
        val screen = fullScreen(album(), 0)
        // No permission was granted in this test, so tapping save asks for it.
        more(screen, R.id.dialog_full_screen_tv_save)
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in asked.requestedPermissions)
        // Answers the request with a denial for every requested permission, as the user would.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(screen.getString(R.string.text_permission_to_save_photo), ShadowToast.getTextOfLatestToast())
    }

    /** Signed in: the Feed's notifications, friends' activity, Bella's like of a photo. */
    private fun photoDetails(): PhotoDetailsActivity {
        server
        // Signs in before the app launches, so that the Feed is available.
        AppRun.signIn()
        val main = AppRun.launch()
        // Tab index 0 is the Feed.
        main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(0)!!.select()
        val toolbar = main.findViewById<android.support.v7.widget.Toolbar>(R.id.main_toolbar)
        // Waits until the invites counter menu item is visible, since its action view is what
        // opens the notifications.
        assertTrue(AppRun.waitFor { toolbar.menu.findItem(R.id.menu_feed_invites_counter)?.isVisible == true })
        toolbar.menu.findItem(R.id.menu_feed_invites_counter).actionView.performClick()
        val notifications = AppRun.follow(main) as NotificationsActivity
        val rv = notifications.findViewById<RecyclerView>(R.id.notifications_friends_rv)
        // At least 10 rows have to be loaded before the search below begins.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount >= 10 })
        // Scrolls to each position and lays the list out, so that a view holder exists for that
        // row. Rows that still have no holder are skipped.
        val row = (0 until rv.adapter!!.itemCount).asSequence().mapNotNull {
            rv.scrollToPosition(it); PlaceScreens.layout(rv, 480, 800); rv.findViewHolderForAdapterPosition(it)?.itemView
        }.first { v -> AppRun.texts(v).any { it.startsWith("Bella") } && AppRun.texts(v).any { it.contains("photo", true) } }
        row.performClick()
        return AppRun.follow(notifications) as PhotoDetailsActivity
    }

    @Test
    fun aPhotosDetailsLikeAndComments() {
        val screen = photoDetails()
        // The content becomes visible only after the photo's data has loaded.
        assertTrue(AppRun.waitFor { screen.findViewById<View>(R.id.photo_details_rl_content).visibility == View.VISIBLE })
        assertEquals("Velvet Room", MediaScreens.text(screen.window.decorView, R.id.photo_details_tv_place_name))
        val likes = screen.findViewById<TextView>(R.id.photo_details_tv_like_value)
        assertEquals("1", likes.text.toString())
        assertEquals("1", MediaScreens.text(screen.window.decorView, R.id.photo_details_tv_comment_value))

        screen.findViewById<View>(R.id.photo_details_fl_like).performClick()
        // The like count rises at once, and the server is then expected to record the like on
        // photo 1.
        assertEquals("2", likes.text.toString())
        assertTrue(AppRun.waitFor { MediaScreens.liked(server, "photo", 1) })

        screen.findViewById<View>(R.id.photo_details_ll_comment).performClick()
        val comments = shadowOf(screen).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(1, comments.getIntExtra("id", 0))
        // The resource type is passed as its enum ordinal, the same way the full screen does it.
        assertEquals(ResourceType.PHOTO.ordinal, comments.getIntExtra("ordinal", -1))

        screen.findViewById<View>(R.id.photo_details_rl_place).performClick()
        val place = shadowOf(screen).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, place.component!!.className)
        assertEquals(1, place.getIntExtra("placeId", 0))

        screen.findViewById<View>(R.id.photo_details_tv_cover).performClick()
        val full = shadowOf(screen).nextStartedActivity
        assertEquals(PhotoFullScreenActivity::class.java.name, full.component!!.className)
        // The cover opens the full screen with only this one photo in the list.
        assertEquals(listOf(1), full.getParcelableArrayListExtra<OfferSummary>("list")!!.map { it.id })
    }

    @Test
    fun aReportedPhotosDetailsClose() {
        val screen = photoDetails()
        assertTrue(AppRun.waitFor { screen.findViewById<View>(R.id.photo_details_rl_content).visibility == View.VISIBLE })
        screen.findViewById<View>(R.id.photo_details_iv_more).performClick()
        // Waits until the report entry of the action dialog is shown.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_action_tv_report)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action_tv_report).performClick()
        AppRun.settle()
        val report = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, report.intent.component!!.className)
        assertEquals(1, report.intent.getIntExtra("id", 0))
        assertEquals("photo", report.intent.getStringExtra("type"))
        // Simulates the report screen returning OK with id 1.
        shadowOf(screen).receiveResult(report.intent, Activity.RESULT_OK, Intent().putExtra("id", 1))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The screen finishes and hands RESULT_OK and the photo's id back to whichever screen
        // opened it.
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("id", 0))
    }
}
