/*
 * Checks how ActionInteractor batches like and follow requests, against the test server.
 * interactor starts the server, signs in and builds an interactor whose like and follow callbacks
 * each append one line to calls. Each test submits a burst of requests with rising timestamps,
 * waits in settle for the expected callbacks and then a quiet period, and compares the sorted
 * calls and the server's rows.
 */
package com.symeren.android.interactor

import com.symeren.android.AppRun
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ActionInteractor's rules: a burst of requests is buffered, merged per item and kind, no-ops dropped. */
@RunWith(RobolectricTestRunner::class)
class ActionInteractorTest {

    /**
     * Callbacks may arrive in any order, so the tests sort this list before comparing.
     */
    private val calls = mutableListOf<String>()

    private fun interactor(): ActionInteractor {
        AppRun.server(this)
        AppRun.signIn()
        // Like failures record whether the item was taken, while follow failures record only the
        // id.
        return ActionInteractor(NotificationSettingsRepository(AppRun.app)).apply {
            setLikesCallback(object : ActionInteractor.LikesCallback {
                override fun onLiked(id: Int, resourceType: ResourceType) { calls += "liked $id" }
                override fun onDisliked(id: Int, resourceType: ResourceType) { calls += "disliked $id" }
                override fun onLikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
                    calls += "likeFailed $id taken=$isTaken"
                }
                override fun onDislikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
                    calls += "dislikeFailed $id taken=$isTaken"
                }
            })
            setFollowsCallback(object : ActionInteractor.FollowsCallback {
                override fun onFollowed(id: Int, resourceType: ResourceType) { calls += "followed $id" }
                override fun onUnfollowed(id: Int, resourceType: ResourceType) { calls += "unfollowed $id" }
                override fun onFollowFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
                    calls += "followFailed $id"
                }
                override fun onUnfollowFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
                    calls += "unfollowFailed $id"
                }
            })
        }
    }

    /**
     * Here old and new are the like state before and after the tap. The kind is DISLIKE when old
     * is true and LIKE otherwise, so like(3, false, false) is a LIKE request whose new state is
     * false.
     */
    private fun like(id: Int, old: Boolean, new: Boolean, at: Long, type: ResourceType = ResourceType.NEWS) =
            CachedResourceRequest(id, old, new, at, if (old) RequestType.DISLIKE else RequestType.LIKE, type)

    /**
     * This returns the resource ids, in table order, of client 1's rows of this type in the named
     * table.
     */
    private fun rows(name: String, type: String) = AppRun.server(this).data().getAsJsonArray(name).map { it.asJsonObject }
            .filter { it["client_id"].asInt == 1 && it["resource_type"].asString == type }.map { it["resource_id"].asInt }

    /**
     * After the expected count is reached, it waits 700 ms on a condition that never holds. A late
     * or extra callback then shows up in the assertion.
     */
    private fun settle(expected: Int) {
        AppRun.waitFor { calls.size >= expected }
        AppRun.waitFor(700) { false }
    }

    @Test
    fun burstIsMergedPerItemAndNoOpsDropped() {
        val interactor = interactor()
        val now = System.currentTimeMillis()
        // news 3 liked and unliked again: nothing to send; news 4 tapped twice: the newest (liked) is sent
        interactor.submitRequest(like(3, false, true, now))
        interactor.submitRequest(like(4, false, false, now + 1))
        interactor.submitRequest(like(3, false, false, now + 2))
        interactor.submitRequest(like(4, false, true, now + 3))
        // a follow of the same id is another kind: sent too
        interactor.submitRequest(ResourceRequest(4, false, true, now + 4, RequestType.FOLLOW, ResourceType.CLIENT))
        // Two callbacks are expected: the like of news 4 and the follow of client 4.
        settle(2)
        assertEquals(listOf("followed 4", "liked 4"), calls.sorted())
        assertEquals(listOf(4), rows("likes", "news"))
        // Clients 2 and 3 are followed in the server data already. The burst adds 4.
        assertEquals(listOf(2, 3, 4), rows("follows", "client"))
    }

    @Test
    fun failuresReportTakenOrNot() {
        val interactor = interactor()
        val now = System.currentTimeMillis()
        // offer 1 is already liked on the server (taken); news 2 was never liked (not found)
        interactor.submitRequest(like(1, false, true, now, ResourceType.OFFER))
        interactor.submitRequest(like(2, true, false, now + 1))
        settle(2)
        assertEquals(listOf("dislikeFailed 2 taken=false", "likeFailed 1 taken=true"), calls.sorted())
    }
}
