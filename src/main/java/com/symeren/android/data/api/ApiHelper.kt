/*
 * Builds one OkHttp client and one Retrofit ApiInterface at construction, then wraps each endpoint
 * in a method that fills in the fixed arguments and returns that call's Rx type with its errors
 * passed through handleError. The fields must stay in their order: baseUrl is read by the
 * interceptor's check and by Retrofit, and buildGson runs while apiInterface is being built.
 * Responses are parsed by the Gson adapters registered in buildGson, one for each response type.
 * Construction also registers a sync action that reconnects socketClient while a token is stored.
 */
package com.symeren.android.data.api

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.symeren.android.R
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.parser.*
import com.symeren.android.data.api.response.*
import com.symeren.android.data.prefs.PreferencesManager
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.model.user.User
import com.symeren.android.model.user.UserProfile
import com.symeren.android.socket.ChannelSocketClient
import com.symeren.android.sync.SyncManager
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * The one client between the repositories and ApiInterface. Each method takes what its caller
 * passes and adds what the endpoint needs besides: the client id and secret, the stored token (as
 * the Authorization header, on every API call while one is stored), the app's version (the
 * X-App-Version header, on every API call) and the app's language. The base
 * URL is the api_base_url string resource. Every failing call goes through ErrorHandler; a
 * WRONG_VERSION error is also posted on the application's event bus, where BaseActivity opens
 * WrongVersionActivity. The error reaches the caller unchanged.
 */
