/*
 * Declares the app's HTTP endpoints as Retrofit method signatures, and Retrofit generates the
 * implementation at runtime. Each annotation pairs a verb and a relative path with the request
 * parts built from the arguments: path placeholders, query pairs, form fields, headers or
 * multipart parts. Calls return RxJava sources. Completable only reports success or failure,
 * Single yields one decoded response, and Maybe is used for searches and autocomplete. No request
 * is sent until the source is subscribed, and each subscription sends a new request. Lists are
 * paged either by an integer offset or by a nullable before/after pair that callers advance
 * between calls.
 */
package com.symeren.android.data.api;

import com.symeren.android.data.api.response.AlbumListResponse;
import com.symeren.android.data.api.response.AlbumPage;
import com.symeren.android.data.api.response.ActivitiesPage;
import com.symeren.android.data.api.response.ActivityPage;
import com.symeren.android.data.api.response.BonusDetailPage;
import com.symeren.android.data.api.response.BonusHolder;
import com.symeren.android.data.api.response.BonusList;
import com.symeren.android.data.api.response.CommentHolder;
import com.symeren.android.data.api.response.CommentListResponse;
import com.symeren.android.data.api.response.CommentPage;
import com.symeren.android.data.api.response.DiscoverDataList;
import com.symeren.android.data.api.response.EventFilterRequest;
import com.symeren.android.data.api.response.EventInfoItemList;
import com.symeren.android.data.api.response.EventList;
import com.symeren.android.data.api.response.EventList2;
import com.symeren.android.data.api.response.EventOffersPage;
import com.symeren.android.data.api.response.EventSearchResponse;
import com.symeren.android.data.api.response.EventsAndClustersPage;
import com.symeren.android.data.api.response.FeedEventsPage;
import com.symeren.android.data.api.response.FeedOffersPage;
import com.symeren.android.data.api.response.FeedPage;
import com.symeren.android.data.api.response.FeedPlacePageResult;
import com.symeren.android.data.api.response.FeedPageResult;
import com.symeren.android.data.api.response.FollowerList;
import com.symeren.android.data.api.response.FollowersPage;
import com.symeren.android.data.api.response.FollowersPage2;
import com.symeren.android.data.api.response.FriendNotificationHolder;
import com.symeren.android.data.api.response.FriendsActivityResponse;
import com.symeren.android.data.api.response.HighlightedText;
import com.symeren.android.data.api.response.IntPair;
import com.symeren.android.data.api.response.InvitePage;
import com.symeren.android.data.api.response.InvitePage2;
import com.symeren.android.data.api.response.InviteList;
import com.symeren.android.data.api.response.InviteNotificationsPage;
import com.symeren.android.data.api.response.InviteResponse;
import com.symeren.android.data.api.response.InvitedPeoplePage;
import com.symeren.android.data.api.response.MapClustersResponse;
import com.symeren.android.data.api.response.NewsDetailsList;
import com.symeren.android.data.api.response.NewsPage;
import com.symeren.android.data.api.response.NewsPage2;
import com.symeren.android.data.api.response.NotificationDataHolder;
import com.symeren.android.data.api.response.NotificationsPage;
import com.symeren.android.data.api.response.OfferDetailResponse;
import com.symeren.android.data.api.response.OfferHolder;
import com.symeren.android.data.api.response.OfferListResponse;
import com.symeren.android.data.api.response.OfferPage;
import com.symeren.android.data.api.response.PeopleSearchResponse;
import com.symeren.android.data.api.response.PhotoDetails;
import com.symeren.android.data.api.response.PhotoListResponse;
import com.symeren.android.data.api.response.PlaceCluster;
import com.symeren.android.data.api.response.PlaceInfoList;
import com.symeren.android.data.api.response.PlaceList;
import com.symeren.android.data.api.response.PlaceListResponse;
import com.symeren.android.data.api.response.PlacePageResult;
import com.symeren.android.data.api.response.PlacesPage;
import com.symeren.android.data.api.response.ProfileResponse;
import com.symeren.android.data.api.response.PublicProfileResponse;
import com.symeren.android.data.api.response.ResourceItemList;
import com.symeren.android.data.api.response.TagList;
import com.symeren.android.data.api.response.TicketEventPage;
import com.symeren.android.data.api.response.TicketList;
import com.symeren.android.data.api.response.TicketListPage;
import com.symeren.android.data.api.response.TicketListResponse;
import com.symeren.android.data.api.response.TicketRewardText;
import com.symeren.android.data.api.response.TokenHolder;
import com.symeren.android.data.api.response.UserList;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths here have no leading slash, so Retrofit resolves each one against the base URL's path
 * instead of replacing it.
 */
