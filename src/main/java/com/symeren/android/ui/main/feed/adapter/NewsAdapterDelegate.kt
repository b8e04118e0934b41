/*
 * Renders news entries of a feed list inside a RecyclerView through an adapter delegate.
 * isForViewType claims positions holding News items, onCreateViewHolder inflates the news row, and
 * onBindViewHolder hands the holder the list and the position. The inner holder looks up its views
 * once, and bind fills author, meta, content and count fields from the item. bind also sets click
 * listeners that forward the item id to the FeedAdapterActionListener. A like click updates the
 * row first and then sends a CachedResourceRequest through the ActionInteractor.RequestListener.
 */
package com.symeren.android.ui.main.feed.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedNews as News
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The context, the callbacks and both date formats are shared by every holder this delegate
 * creates, so they are passed in once here and not per bind.
 */
class NewsAdapterDelegate(

        val context: Context,
        val newsDelegateCallback: FeedAdapterActionListener,
        val interactorRequestListener: ActionInteractor.RequestListener,
        val dateFormat: SimpleDateFormat,
        val timeFormat: SimpleDateFormat

) : AdapterDelegate<ArrayList<FeedItem>> {

    override fun onCreateViewHolder(parent: ViewGroup) =
            NewsViewHolder(parent.inflate(R.layout.list_item_news))

    /**
     * The cast relies on the adapter routing only positions accepted by isForViewType here;
     * payloads are ignored, so every bind redraws the whole row.
     */
    override fun onBindViewHolder(list: ArrayList<FeedItem>, i: Int, holder: RecyclerView.ViewHolder, payloads: List<Any?>) {
        (holder as NewsViewHolder).bind(list, i)
    }

    override fun isForViewType(list: ArrayList<FeedItem>, i: Int): Boolean = list[i] is News

    /**
     * Each view is looked up once per inflated row, so bind, which runs on every reuse, only
     * assigns values and listeners.
     */
    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvPlaceName: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_place_name)
        private val tvNewsName: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_news_name)
        private val ivLogo: SimpleDraweeView = itemView.findViewById(R.id.item_feed_news_iv_logo)
        private val tvCreatedAt: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_created_time)
        private val ivCover: SimpleDraweeView = itemView.findViewById(R.id.item_feed_news_iv_cover)
        private val tvDescription: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_description)
        private val llLike: LinearLayout = itemView.findViewById(R.id.item_feed_news_ll_like)
        private val tvType: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_event_type)
        private val ivPlay: ImageView = itemView.findViewById(R.id.item_feed_news_iv_play)
        private val rlPlace: ConstraintLayout = itemView.findViewById(R.id.item_feed_news_rl_place)
        private val tvLikes: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_like_value)
        private val ivMore: ImageView = itemView.findViewById(R.id.item_feed_news_iv_more)
        private val flComments: FrameLayout = itemView.findViewById(R.id.item_feed_news_fl_comment)
        private val tvComments: TypefaceTextView = itemView.findViewById(R.id.item_feed_news_tv_comment_value)

        /**
         * The text gets a space and the read-more label, and only that label is coloured purple.
         * For example, "Hello" becomes "Hello " followed by the label. With
         * SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the label does not take on the
         * colour.
         */
        private fun buildDescription(text: String) =
                SpannableStringBuilder(text)
                        .append(" ")
                        .append(context.getString(R.string.text_read_more),
                                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

        private fun sendLikeRequest(item: News) {
            // The request carries the item's dislike and like flags as they stand when this is
            // called, plus the current time in milliseconds and the item's request type.
            interactorRequestListener.onRequest(
                    CachedResourceRequest(
                            item.itemId,
                            item.isDisliked,
                            item.isLiked,
                            System.currentTimeMillis(),
                            item.requestType,
                            ResourceType.NEWS
                    )
            )
        }

        fun bind(list: ArrayList<FeedItem>, i: Int) {

            // The cast throws if the position does not hold a News item.
            val item = list[i] as News

            /**
             * Business
             */
            tvPlaceName.text = item.author?.name
            // The logo URI is null when the author or its logoUrl is null; otherwise the URL is
            // prefixed with a fixed base string.
            ivLogo.setImageURI(item.author?.logoUrl?.let { "https://cdn.example/" + it })

            /**
             * Meta
             */
            tvCreatedAt.text = item.formatDateTime(context, dateFormat, timeFormat)
            // The !! throws if the item has no resourceType.
            tvType.text = context.getString(item.resourceType!!.labelResId)

            /**
             * Content
             */
            tvNewsName.text = item.name
            ivCover.loadImage("https://cdn.example/" + item.previewUrl)
            tvDescription.text = buildDescription(item.description)

            // Other content types leave the play button's visibility and listener as the previous
            // binding of this holder left them.
            when (item.contentType) {
                ContentType.PHOTO -> {
                    ivPlay.visibility = View.GONE
                    // The listener is cleared because a recycled holder may still carry the
                    // listener from a video item.
                    ivPlay.setOnClickListener(null)
                }
                ContentType.VIDEO -> {
                    ivPlay.visibility = View.VISIBLE
                    ivPlay.onClick { newsDelegateCallback.onContentClick(item) }
                }
                else -> {
                }
            }

            /**
             * Actions
             */
            tvLikes.text = item.formatLikeCount(context)
            tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.likeIconRes, 0, 0, 0)

            val views = item.formatViewCount(context)
            // An empty view-count text gets no gap between the drawable and the text. Any other
            // value gets the padding set in the dimension resource.
            tvComments.compoundDrawablePadding = if (views.isEmpty()) 0 else {
                context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            }
            tvComments.text = views

            flComments.onClick {
                newsDelegateCallback.onResourceClick(item.itemId,ResourceType.NEWS)
            }
            /**
             * Listeners
             */
            itemView.onClick {
                newsDelegateCallback.onItemClick(item.itemId)
            }
            rlPlace.onClick {
                // When the author or its businessKey is null, 0 is passed.
                newsDelegateCallback.onItemLongClick((item.author?.businessKey) ?: 0)
            }
            llLike.onClick {
                // The text, the flag and the icon are updated in this order, and the request is
                // sent last, so it carries the flags as changed here.
                tvLikes.text = item.toggleLike(context)
                item.likedFlag = !item.isLiked
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.likeIconRes, 0, 0, 0)
                sendLikeRequest(item)
            }
            ivMore.onClick {
                // The resource type is sent as the lowercase enum name together with the item's
                // share URL.
                newsDelegateCallback.onItemAction(item.itemId, ResourceType.NEWS.name.toLowerCase(), item.shareUrl)
            }
        }
    }
}
