/*
 * Lists the application's analytics events, grouped by area: authorization, personalization,
 * place, event, offer, wallet, explore and navigation. Each constant binds one Android string
 * resource id at construction. The id is kept in a final field and returned by getTextResId, so
 * the event's label text lives in resources rather than in the constant name.
 */
package com.symeren.android.analytics;

import com.symeren.android.R;

/**
 * Application events
 */

public enum  EventType {
	//Authorization
	AUTHORIZATION_FB_SUCCESS(R.string.text_event_sign_up_fb_success),
	AUTHORIZATION_FB_CLICK(R.string.text_event_sign_up_fb_click),
	AUTHORIZATION_WECHAT_SUCCESS(R.string.text_event_sign_up_wechat_success),
	AUTHORIZATION_WECHAT_CLICK(R.string.text_event_sign_up_wechat_click),
	SIGN_UP_EMAIL_SUCCESS(R.string.text_event_sign_up_email_success),
	SIGN_UP_EMAIL_CLICK(R.string.text_event_sign_up_email_click),
	SIGN_IN_EMAIL_SUCCESS(R.string.text_event_sign_in_email_success),
	SIGN_IN_EMAIL_CLICK(R.string.text_event_sign_in_email_click),

	// Personalization
	PERSONALIZATION_TAGS(R.string.text_event_personalization_tags),
	PERSONALIZATION_USERNAME(R.string.text_event_personalization_username),
	PERSONALIZATION_PLACES(R.string.text_event_personalization_places),
	PERSONALIZATION_FINISH(R.string.text_event_personalization_finish),

	// Place details
	PLACE_VIEW(R.string.text_event_place_view),
	PLACE_RATINGS(R.string.text_event_place_ratings),
	PLACE_FOLLOW(R.string.text_event_place_follow),
	PLACE_UNFOLLOW(R.string.text_event_place_unfollow),
	PLACE_PHONE_CALL(R.string.text_event_place_phone_call),
	PLACE_MAP_CLICK(R.string.text_event_place_map_click),
	PLACE_RECOMMEND(R.string.text_event_place_recommend),
	PLACE_ACCEPT_RECOMMENDATION(R.string.text_event_place_accept_recommendation),
	PLACE_DECLINE_RECOMMENDATION(R.string.text_event_place_decline_recommendation),

	// Event details
	EVENT_VIEW(R.string.text_event_event_view),
	EVENT_RELATED_PLACE_CLICK(R.string.text_event_event_related_place_click),
	EVENT_FOLLOW(R.string.text_event_event_follow),
	EVENT_UNFOLLOW(R.string.text_event_event_unfollow),
	EVENT_GET_TICKETS_CLICK(R.string.text_event_event_get_tickets_click),
	EVENT_TICKET_PURCHASE_SUCCESS(R.string.text_event_event_ticket_purchase_success),
	EVENT_INVITE(R.string.text_event_event_invite),
	EVENT_INVITATION_DECLINE(R.string.text_event_event_invitation_decline),

	// Offer details
	OFFER_VIEW(R.string.text_event_offer_view),
	/**
	 * Constant and resource names differ here (offer_add_to_wallet versus add_offer_to_wallet), so
	 * a text search on one will not find the other.
	 */
	OFFER_ADD_TO_WALLET(R.string.text_event_offer_add_offer_to_wallet),

	// Wallet
	WALLET_POINTS_VIEW_SESSION(R.string.text_event_wallet_points_view_session),
	WALLET_OFFERS_VIEW_SESSION(R.string.text_event_wallet_offers_view_session),
	WALLET_TICKETS_VIEW_SESSION(R.string.text_event_wallet_tickets_view_session),

	// Explore
	EXPLORE_PLACES_VIEW_SESSION(R.string.text_event_explore_places_session),
	EXPLORE_EVENTS_VIEW_SESSION(R.string.text_event_explore_events_session),
	EXPLORE_OFFERS_VIEW_SESSION(R.string.text_event_explore_offers_session),
	EXPLORE_PEOPLE_VIEW_SESSION(R.string.text_event_explore_people_session),
	EXPLORE_MAP_VIEW_SESSION(R.string.text_event_explore_map_session),

	// Navigation
	NAVIGATION_FEED_SESSION(R.string.text_event_navigation_feed_session),
	NAVIGATION_EXPLORE_SESSION(R.string.text_event_navigation_explore_session),
	NAVIGATION_WALLET_SESSION(R.string.text_event_navigation_wallet_session),
	/**
	 * The comma before the semicolon is legal Java and lets new constants be appended without
	 * editing this line.
	 */
	NAVIGATION_PROFILE_SESSION(R.string.text_event_navigation_profile_session),;

	/**
	 * Holds an R.string id, not text; it has to be resolved through Android resources, for example
	 * Resources.getString, before it reads as a label.
	 */
	private final int textResId;

	/**
	 * Enum constructors are implicitly private, so only the constants above can supply an id.
	 */
	EventType(int textResId) {
		this.textResId = textResId;
	}

	/**
	 * Returns the id unchanged. Every constant here uses its own resource, and two constants
	 * sharing one id would give two events the same text.
	 */
	public final int getTextResId() {
		return textResId;
	}
}