public interface ApiInterface {

    /**
     * The ids go in the query string, not a body: each element becomes a repeated pair, so [3, 7]
     * gives tag_ids[]=3&tag_ids[]=7 with the brackets percent-encoded. An empty list sends no
     * pairs.
     */
    @PATCH("clients/tags")
    Completable applyUserTags(@Query(value = "tag_ids[]") ArrayList<Integer> tagIds);

    /**
     * Blocking and unblocking share clients/{id}/block and differ only by verb: POST here, DELETE
     * in unblockUser.
     */
    @POST("clients/{id}/block")
    Completable blockUser(@Path("id") int id);

    /**
     * No form fields are sent, so the offer id in the path is the whole request, and the reply is
     * decoded into an OfferHolder.
     */
    @POST("offers/{id}/buy")
    Single<OfferHolder> buyOffer(@Path("id") int id);

    /**
     * Buy tickets of a ticket category
     *
     * @param id             ticket category id
     * @param count          quantity
     * @param clientInviteId client invite id, may be null
     */
    @FormUrlEncoded
    @POST("ticket_category/{id}/buy")
    Single<TicketRewardText> buyTicket(@Path("id") int id,
                                       @Field("count") int count,
                                       @Field("client_invite_id") Integer clientInviteId);

    /**
     * The three values are sent exactly as passed. Nothing here checks that the new password
     * matches its confirmation, so callers validate first if they need to.
     */
    @FormUrlEncoded
    @POST("clients/settings/update_password")
    Completable changePassword(@Field("client[current_password]") String currentPassword,
                               @Field("client[password]") String newPassword,
                               @Field("client[password_confirmation]") String confirmPassword);

    /**
     * No body is read, so the only outcome is the signal: completion on a 2xx status, or an error
     * from the RxJava adapter otherwise.
     */
    @FormUrlEncoded
    @POST("clients/user_name/availability")
    Completable checkUsernameAvailability(@Field("user_name") String userName);

    /**
     * The event and place versions differ only in path prefix, while declineInvite acts on one
     * invite by its own id.
     */
    @POST("events/{id}/decline_all_invites")
    Completable declineAllEventInvites(@Path("id") int eventId);

    @POST("places/{id}/decline_all_invites")
    Completable declineAllPlaceInvites(@Path("id") int placeId);

    @POST("client_invites/{id}/decline")
    Completable declineInvite(@Path("id") int inviteId);

    @DELETE("comments/{id}")
    Completable deleteComment(@Path("id") int id);

    @HTTP(method = "DELETE", path = "likes", hasBody = true)
    @FormUrlEncoded
    Completable dislike(@Field("like[resource_id]") int resourceId, @Field("like[resource_type]") String resourceType);

    /**
     * The resource type is a free argument, not fixed to places, so the type string decides what
     * kind of item the id refers to.
     */
    @FormUrlEncoded
    @POST("followers")
    Completable followPlace(@Field("follower[resource_id]") int resourceId, @Field("follower[resource_type]") String resourceType);

    /**
     * The offset is sent as a plain integer query value. Callers keep it across pages, starting
     * from whatever value they treat as the first page.
     */
    @GET("wallet/bonuses/{id}/transactions")
    Single<BonusDetailPage> getBonusDetails(@Path("id") int bonusId, @Query("offset") int offset);

