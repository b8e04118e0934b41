package com.symeren.android.model.feed

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.place.Place
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes

/**
 * Holds two like flags: isLiked is read by getRequestType, while localIsLiked drives the icon and
 * toggleLikeLabel. The interface members map onto fields as follows. getLikeCount and setLikeCount
 * use commentsCount. getCommentCount and setCommentCount use likesCount. setLiked writes
 * localIsLiked and setFollowed writes isLiked. isPending reads isActive, getRating returns id and
 * getAmount returns createdAt.
 */
data class Offer(
    private var id: Int = 0,
    private var name: String = "",
    private var feedType: ResourceType = ResourceType.OFFER,
    private var description: String = "",
    private var type: String = "",
    private var schedule: String = "",
    private var isActive: Boolean = false,
    private var coverUrl: String = "",
    private var createdAt: Long = 0L,
    private var shareUrl: String = "",
    private var deal: String = "",
    private var likesCount: Int = 0,
    private var place: Place? = null,
    private var isLiked: Boolean = false,
    private var localIsLiked: Boolean = false,
    private var amount: Int = 0,
    private var price: Int = 0,
    private var commentsCount: Int = 0,
    private var listOfTags: List<String> = ArrayList(),
    private var hash: String = ""
) : EventMarker, FeedCounters, NoticeMarker, BalanceEntry {

    fun getRawId(): Int = id

    fun getName(): String = name

    fun getFeedType(): ResourceType = feedType

    fun getDescription(): String = description

    fun getType(): String = type

    fun getSchedule(): String = schedule

    fun isOpen(): Boolean = isActive

    override fun isPending(): Boolean = isActive

    fun getCoverUrl(): String = coverUrl

    fun getShareUrl(): String = shareUrl

    fun getDeal(): String = deal

    fun getLikesTotal(): Int = likesCount

    fun getPlace(): Place? = place

    fun isLiked(): Boolean = isLiked

    fun isLocalLiked(): Boolean = localIsLiked

    override fun getLikeCount(): Int = commentsCount

    fun getPrice(): Int = price

    fun getCommentsTotal(): Int = commentsCount

    fun getListOfTags(): List<String> = listOfTags

    fun getHash(): String = hash

    fun setId(id: Int) {
        this.id = id
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setFeedType(feedType: ResourceType) {
        this.feedType = feedType
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setType(type: String) {
        this.type = type
    }

    fun setSchedule(schedule: String) {
        this.schedule = schedule
    }

    fun setActive(active: Boolean) {
        isActive = active
    }

    fun setCoverUrl(coverUrl: String) {
        this.coverUrl = coverUrl
    }

    fun setCreatedAt(createdAt: Long) {
        this.createdAt = createdAt
    }

    fun setShareUrl(shareUrl: String) {
        this.shareUrl = shareUrl
    }

    fun setDeal(deal: String) {
        this.deal = deal
    }

    fun setLikesCountRaw(likesCount: Int) {
        this.likesCount = likesCount
    }

    fun setPlace(place: Place?) {
        this.place = place
    }

    fun setLikedState(liked: Boolean) {
        isLiked = liked
    }

    fun setLocalLikedState(localLiked: Boolean) {
        this.localIsLiked = localLiked
    }

    /**
     * Changes only the local flag; getRequestType keeps reading isLiked until setFollowed or
     * setLikedState runs.
     */
    override fun setLiked(liked: Boolean) {
        localIsLiked = liked
    }

    override fun setFollowed(followed: Boolean) {
        isLiked = followed
    }

    override fun setCommentCount(count: Int) {
        likesCount = count
    }

    override fun setLikeCount(count: Int) {
        commentsCount = count
    }

    override fun getCommentCount(): Int = likesCount

    override fun getRating(): Int = id

    override fun getAmount(): Long = createdAt

    fun setAmount(amount: Int) {
        this.amount = amount
    }

    fun setPrice(price: Int) {
        this.price = price
    }

    fun setCommentsCountRaw(commentsCount: Int) {
        this.commentsCount = commentsCount
    }

    fun setListOfTags(listOfTags: List<String>) {
        this.listOfTags = listOfTags
    }

    fun setHash(hash: String) {
        this.hash = hash
    }

    fun getLikeIconRes(): Int =
        if (localIsLiked) R.drawable.ic_liked else R.drawable.ic_not_liked

    /**
     * The closed check comes first, so a closed offer shows the closed label even when it has a
     * hash. An open offer with an empty hash gets the get-offer label; any other hash gets the QR
     * label.
     */
    fun getActionLabel(context: Context): String = when {
        !isOpen() -> context.getString(R.string.text_closed)
        hash.isEmpty() -> context.getString(R.string.text_get_offer)
        else -> context.getString(R.string.text_show_qr)
    }

    /**
     * Reads isLiked rather than localIsLiked, so a liked offer yields DISLIKE.
     */
    fun getRequestType(): RequestType =
        if (isLiked) RequestType.DISLIKE else RequestType.LIKE

    /**
     * Moves the count by the current localIsLiked but does not flip it, so the flag must change
     * after this call or the count moves the wrong way. Example: 5 likes with localIsLiked true
     * gives 4; 0 with localIsLiked true gives -1.
     */
    fun toggleLikeLabel(context: Context): String {
        likesCount = if (localIsLiked) likesCount - 1 else likesCount + 1
        return formatLikesCount(context)
    }

    fun formatLikesCount(context: Context): String =
        formatLikes(likesCount, context)

    fun formatCommentsCount(context: Context): String =
        formatCountOrEmpty(commentsCount, context)
}