class ApiHelper(
    private val context: Context,
    private val spManager: PreferencesManager,
    syncManager: SyncManager,
    socketClient: ChannelSocketClient
) {

    /**
     * Read once at construction. Retrofit requires it to end in a slash, and the interceptor
     * compares the start of every request URL with it.
     */
    private val baseUrl = context.getString(R.string.api_base_url)

    /**
     * The versionName from the app's own package info. It is read once at construction and sent
     * unchanged as X-App-Version.
     */
    private val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** The token and the app's version go only to the API, not to the other hosts this client downloads from. */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = spManager.getToken()
            // A plain string prefix test on the full URL. A request whose URL begins with baseUrl
            // counts as an API call; a request to any other host, such as a photo download, goes
            // through untouched.
            val toApi = chain.request().url().toString().startsWith(baseUrl)
            // header() replaces any X-App-Version the request already set, rather than adding a
            // second one.
            val request = if (!toApi) chain.request()
            else chain.request().newBuilder().header("X-App-Version", appVersion).apply {
                // The token is read again for every request, so a login or sign-out takes effect
                // on the next call without rebuilding the client. A null or empty token leaves the
                // Authorization header out.
                if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token")
            }.build()
            // Sends the request on, rewritten or not. The interceptor never retries a request or
            // touches the response.
            chain.proceed(request)
        }
        .build()

    /**
     * Initializers run top to bottom, so this must come after httpClient and baseUrl. Every
     * ApiInterface call goes through the interceptor above, is parsed by the Gson from buildGson,
     * and returns RxJava2 types.
     */
    private val apiInterface: ApiInterface = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(buildGson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiInterface::class.java)

    /**
     * Client credentials from string resources. They are sent only by signUp, the three login
     * calls and recoverPassword.
     */
    private val clientId = context.getString(R.string.api_client_id)
    private val clientSecret = context.getString(R.string.api_client_secret)

    init {
        // When the network comes back, the check-in socket is opened again if a token is stored.
        syncManager.addSyncAction {
            // The token is checked when the action runs, not when it is registered, so a user who
            // logs in later is reconnected too. With no token, the socket is left alone.
            if (!spManager.getToken().isNullOrEmpty()) socketClient.connect()
        }
    }

    /**
     * Each response class gets its own deserializer; a class with none registered is read by
     * Gson's default reflection. max_char_count is read once here and given to the three comment
     * deserializers.
     */
    private fun buildGson() = context.resources.getInteger(R.integer.max_char_count).let { maxChars ->
        GsonBuilder()
            .registerTypeAdapter(ActivityPage::class.java, ActivityFeedParser())
            .registerTypeAdapter(ActivitiesPage::class.java, ActivityPageDeserializer())
            .registerTypeAdapter(AlbumListResponse::class.java, AlbumPageParser())
            .registerTypeAdapter(TokenHolder::class.java, AuthTokenParser())
            .registerTypeAdapter(BonusHolder::class.java, BonusCodeDeserializer())
            .registerTypeAdapter(EventFilterRequest::class.java, CategoriesParser())
            .registerTypeAdapter(CommentHolder::class.java, CommentDeserializer(maxChars))
            .registerTypeAdapter(CommentListResponse::class.java, CommentListParser(maxChars))
            .registerTypeAdapter(CommentPage::class.java, CommentPageDeserializer(maxChars))
            .registerTypeAdapter(ResourceItemList::class.java, CountryListDeserializer())
            .registerTypeAdapter(BonusList::class.java, CouponListDeserializer())
            .registerTypeAdapter(EventInfoItemList::class.java, EventDetailParser())
            .registerTypeAdapter(FeedEventsPage::class.java, EventFeedDeserializer())
            .registerTypeAdapter(EventList::class.java, EventListDeserializer())
            .registerTypeAdapter(AlbumPage::class.java, EventPageDeserializer())
            .registerTypeAdapter(TicketListPage::class.java, EventTicketPageParser())
            .registerTypeAdapter(EventSearchResponse::class.java, FeedListParser())
            .registerTypeAdapter(FeedPageResult::class.java, FeedPageParser())
            .registerTypeAdapter(FeedPage::class.java, FeedParser())
            .registerTypeAdapter(FeedPlacePageResult::class.java, FeedPlacePageParser())
            .registerTypeAdapter(DiscoverDataList::class.java, FeedResponseDeserializer())
            .registerTypeAdapter(FollowerList::class.java, FollowerListDeserializer())
            .registerTypeAdapter(FollowersPage::class.java, FollowersParser())
            .registerTypeAdapter(FollowersPage2::class.java, FollowersParser2())
            .registerTypeAdapter(FriendsActivityResponse::class.java, FriendsActivityDeserializer())
            .registerTypeAdapter(InviteList::class.java, InviteListDeserializer())
            .registerTypeAdapter(InvitedPeoplePage::class.java, InviteListDeserializer2())
            .registerTypeAdapter(InvitePage::class.java, InviteListParser())
            .registerTypeAdapter(InvitePage2::class.java, InviteListParser2())
            .registerTypeAdapter(InviteResponse::class.java, InviteParser())
            .registerTypeAdapter(MapClustersResponse::class.java, MapDataParser())
            .registerTypeAdapter(EventsAndClustersPage::class.java, MapResultDeserializer())
            .registerTypeAdapter(NewsPage2::class.java, NewsFeedDeserializer())
            .registerTypeAdapter(NewsPage::class.java, NewsFeedParser())
            .registerTypeAdapter(NewsDetailsList::class.java, NewsItemDeserializer())
            .registerTypeAdapter(IntPair::class.java, NotificationCountDeserializer())
            .registerTypeAdapter(NotificationsPage::class.java, NotificationListParser())
            .registerTypeAdapter(HighlightedText::class.java, NotificationParser())
            .registerTypeAdapter(FriendNotificationHolder::class.java, NotificationSettingsParser())
            .registerTypeAdapter(InviteNotificationsPage::class.java, NotificationsDeserializer())
            .registerTypeAdapter(OfferHolder::class.java, OfferDeserializer())
            .registerTypeAdapter(OfferDetailResponse::class.java, OfferDetailParser())
            .registerTypeAdapter(EventOffersPage::class.java, OfferFeedDeserializer())
            .registerTypeAdapter(OfferPage::class.java, OfferFeedParser())
            .registerTypeAdapter(OfferListResponse::class.java, OfferListParser())
            .registerTypeAdapter(FeedOffersPage::class.java, OffersParser())
            .registerTypeAdapter(PhotoListResponse::class.java, PhotoListParser())
            .registerTypeAdapter(PhotoDetails::class.java, PhotoParser())
            .registerTypeAdapter(PlaceInfoList::class.java, PlaceDetailDeserializer())
            .registerTypeAdapter(EventList2::class.java, PlaceListDeserializer())
            .registerTypeAdapter(PlaceList::class.java, PlaceListParser())
            .registerTypeAdapter(PlaceCluster::class.java, PlaceListParser2())
            .registerTypeAdapter(PlaceListResponse::class.java, PlaceListParser3())
            .registerTypeAdapter(NotificationDataHolder::class.java, PlaceNotificationParser())
            .registerTypeAdapter(PlacePageResult::class.java, PlacePageParser())
            .registerTypeAdapter(PlacesPage::class.java, PlacesParser())
            .registerTypeAdapter(TagList::class.java, SelectableListParser())
            .registerTypeAdapter(TicketListResponse::class.java, TicketListParser())
            .registerTypeAdapter(TicketList::class.java, TicketListParser2())
            .registerTypeAdapter(TicketEventPage::class.java, TicketPageDeserializer())
            .registerTypeAdapter(TicketRewardText::class.java, TicketRewardDeserializer())
            .registerTypeAdapter(BonusDetailPage::class.java, TransactionPageDeserializer())
            .registerTypeAdapter(UserList::class.java, UserListDeserializer())
            .registerTypeAdapter(PeopleSearchResponse::class.java, UserPageParser())
            .registerTypeAdapter(ProfileResponse::class.java, UserProfileParser())
            .registerTypeAdapter(PublicProfileResponse::class.java, UserSummaryParser())
            .create()
    }

    /**
     * Reads the failure with ErrorHandler and posts a WRONG_VERSION error on the bus, on the main
     * thread. Reading an error body uses it up, so the caller gets an equal copy of the HTTP error.
     */
    private fun handleError(throwable: Throwable): Throwable {
        // Only an HTTP error that carries a response is read. Network failures, parse errors and
        // HTTP errors without an error body go back unchanged.
        val response = (throwable as? HttpException)?.response() ?: return throwable
        val errorBody = response.errorBody() ?: return throwable
        val contentType = errorBody.contentType()
        // bytes() reads the whole body and closes it, so the body can be read only once. The
        // content type is taken first so that the copies carry it.
        val bytes = errorBody.bytes()
        // Each call of this lambda builds a new HttpException over a fresh body made from the same
        // bytes and the same raw response. Status code, headers and body therefore match the
        // original.
        val copy = { HttpException(Response.error<Any>(ResponseBody.create(contentType, bytes), response.raw())) }
        // ErrorHandler gets a copy of its own, so whatever it reads from that body does not leave
        // the caller's copy used up.
        val errorObject = ErrorHandler.fromThrowable(copy())
        // Only WRONG_VERSION is posted; every other error type is left to the caller alone.
        if (errorObject.errorType == ErrorHandler.ErrorType.WRONG_VERSION) {
            // Posted on the main thread because the failing call may finish on another thread. The
            // error still goes back to the caller at once, without waiting for the post.
            AndroidSchedulers.mainThread().scheduleDirect {
                context.symerenApplication.eventListeners.post(errorObject)
            }
        }
        // A second copy with an unread body. The caller sees an HttpException with the same status
        // and body as the one the call threw.
        return copy()
    }

    /**
     * The stream's error is swapped for the one handleError returns, so any WRONG_VERSION post is
     * already scheduled when the caller's error handler runs. Success values pass through
     * untouched.
     */
    private fun <T> Single<T>.handleErrors(): Single<T> = onErrorResumeNext { Single.error(handleError(it)) }

    /**
     * The same step for Maybe calls. A Maybe that completes empty is not an error and never
     * reaches handleError.
     */
    private fun <T> Maybe<T>.handleErrors(): Maybe<T> = onErrorResumeNext { t: Throwable -> Maybe.error(handleError(t)) }

    private fun Completable.handleErrors(): Completable = onErrorResumeNext { Completable.error(handleError(it)) }

    /**
     * A null filter or null categories gives null rather than an empty list. Categories with ids 3
     * and 7 give [3, 7].
     */
    private fun FilterCriteria?.categoryIds() = this?.categories?.map { it.id }

    /**
     * Wraps a string as a text/plain request body. A null string gives null, so that part is not
     * built at all.
     */
    private fun String?.toPart() = this?.let { RequestBody.create(MediaType.parse("text/plain"), it) }

    /** Used to download a photo that is not in the image cache. */
    fun getHttpClient() = httpClient

    // Session
    fun signUp(user: User) =
        apiInterface.signUp(user.email, user.password, user.name, clientId, clientSecret).handleErrors()

    /**
     * Exchanges a confirmation token for a session, sending the client credentials as the other
     * login calls do.
     */
    fun loginViaConfirmationToken(token: String) =
        apiInterface.loginViaComfirmationToken(token, clientId, clientSecret).handleErrors()

    /**
     * Sends the e-mail and password together with the client id and secret.
     */
    fun loginViaEmail(email: String, password: String) =
        apiInterface.loginViaEmail(email, password, clientId, clientSecret).handleErrors()

    /** The callers pass the WeChat code, then the Facebook token, then the e-mail. */
    fun loginViaSocialNetwork(weChatCode: String?, facebookToken: String?, email: String?) =
        apiInterface.loginViaSocialNetwork(weChatCode, email, facebookToken, clientId, clientSecret).handleErrors()

    /**
     * Runs with the Authorization header of the token stored when the request is made, so it must
     * run before that token is cleared.
     */
    fun signOut() = apiInterface.signOut().handleErrors()

    /**
     * Takes only the e-mail and, unlike recoverPassword, sends no client credentials.
     */
    fun resetPassword(email: String) = apiInterface.resetPassword(email).handleErrors()

    /**
     * token is nullable and passed on as it is, together with the client credentials.
     */
    fun recoverPassword(token: String?, password: String, confirmation: String) =
        apiInterface.recoverPassword(token, password, confirmation, clientId, clientSecret).handleErrors()

    /**
     * The push_environment string resource is sent with the token on every call.
     */
    fun registerPush(pushToken: String) =
        apiInterface.registerPush(pushToken, context.getString(R.string.push_environment)).handleErrors()

    /**
     * Sends only the token, without the environment that registerPush sends.
     */
    fun unregisterPush(pushToken: String) = apiInterface.unregisterPush(pushToken).handleErrors()

    /**
     * Every argument is nullable and passed on unchanged.
     */
    fun linkAuthMethod(authType: String?, token: String?, userId: String?, secret: String?) =
        apiInterface.linkAuthMethod(authType, token, userId, secret).handleErrors()

    fun unlinkAuthMethod(type: String) = apiInterface.unlinkAuthMethod(type).handleErrors()

    // Profile
    fun loadProfile() = apiInterface.loadProfile().handleErrors()

    /**
     * Only the parts given in the profile are sent; the avatar goes as a file part. The profile
     * keeps the phone in country and the country's id in location, as User does.
     */
    fun updateProfile(profile: UserProfile) = apiInterface.updateProfile(
        profile.avatarUri?.path?.let { File(it) }?.let {
            // A multipart form part named client[avatar] that carries the file's own name. The
            // file is read when the request body is written, not here, and a Uri with no path
            // leaves the avatar out.
            MultipartBody.Part.createFormData("client[avatar]", it.name, RequestBody.create(MediaType.parse("image/*"), it))
        },
        profile.userName.toPart(),
        profile.name.toPart(),
        profile.country.toPart(),
        profile.gender?.name?.toLowerCase(Locale.US).toPart(),
        profile.bio.toPart(),
        profile.birthday?.toString().toPart(),
        profile.location.toPart()
    ).handleErrors()

    /**
     * Sends the current password with the new one and its confirmation. Unlike recoverPassword, it
     * sends no client credentials.
     */
    fun changePassword(currentPassword: String, password: String, confirmation: String) =
        apiInterface.changePassword(currentPassword, password, confirmation).handleErrors()

    /** The list comes in the app's language. */
    fun getCountries(text: String, keyboardLocale: String) =
        apiInterface.getCountries(Locale.getDefault().language, text, keyboardLocale).handleErrors()

    /**
     * Takes a user id, while getMyFollowingPlaces below takes none.
     */
    fun getFollowingPlaces(userId: Int) = apiInterface.getFollowingPlaces(userId).handleErrors()

    fun getMyFollowingPlaces() = apiInterface.getMyFollowingPlaces().handleErrors()

    /**
     * offset is passed through for paging. This call and the next differ only in whether the user
     * is named by id or by user name.
     */
    fun getUserActivitiesWithUserId(userId: Int, offset: Int) =
        apiInterface.getUserActivitiesWithUserId(userId, offset).handleErrors()

    fun getUserActivitiesWithUserName(userName: String, offset: Int) =
        apiInterface.getUserActivitiesWithUserName(userName, offset).handleErrors()

    /**
     * Both bounds are nullable and passed on as they are, as in the notification lists below.
     */
    fun getMyActivities(before: Long?, after: Long?) = apiInterface.getMyActivities(before, after).handleErrors()

    fun getPublicProfileWithUserId(userId: Int) = apiInterface.getPublicProfileWithUserId(userId).handleErrors()

    fun getPublicProfileWithUserName(userName: String) =
        apiInterface.getPublicProfileWithUserName(userName).handleErrors()

    fun blockUser(userId: Int) = apiInterface.blockUser(userId).handleErrors()

    fun unblockUser(userId: Int) = apiInterface.unblockUser(userId).handleErrors()

    fun getNotifications() = apiInterface.getNotifications().handleErrors()

    fun switchFriendActivityNotification(enable: Boolean) =
        apiInterface.switchFriendActivityNotification(enable).handleErrors()

    /**
     * Calls the switchNotification endpoint with the place's id and the new state.
     */
    fun switchPlaceNotification(placeId: Int, enable: Boolean) =
        apiInterface.switchNotification(placeId, enable).handleErrors()

    // Personalization
    fun checkUsernameAvailability(userName: String) = apiInterface.checkUsernameAvailability(userName).handleErrors()

    /**
     * The list is sent as it is given; an empty list is passed on too.
     */
    fun applyUserTags(tagIds: ArrayList<Int>) = apiInterface.applyUserTags(tagIds).handleErrors()

    fun getRecommendedTags() = apiInterface.getRecommendedTags().handleErrors()

    fun getUserTags() = apiInterface.getUserTags().handleErrors()

    /**
     * Sends both id lists in one call.
     */
    fun personalizeUser(placeIds: ArrayList<Int>, tagIds: ArrayList<Int>) =
        apiInterface.personalizeUser(placeIds, tagIds).handleErrors()

    /**
     * offset pages the results; tagIds is sent as given.
     */
    fun getRecommendedPlaces(offset: Int, tagIds: ArrayList<Int>) =
        apiInterface.getRecommendedPlaces(offset, tagIds).handleErrors()

    // Feed, discover, notifications
    fun loadFeed(before: Long?, resourceType: String?) = apiInterface.loadFeed(before, resourceType).handleErrors()

    fun getDiscoverData() = apiInterface.getDiscoverData().handleErrors()

    fun getFriendsNotifications(before: Long?, after: Long?) =
        apiInterface.getFriendsNotifications(before, after).handleErrors()

    fun getInvitesNotifications(before: Long?, after: Long?) =
        apiInterface.getInvitesNotifications(before, after).handleErrors()

    fun getNotificationsCount() = apiInterface.getNotificationsCount().handleErrors()

    // Follows, likes, comments, reviews, reports
    fun followPlace(resourceId: Int, resourceType: String) = apiInterface.followPlace(resourceId, resourceType).handleErrors()

    fun unfollowPlace(resourceId: Int, resourceType: String) =
        apiInterface.unfollowPlace(resourceId, resourceType).handleErrors()

    /**
     * like, dislike and the follow calls all take the id first and the type string second.
     */
    fun like(resourceId: Int, resourceType: String) = apiInterface.like(resourceId, resourceType).handleErrors()

    fun dislike(resourceId: Int, resourceType: String) = apiInterface.dislike(resourceId, resourceType).handleErrors()

    /**
     * The type comes before the id here, while like and getUsersToMention take the id first. The
     * types differ, so a swap does not compile.
     */
    fun getComments(resourceType: String, resourceId: Int, offset: Int) =
        apiInterface.getComments(resourceType, resourceId, offset).handleErrors()

    fun sendComment(resourceType: String, resourceId: Int, text: String) =
        apiInterface.sendComment(resourceType, resourceId, text).handleErrors()

    /**
     * Needs only the comment's id, not the resource the comment belongs to.
     */
    fun deleteComment(commentId: Int) = apiInterface.deleteComment(commentId).handleErrors()

    fun getUsersToMention(query: String, resourceId: Int, resourceType: String) =
        apiInterface.getUsersToMention(query, resourceId, resourceType).handleErrors()

    fun getPlaceReviews(placeId: Int, offset: Int) = apiInterface.getPlaceReviews(placeId, offset).handleErrors()

    /**
     * rating is passed on as given; no range is checked here.
     */
    fun sendReview(placeId: Int, text: String, rating: Int) = apiInterface.sendReview(placeId, text, rating).handleErrors()

    /**
     * The text comes first, before the resource type and id.
     */
    fun sendReport(text: String, resourceType: String, resourceId: Int) =
        apiInterface.sendReport(text, resourceType, resourceId).handleErrors()

    fun getUserFollowers(userId: Int) = apiInterface.getUserFollowers(userId).handleErrors()

    fun getUserFollowings(userId: Int) = apiInterface.getUserFollowings(userId).handleErrors()

    fun getPlaceFollowers(placeId: Int, offset: Int) = apiInterface.getPlaceFollowers(placeId, offset).handleErrors()

    /**
     * Calls the getFriendPlaceFollowers endpoint with the same arguments; getEventFriends does the
     * same for events.
     */
    fun getPlaceFriends(placeId: Int, offset: Int) = apiInterface.getFriendPlaceFollowers(placeId, offset).handleErrors()

    fun getEventFollowers(eventId: Int, offset: Int) = apiInterface.getEventFollowers(eventId, offset).handleErrors()

    fun getEventFriends(eventId: Int, offset: Int) = apiInterface.getFriendEventFollowers(eventId, offset).handleErrors()

    // Invites
    fun acceptInvite(inviteId: Int) = apiInterface.acceptInvite(inviteId).handleErrors()

    fun declineInvite(inviteId: Int) = apiInterface.declineInvite(inviteId).handleErrors()

    /**
     * Declines all invites to one place in a single call.
     */
    fun declineAllPlaceInvites(placeId: Int) = apiInterface.declineAllPlaceInvites(placeId).handleErrors()

    fun declineAllEventInvites(eventId: Int) = apiInterface.declineAllEventInvites(eventId).handleErrors()

    fun inviteToPlace(placeId: Int, userId: Int) = apiInterface.inviteToPlace(placeId, userId).handleErrors()

    fun inviteToEvent(eventId: Int, userId: Int) = apiInterface.inviteToEvent(eventId, userId).handleErrors()

    fun getPlacePeopleToInvite(placeId: Int, offset: Int) =
        apiInterface.getPlacePeopleToInvite(placeId, offset).handleErrors()

    fun getEventPeopleToInvite(eventId: Int, offset: Int) =
        apiInterface.getEventPeopleToInvite(eventId, offset).handleErrors()

    fun getPlaceInviters(placeId: Int, offset: Int) = apiInterface.getPlaceInviters(placeId, offset).handleErrors()

    fun getEventInviters(eventId: Int, offset: Int) = apiInterface.getEventInviters(eventId, offset).handleErrors()

    // Places
    fun getPlaceDetails(placeId: Int) = apiInterface.getPlaceDetails(placeId).handleErrors()

    /**
     * Takes no offset, so the bonuses arrive in one response, unlike the paged lists below.
     */
    fun getPlaceBonuses(placeId: Int) = apiInterface.getPlaceBonuses(placeId).handleErrors()

    fun getPlaceEvents(placeId: Int, offset: Int) = apiInterface.getPlaceEvents(placeId, offset).handleErrors()

    fun getPlaceAlbums(placeId: Int, offset: Int) = apiInterface.getPlaceAlbums(placeId, offset).handleErrors()

    fun getPlaceOffers(placeId: Int, offset: Int) = apiInterface.getPlaceOffers(placeId, offset).handleErrors()

    fun getPlaceNews(placeId: Int, offset: Int) = apiInterface.getPlaceNews(placeId, offset).handleErrors()

    // Events
    fun getEventDetails(eventId: Int) = apiInterface.getEventDetails(eventId).handleErrors()

    fun getEventBonuses(eventId: Int) = apiInterface.getEventBonuses(eventId).handleErrors()

    fun getEventOffers(eventId: Int, offset: Int) = apiInterface.getEventOffers(eventId, offset).handleErrors()

    fun getEventAlbums(eventId: Int, offset: Int) = apiInterface.getEventAlbums(eventId, offset).handleErrors()

    fun getEventNews(eventId: Int, offset: Int) = apiInterface.getEventNews(eventId, offset).handleErrors()

    /**
     * News is fetched by its own id alone, with no place or event id.
     */
    fun getNewsDetails(newsId: Int) = apiInterface.getNewsDetails(newsId).handleErrors()

    fun loadPhotos(albumId: Int) = apiInterface.loadPhotos(albumId).handleErrors()

    /**
     * photoId is nullable and passed on as it is.
     */
    fun getPhotoDetails(photoId: Int?) = apiInterface.getPhotoDetails(photoId).handleErrors()

    // Explore and map
    fun getExploreFilter() = apiInterface.getExploreFilter().handleErrors()

    fun getExplorePeople(offset: Int) = apiInterface.getExplorePeople(offset).handleErrors()

    /**
     * A null filter is sent as false, so a missing filter and a disabled one make the same
     * request.
     */
    fun getExploreEvents(offset: Int, filter: BooleanFilter?) =
        apiInterface.getExploreEvents(offset, filter?.enabled ?: false).handleErrors()

    /**
     * The same null-to-false rule as for events, applied to a ToggleFilter.
     */
    fun getExploreOffers(offset: Int, filter: ToggleFilter?) =
        apiInterface.getExploreOffers(offset, filter?.enabled ?: false).handleErrors()

    /**
     * With a null filter, prices, category ids and searchQuery are null and openNow is false. With
     * openNow true and categories of ids 2 and 5, the call gets true and [2, 5].
     */
    fun getExplorePlaces(offset: Int, filter: FilterCriteria?) = apiInterface.getExplorePlaces(
        offset, filter?.prices, filter.categoryIds(), filter?.openNow ?: false, filter?.searchQuery
    ).handleErrors()

    /**
     * The box is sent as four numbers: the south-west latitude and longitude, then the north-east
     * latitude and longitude. Here the filter may not be null.
     */
    fun getEventsOnMap(southWest: LatLng, northEast: LatLng, filter: BooleanFilter) = apiInterface.getEventsOnMap(
        southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude, filter.enabled
    ).handleErrors()

    /**
     * The prefix is passed as given, with the same enabled flag that getEventsOnMap sends.
     */
    fun getEventCluster(geohashPrefix: String, filter: BooleanFilter) =
        apiInterface.getEventCluster(geohashPrefix, filter.enabled).handleErrors()

    /**
     * Uses the same box order as getEventsOnMap and reduces the filter as getExplorePlaces does,
     * but without searchQuery.
     */
    fun getPlacesOnMap(southWest: LatLng, northEast: LatLng, filter: FilterCriteria?) = apiInterface.getPlacesOnMap(
        southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude,
        filter?.prices, filter.categoryIds(), filter?.openNow ?: false
    ).handleErrors()

    /**
     * The prefix takes the place of the box; the filter fields are the same as in getPlacesOnMap.
     */
    fun getPlaceCluster(geohashPrefix: String, filter: FilterCriteria?) = apiInterface.getPlaceCluster(
        geohashPrefix, filter?.prices, filter.categoryIds(), filter?.openNow ?: false
    ).handleErrors()

    // Search
    fun searchEvents(query: String, offset: Int) = apiInterface.getSearchEvents(query, offset).handleErrors()

    /**
     * Like the other search calls, it takes the query first and the offset second.
     */
    fun getSearchPlaces(query: String, offset: Int) = apiInterface.getSearchPlaces(query, offset).handleErrors()

    fun searchPeople(query: String, offset: Int) = apiInterface.getSearchPeople(query, offset).handleErrors()

    fun searchOffers(query: String, offset: Int) = apiInterface.getSearchOffers(query, offset).handleErrors()

    fun searchWalletOffers(query: String, offset: Int) = apiInterface.getSearchWalletOffers(query, offset).handleErrors()

    fun searchWalletTickets(query: String, offset: Int) =
        apiInterface.getSearchWalletTickets(query, offset).handleErrors()

    // Wallet and purchases
    fun getBonuses() = apiInterface.getBonuses().handleErrors()

    /**
     * Pages through the details of one bonus with offset.
     */
    fun getBonusDetails(bonusId: Int, offset: Int) = apiInterface.getBonusDetails(bonusId, offset).handleErrors()

    fun getOffers(offset: Int) = apiInterface.getOffers(offset).handleErrors()

    fun getOfferDetails(offerId: Int) = apiInterface.getOfferDetails(offerId).handleErrors()

    fun getWalletTickets(offset: Int) = apiInterface.getWalletTickets(offset).handleErrors()

    /**
     * Takes a ticket category id, not an event id.
     */
    fun getQrsForTickets(ticketCategoryId: Int) = apiInterface.getQrsForTickets(ticketCategoryId).handleErrors()

    fun buyOffer(offerId: Int) = apiInterface.buyOffer(offerId).handleErrors()

    /**
     * clientInviteId is nullable and passed on as it is; count is not checked here.
     */
    fun buyTicket(ticketCategoryId: Int, count: Int, clientInviteId: Int?) =
        apiInterface.buyTicket(ticketCategoryId, count, clientInviteId).handleErrors()

    /**
     * Takes the event's id, while buyTicket and getQrsForTickets take a ticket category id.
     */
    fun getTicketsCategories(eventId: Int) = apiInterface.getTicketsCategories(eventId).handleErrors()
}