    @GET("wallet/bonuses")
    Single<BonusList> getBonuses();

    /**
     * The type and id pair selects whose comments are listed. It is the same pair that
     * sendComment, like and sendReport send as form fields.
     */
    @GET("comments")
    Single<CommentPage> getComments(@Query("resource_type") String type, @Query("resource_id") int id, @Query("offset") int offset);

    /**
     * The Accept-Language header is set per call from locale, apart from keyboard_lang, so the
     * response language and the typed script can differ. A null header value makes Retrofit leave
     * the header out.
     */
    @GET("clients/country_autocomplete")
    Maybe<ResourceItemList> getCountries(@Header("Accept-Language") String locale, @Query("phrase") String countryPrefix,
                                         @Query("keyboard_lang") String keyboardLocale);

    @GET("discover")
    Single<DiscoverDataList> getDiscoverData();

    @GET("events/{id}/albums")
    Single<AlbumPage> getEventAlbums(@Path("id") int eventId, @Query("offset") int offset);

    @GET("events/{id}/bonuses")
    Single<BonusHolder> getEventBonuses(@Path("id") int id);

    /**
     * The prefix is a path segment and is percent-encoded. The boolean is rendered as true or
     * false, e.g. explore/events/cluster/u4pr?filters[open_now]=false.
     */
    @GET("explore/events/cluster/{prefix}")
    Single<EventList2> getEventCluster(@Path("prefix") String geohashPrefix, @Query("filters[open_now]") boolean onlyOpened);

    /**
     * The placeholder is eventId while the Java parameter is id. Retrofit matches on the
     * annotation string, so only the two eventId strings must agree.
     */
    @GET("events/{eventId}")
    Single<EventInfoItemList> getEventDetails(@Path("eventId") int id);

    @GET("events/{id}/followed")
    Single<FollowersPage> getEventFollowers(@Path("id") int eventId, @Query("offset") int offset);

    @GET("events/{id}/invites")
    Single<InvitePage2> getEventInviters(@Path("id") int eventId, @Query("offset") int offset);

    @GET("events/{id}/news")
    Single<NewsPage2> getEventNews(@Path("id") int eventId, @Query("offset") int offset);

    @GET("events/{id}/offers")
    Single<EventOffersPage> getEventOffers(@Path("id") int eventId, @Query("offset") int offset);

    @GET("events/{id}/your_friends")
    Single<InvitedPeoplePage> getEventPeopleToInvite(@Path("id") int eventId, @Query("offset") int offset);

    /**
     * The visible area is passed as its south-west and north-east corners: four doubles rendered
     * with Double.toString, plus the open-now flag.
     */
    @GET("explore/events/map")
    Single<EventsAndClustersPage> getEventsOnMap(@Query("sw_lat") double sw_lat, @Query("sw_lng") double sw_lng,
                                                 @Query("ne_lat") double ne_lat, @Query("ne_lng") double ne_lng,
                                                 @Query("filters[open_now]") boolean onlyOpened);

    @GET("explore/events")
    Single<FeedEventsPage> getExploreEvents(@Query("offset") int offset, @Query("filters[open_now]") boolean onlyOpened);

    @GET("explore/settings")
    Single<EventFilterRequest> getExploreFilter();

    @GET("explore/offers")
    Single<FeedOffersPage> getExploreOffers(@Query("offset") int offset, @Query("filters[open_now]") boolean onlyOpened);

    @GET("explore/clients")
    Single<FollowersPage2> getExplorePeople(@Query("offset") int offset);

    /**
     * Both lists expand into repeated bracketed keys and are left out when null. For example,
     * offset 20, prices [1, 2], categories [5], onlyOpened true and sortType s give
     * offset=20&filters[price_levels][]=1&filters[price_levels][]=2&filters[category_ids][]=5&filters[open_now]=true&order=s.
     * A null sortType drops order.
     */
    @GET("explore/places")
    Single<PlacesPage> getExplorePlaces(@Query("offset") int offset, @Query("filters[price_levels][]") List<Integer> prices,
                                        @Query("filters[category_ids][]") List<Integer> categoryIds, @Query("filters[open_now]") boolean onlyOpened,
                                        @Query("order") String sortType);

