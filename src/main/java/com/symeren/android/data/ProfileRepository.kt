/*
 * Reads and updates the signed-in user's account and fetches public profiles, activity feeds,
 * followed places and notification settings for any user. Most methods forward to the shared API
 * helper and use map with a private mapper object or a lambda to reduce each response to the part
 * callers need. Write operations (password change, block, unblock) return Completable because they
 * deliver no data. Two methods read local state instead of the network: the keyboard locale from
 * the input method manager and a flag from PreferencesManager. Other users' activity is paged by
 * offset, while getMyActivities uses cursor pagination.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.ActivitiesPage
import com.symeren.android.data.api.response.ActivityPage
import com.symeren.android.data.api.response.ResourceItemList
import com.symeren.android.data.api.response.FriendsActivityResponse
import com.symeren.android.data.api.response.PlaceList
import com.symeren.android.data.api.response.ProfileResponse
import com.symeren.android.data.api.response.PublicProfileResponse
import com.symeren.android.data.prefs.PreferencesManager
import com.symeren.android.model.base.impl.PublicProfile
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.country.LabelProvider
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.model.user.User
import com.symeren.android.model.user.UserProfile
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import org.jetbrains.anko.inputMethodManager

class ProfileRepository(private val context: Context) {

    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper
    /**
     * Read only by isSessionActive.
     */
    private val sessionManager: PreferencesManager = context.symerenApplication.spManager

    /**
     * The response is reduced to its user field, so callers never see the rest of ProfileResponse.
     */
    fun updateProfile(editProfileInfo: UserProfile): Single<User> = apiHelper.updateProfile(editProfileInfo).map(ProfileUserMapper)

    /**
     * All three strings are sent as given; this method does not compare the password with its
     * confirmation.
     */
    fun changePassword(
        currentPassword: String,
        password: String,
        passwordConfirmation: String
    ): Completable = apiHelper.changePassword(currentPassword, password, passwordConfirmation)

    /**
     * The Single is turned into an Observable that emits one list and then completes, for callers
     * that expect an Observable.
     */
    fun getCountries(text: String, locale: String): Observable<ArrayList<LabelProvider>> =
        apiHelper.getCountries(text, locale).map(ResourceItemList::getItems).toObservable()

    /**
     * Extracts the user with an inline lambda rather than through ProfileUserMapper.
     */
    fun loadProfile(): Single<User> =
        apiHelper.loadProfile().map { it.user }

    /**
     * The argument is forwarded untouched; FollowingPlacesMapper keeps only the place list.
     */
    fun getFollowingPlaces(i: Int): Single<ArrayList<Business>> =
        apiHelper.getFollowingPlaces(i).map(FollowingPlacesMapper)

    fun getUserActivities(userId: Int, offset: Int): Single<Pair<List<BaseModel>, OffsetPagination>> =
        apiHelper.getUserActivitiesWithUserId(userId, offset).map(UserActivitiesMapper)

    /**
     * Both nullable cursors are passed through as is; the result carries CursorPagination instead
     * of an offset.
     */
    fun getMyActivities(offset: Long?, prev: Long?): Single<Pair<List<BaseModel>, CursorPagination>> =
        apiHelper.getMyActivities(offset, prev).map(MyActivitiesMapper)

    /**
     * Looks the profile up by user name; getPublicProfileWithUserId does the same by numeric id,
     * and both return only the publicProfile field.
     */
    fun getPublicProfile(userName: String): Single<PublicProfile> =
        apiHelper.getPublicProfileWithUserName(userName).map(PublicProfileMapper)

    /**
     * Same page shape as getUserActivities, but it goes through its own mapper.
     */
    fun getUserActivitiesByName(userName: String, offset: Int): Single<Pair<List<BaseModel>, OffsetPagination>> =
        apiHelper.getUserActivitiesWithUserName(userName, offset).map(UserActivitiesByNameMapper)

    /**
     * The settings arrive in a FriendsActivityResponse: the per-place preferences come first in
     * the pair and the friend setting second.
     */
    fun getNotifications(): Single<Pair<List<Preference>, Setting>> = apiHelper.getNotifications().map(NotificationsMapper)

    fun getPublicProfileWithUserId(i: Int): Single<PublicProfile> = apiHelper.getPublicProfileWithUserId(i).map{it.publicProfile}

    fun blockUser(i: Int): Completable = apiHelper.blockUser(i)

    /**
     * Runs synchronously with no network call and reads the subtype of the input method currently
     * in use.
     */
    fun getCurrentKeyboardLocale(): String = context.inputMethodManager.currentInputMethodSubtype.locale

    fun unblockUser(i: Int): Completable = apiHelper.unblockUser(i)

    fun getMyFollowingPlaces(): Single<ArrayList<Business>> = apiHelper.getMyFollowingPlaces().map(MyFollowingPlacesMapper)

    /**
     * Returns the value of PreferencesManager.isGlobalNotificationsEnabled directly, with no
     * network call.
     */
    fun isSessionActive(): Boolean = sessionManager.isGlobalNotificationsEnabled()


    private object ProfileUserMapper : Function<ProfileResponse, User> {
        override fun apply(it: ProfileResponse) = it.toUser()

        fun ProfileResponse.toUser() = this.user
    }

    /**
     * Used by getMyFollowingPlaces; its body matches FollowingPlacesMapper, so both return the
     * response's place list unchanged.
     */
    private object MyFollowingPlacesMapper : Function<PlaceList, ArrayList<Business>> {
        override fun apply(it: PlaceList) = it.toList()

        fun PlaceList.toList(): ArrayList<Business> {
            return this.listOfPlaces
        }
    }

    /**
     * Used by the by-name lookup; its body matches UserActivitiesMapper.
     */
    private object UserActivitiesByNameMapper : Function<ActivityPage, Pair<List<BaseModel>, OffsetPagination>> {
        override fun apply(it: ActivityPage) = it.toPair()

        fun ActivityPage.toPair(): Pair<List<BaseModel>, OffsetPagination> {
            return Pair(this.listOfActivities, this.offsetPagination)
        }
    }


    private object PublicProfileMapper : Function<PublicProfileResponse, PublicProfile> {
        override fun apply(it: PublicProfileResponse) = it.toPublicProfile()

        fun PublicProfileResponse.toPublicProfile(): PublicProfile = publicProfile
    }

    /**
     * Pairs activities with cursorPagination for the signed-in user's own feed.
     */
    private object MyActivitiesMapper : Function<ActivitiesPage, Pair<List<BaseModel>, CursorPagination>> {
        override fun apply(it: ActivitiesPage) = it.toPair()

        fun ActivitiesPage.toPair(): Pair<List<BaseModel>, CursorPagination> {
            return Pair(this.listOfActivities, this.cursorPagination)
        }
    }

    /**
     * Used by the id-based lookup; keeps the activity list and the offset pagination.
     */
    private object UserActivitiesMapper : Function<ActivityPage, Pair<List<BaseModel>, OffsetPagination>> {
        override fun apply(it: ActivityPage) = it.toPair()

        fun ActivityPage.toPair(): Pair<List<BaseModel>, OffsetPagination> {
            return Pair(this.listOfActivities, this.offsetPagination)
        }
    }

    private object FollowingPlacesMapper : Function<PlaceList, ArrayList<Business>> {
        override fun apply(it: PlaceList) = it.toList()

        fun PlaceList.toList(): ArrayList<Business> {
            return this.listOfPlaces
        }
    }

    /**
     * Narrows the response to the two fields the settings screen needs and drops everything else.
     */
    private object NotificationsMapper : Function<FriendsActivityResponse, Pair<List<Preference>, Setting>> {
        override fun apply(it: FriendsActivityResponse) = it.toPair()

        fun FriendsActivityResponse.toPair(): Pair<List<Preference>, Setting> {
            return Pair(this.listOfPlaceNotifications, this.friendNotification)
        }
    }
}