    /**
     * This takes any user's id, while getMyFollowingPlaces hits clients/followed_places without
     * one.
     */
    @GET("clients/{id}/followed_places")
    Single<PlaceList> getFollowingPlaces(@Path("id") int userId);

    @GET("events/{id}/followed_by_friends")
    Single<FollowersPage> getFriendEventFollowers(@Path("id") int eventId, @Query("offset") int offset);

    @GET("places/{id}/followed_by_friends")
    Single<FollowersPage> getFriendPlaceFollowers(@Path("id") int placeId, @Query("offset") int offset);

    /**
     * before and after are boxed so either can be null, and Retrofit leaves out a null query
     * value. A caller can therefore send one bound, both, or neither.
     */
    @GET("clients/notifications")
    Single<NotificationsPage> getFriendsNotifications(@Query("before") Long before, @Query("after") Long after);

    /**
     * Uses the same nullable before/after paging as getFriendsNotifications.
     */
    @GET("clients/invites")
    Single<InviteNotificationsPage> getInvitesNotifications(@Query("before") Long before, @Query("after") Long after);

    @GET("clients/activities")
    Single<ActivitiesPage> getMyActivities(@Query("before") Long before, @Query("after") Long after);

    @GET("clients/followed_places")
    Single<PlaceList> getMyFollowingPlaces();

    @GET("news/{id}")
    Single<NewsDetailsList> getNewsDetails(@Path("id") int newsId);

    /**
     * The path clients/settings returns a FriendsActivityResponse.
     * switchFriendActivityNotification PATCHes the same path.
     */
    @GET("clients/settings")
    Single<FriendsActivityResponse> getNotifications();

    @GET("clients/notifications/count")
    Single<IntPair> getNotificationsCount();

    @GET("offers/{id}")
    Single<OfferDetailResponse> getOfferDetails(@Path("id") int id);

    @GET("wallet/offers")
    Single<OfferListResponse> getOffers(@Query("offset") int offset);

    /**
     * The id is a boxed Integer but fills a path segment. Retrofit rejects a null path value with
     * an IllegalArgumentException, so callers must pass a non-null id.
     */
    @GET("photos/{id}")
    Single<PhotoDetails> getPhotoDetails(@Path("id") Integer photoId);

    @GET("places/{id}/albums")
    Single<AlbumListResponse> getPlaceAlbums(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/bonuses")
    Single<BonusHolder> getPlaceBonuses(@Path("id") int placeId);

    /**
     * Takes the same filter lists as getExplorePlaces but has no offset or order parameter.
     */
    @GET("explore/places/cluster/{prefix}")
    Single<PlaceCluster> getPlaceCluster(@Path("prefix") String geohashPrefix, @Query("filters[price_levels][]") List<Integer> prices,
                                         @Query("filters[category_ids][]") List<Integer> categoryIds, @Query("filters[open_now]") boolean onlyOpened);

    /**
     * The placeholder placeId differs from the parameter name id, as in getEventDetails.
     */
    @GET("places/{placeId}")
    Single<PlaceInfoList> getPlaceDetails(@Path("placeId") int id);

    @GET("places/{id}/events")
    Single<EventList> getPlaceEvents(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/followed")
    Single<FollowersPage> getPlaceFollowers(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/invites")
    Single<InviteList> getPlaceInviters(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/news")
    Single<NewsPage> getPlaceNews(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/offers")
    Single<OfferPage> getPlaceOffers(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/your_friends")
    Single<InvitePage> getPlacePeopleToInvite(@Path("id") int placeId, @Query("offset") int offset);

    @GET("places/{id}/reviews")
    Single<CommentListResponse> getPlaceReviews(@Path("id") int placeId, @Query("offset") int offset);

    /**
     * Combines the corner bounds of getEventsOnMap with the price and category lists of
     * getExplorePlaces, each list repeating its key once per element.
     */
    @GET("explore/places/map")
    Single<MapClustersResponse> getPlacesOnMap(@Query("sw_lat") double sw_lat, @Query("sw_lng") double sw_lng,
                                               @Query("ne_lat") double ne_lat, @Query("ne_lng") double ne_lng,
                                               @Query("filters[price_levels][]") List<Integer> prices,
                                               @Query("filters[category_ids][]") List<Integer> categoryIds,
                                               @Query("filters[open_now]") boolean onlyOpened);

    /**
     * There are two ways to reach a PublicProfileResponse: this one uses the numeric id, and the
     * next places the user name in the path.
     */
    @GET("clients/{userId}")
    Single<PublicProfileResponse> getPublicProfileWithUserId(@Path("userId") int userId);

    /**
     * The user name is percent-encoded as one path segment, so reserved characters in it do not
     * split the URL.
     */
    @GET("clients/user_name/{userName}")
    Single<PublicProfileResponse> getPublicProfileWithUserName(@Path("userName") String userName);

    /**
     * The parameter is named eventId but fills the wallet/ticket_category/{id} placeholder, so the
     * value passed is used exactly as that id.
     */
    @GET("wallet/ticket_category/{id}")
    Single<TicketListResponse> getQrsForTickets(@Path("id") int eventId);

    /**
     * Combines offset paging with a tag filter, where tag_ids[] repeats once per element as in
     * applyUserTags.
     */
    @GET("places/recommended")
    Single<PlaceListResponse> getRecommendedPlaces(@Query("offset") int offset,
                                                   @Query("tag_ids[]") ArrayList<Integer> tagIds);

    @GET("tags/recommended")
    Single<TagList> getRecommendedTags();

    /**
     * Each search takes the raw query text, which Retrofit percent-encodes, plus an offset, and
     * returns a Maybe rather than a Single.
     */
    @GET("explore/events/search")
    Maybe<EventSearchResponse> getSearchEvents(@Query("query") String query, @Query("offset") int offset);

    @GET("explore/offers/search")
    Maybe<FeedPageResult> getSearchOffers(@Query("query") String query, @Query("offset") int offset);

    @GET("explore/clients/search")
    Maybe<PeopleSearchResponse> getSearchPeople(@Query("query") String query, @Query("offset") int offset);

    @GET("explore/places/search")
    Maybe<PlacePageResult> getSearchPlaces(@Query("query") String query, @Query("offset") int offset);

    @GET("wallet/offers/search")
    Maybe<FeedPlacePageResult> getSearchWalletOffers(@Query("query") String query, @Query("offset") int offset);

    /**
     * The wallet searches use wallet/ paths and result types separate from the explore searches
     * above.
     */
    @GET("wallet/ticket_categories/search")
    Maybe<TicketListPage> getSearchWalletTickets(@Query("query") String query, @Query("offset") int offset);

    @GET("events/{id}/ticket_categories")
    Single<TicketList> getTicketsCategories(@Path("id") int eventId);

    /**
     * Profile activities are offered by id and, in the next method, by user name, mirroring the
     * two public profile lookups.
     */
    @GET("clients/{userId}/activities")
    Single<ActivityPage> getUserActivitiesWithUserId(@Path("userId") int userId, @Query("offset") int offset);

    @GET("clients/user_name/{userName}/activities")
    Single<ActivityPage> getUserActivitiesWithUserName(@Path("userName") String userName, @Query("offset") int offset);

    @GET("clients/{id}/followers")
    Single<FollowerList> getUserFollowers(@Path("id") int userId);

    @GET("clients/{id}/followings")
    Single<FollowerList> getUserFollowings(@Path("id") int userId);

    @GET("clients/tags")
    Single<TagList> getUserTags();

    /**
     * The typed prefix goes in q, and the type and id pair is the one getComments and sendComment
     * use, tying suggestions to that resource.
     */
    @GET("comments/autocomplete")
    Maybe<UserList> getUsersToMention(@Query("q") String prefix, @Query("resource_id") int resourceId,
                                      @Query("resource_type") String resourceType);

    @GET("wallet/ticket_categories")
    Single<TicketEventPage> getWalletTickets(@Query("offset") int offset);

    /**
     * The invitee id is the only form field, nested as client_invite[client_id], and the target
     * event is in the path.
     */
    @FormUrlEncoded
    @POST("events/{id}/invite")
    Single<InviteResponse> inviteToEvent(@Path("id") int eventId, @Field("client_invite[client_id]") int userId);

    @FormUrlEncoded
    @POST("places/{id}/invite")
    Single<InviteResponse> inviteToPlace(@Path("id") int placeId, @Field("client_invite[client_id]") int userId);

    /**
     * This is a plain form POST. Its inverse, dislike, sends the same two fields through a DELETE
     * with a body.
     */
    @FormUrlEncoded
    @POST("likes")
    Completable like(@Field("like[resource_id]") int resourceId, @Field("like[resource_type]") String resourceType);

    /**
     * All four credential fields are declared, and Retrofit leaves out any that are null. A caller
     * links one method by passing only its values, e.g. email and password with both token fields
     * null.
     */
    @FormUrlEncoded
    @POST("clients/auth/link")
    Single<ProfileResponse> linkAuthMethod(@Field("email") String email,
                                           @Field("password") String password,
                                           @Field("facebook_token") String facebookToken,
                                           @Field("wechat_code") String wechatCode);

    /**
     * The argument named offset is sent as the before query value, not as a count. A null value
     * leaves it out, and so does a null resourceType.
     */
    @GET("feed")
    Single<FeedPage> loadFeed(@Query("before") Long offset,
                              @Query("resource_type") String resourceType);

    @GET("albums/{id}/photos")
    Single<PhotoListResponse> loadPhotos(@Path("id") int albumId);

    @GET("clients/me")
    Single<ProfileResponse> loadProfile();

    /**
     * The two sign_in calls share one path and differ only in their credential fields. Both also
     * send client_id and client_secret and decode a TokenHolder.
     */
    @FormUrlEncoded
    @POST("clients/sign_in")
    Single<TokenHolder> loginViaComfirmationToken(@Field("confirmation_token") String confirmationToken,
                                                  @Field("client_id") String clientId,
                                                  @Field("client_secret") String clientSecret);

    @FormUrlEncoded
    @POST("clients/sign_in")
    Single<TokenHolder> loginViaEmail(@Field("email") String email,
                                      @Field("password") String password,
                                      @Field("client_id") String clientId,
                                      @Field("client_secret") String clientSecret);

    /**
     * Null fields are left out, so passing only a WeChat code, or only the Facebook email and
     * token, sends just those next to the client credentials.
     */
    @FormUrlEncoded
    @POST("clients/social_sign_in")
    Single<TokenHolder> loginViaSocialNetwork(@Field("wechat_code") String code,
                                              @Field("email") String facebookEmail,
                                              @Field("facebook_token") String facebookToken,
                                              @Field("client_id") String clientId,
                                              @Field("client_secret") String clientSecret);

    /**
     * Both lists become repeated bracketed form names. If both are null or empty, the form body
     * has no pairs.
     */
    @FormUrlEncoded
    @POST("clients/personalize")
    Completable personalizeUser(@Field("place_ids[]") ArrayList<Integer> placeIds,
                                @Field("tag_ids[]") ArrayList<Integer> tagIds);

    /**
     * Unlike changePassword, this takes a reset_password_token instead of the current password and
     * also sends client_id and client_secret.
     */
    @FormUrlEncoded
    @POST("clients/update_password")
    Completable recoverPassword(@Field("reset_password_token") String token,
                                @Field("password") String password,
                                @Field("password_confirmation") String confirmation,
                                @Field("client_id") String clientId,
                                @Field("client_secret") String clientSecret);

    /**
     * The push token travels here as a form field, but in unregisterPush it is a percent-encoded
     * path segment. Both calls must receive the same token string.
     */
    @FormUrlEncoded
    @POST("devices")
    Completable registerPush(@Field("device[token]") String pushToken,
                             @Field("device[environment]") String environment);

    @FormUrlEncoded
    @POST("clients/reset_password")
    Completable resetPassword(@Field("email") String email);

    /**
     * Returns the created comment as a CommentHolder, while sendReview and sendReport only
     * complete.
     */
    @FormUrlEncoded
    @POST("comments")
    Single<CommentHolder> sendComment(@Field("comment[resource_type]") String resourceType, @Field("comment[resource_id]") int resourceId,
                                      @Field("comment[text]") String text);

    @FormUrlEncoded
    @POST("abuses")
    Completable sendReport(@Field("abuse[text]") String text, @Field("abuse[resource_type]") String resourceType, @Field("abuse[resource_id]") int resourceId);

    /**
     * The rating is sent as a plain integer, and this method enforces no range on it.
     */
    @FormUrlEncoded
    @POST("places/{id}/reviews")
    Completable sendReview(@Path("id") int placeId, @Field("review[text]") String text,
                           @Field("review[rating]") int rating);

    @DELETE("clients/sign_out")
    Completable signOut();

    /**
     * Fields are nested under client, while client_id and client_secret stay top-level as in the
     * sign-in calls.
     */
    @FormUrlEncoded
    @POST("clients/sign_up")
    Single<TokenHolder> signUp(@Field("client[email]") String email, @Field("client[password]") String password,
                               @Field("client[full_name]") String fullName,
                               @Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret);

    @FormUrlEncoded
    @PATCH("clients/settings")
    Single<FriendNotificationHolder> switchFriendActivityNotification(@Field("notifications[push_setting]") boolean pushSetting);

    /**
     * The field is nested under follower, not notifications as in
     * switchFriendActivityNotification, and the path id selects which setting changes.
     */
    @FormUrlEncoded
    @PATCH("clients/settings/pushes/{id}")
    Single<NotificationDataHolder> switchNotification(@Path("id") int notificationId, @Field("follower[push_setting]") boolean pushSetting);

    @DELETE("clients/{id}/block")
    Completable unblockUser(@Path("id") int id);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "followers", hasBody = true)
    Completable unfollowPlace(@Field("follower[resource_id]") int resourceId, @Field("follower[resource_type]") String resourceType);

    /**
     * type names the auth method to remove. The response is a ProfileResponse, the same type
     * loadProfile returns.
     */
    @FormUrlEncoded
    @POST("clients/auth/unlink")
    Single<ProfileResponse> unlinkAuthMethod(@Field("type") String type);

    /**
     * The token is a path segment here, so any reserved characters in it are percent-encoded.
     */
    @DELETE("devices/{token}")
    Completable unregisterPush(@Path("token") String pushToken);

    /**
     * This is a multipart POST to the same clients/me path that loadProfile reads with GET. The
     * image part has no name in its annotation because a MultipartBody.Part carries its own name
     * and filename. Retrofit skips any null part, so passing null leaves that field or the image
     * out of the request.
     */
    @Multipart
    @POST("clients/me")
    Single<ProfileResponse> updateProfile(@Part MultipartBody.Part image,
                                          @Part("client[user_name]") RequestBody userName,
                                          @Part("client[full_name]") RequestBody fullName,
                                          @Part("client[phone]") RequestBody phone,
                                          @Part("client[gender]") RequestBody gender,
                                          @Part("client[info]") RequestBody info,
                                          @Part("client[birthday]") RequestBody birthDay,
                                          @Part("client[country]") RequestBody country);

    /**
     * Decodes a HighlightedText instead of only completing, unlike declineInvite, which shares the
     * client_invites/{id} path prefix.
     */
    @POST("client_invites/{id}/accept")
    Single<HighlightedText> acceptInvite(@Path("id") int id);

}
