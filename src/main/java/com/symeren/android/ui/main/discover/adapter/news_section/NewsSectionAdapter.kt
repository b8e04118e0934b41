/*
 * Shows news items in a discover section. newsList holds the rows. replaceNews swaps the whole
 * list and redraws it, and updateNews copies fields from a changed item onto the stored item with
 * the same itemId and redraws that row. Each NewsViewHolder fills its row from a FeedNews and
 * sends taps to the FeedAdapterActionListener. Like state goes to the RequestListener as a
 * CachedResourceRequest. The date and time formats given to the adapter are passed on to every
 * holder.
 */
package com.symeren.android.ui.main.discover.adapter.news_section

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_discover_news.view.*
import java.text.SimpleDateFormat
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class NewsSectionAdapter(private val newsDelegateCallback: FeedAdapterActionListener,
                         private val interactorRequestListener: RequestListener,
                         private val dateFormat: SimpleDateFormat,
                         private val timeFormat: SimpleDateFormat) : RecyclerView.Adapter<NewsSectionAdapter.NewsViewHolder>() {

    /**
     * Although typed as ModelMarker, every element is cast to FeedNews in bindNews and
     * findNewsById, so any other type throws ClassCastException.
     */
    private val newsList: MutableList<ModelMarker> = mutableListOf()


    override fun getItemCount() = newsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createNewsViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) = bindNews(holder, position)

    /**
     * The holder gets the stored instance itself, so the like toggle in bind changes the object
     * held in newsList.
     */
    fun bindNews(holder: NewsViewHolder, position: Int) = holder.bind(newsList[position] as FeedNews)

    /**
     * Clearing first means the list then holds only data. With no diff, every row is redrawn.
     */
    fun replaceNews(data: List<ModelMarker>) {
        newsList.clear()
        newsList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    fun createNewsViewHolder(parent: ViewGroup, viewType: Int) = NewsViewHolder(parent.inflate(R.layout.list_item_discover_news), newsDelegateCallback, interactorRequestListener, dateFormat, timeFormat)

    //TODO: May be null
    fun findNewsById(itemId: Int): FeedNews? {
        // Returns the first item with a matching itemId, or null when none matches; later
        // duplicates are never found.
        return newsList.find { (it as FeedNews).itemId == itemId } as? FeedNews
    }

    /**
     * Does nothing when no stored item has the changed item's id.
     */
    fun updateNews(changedNews: FeedNews) {
        findNewsById(changedNews.itemId)?.let {
            val position = newsList.indexOf(it)
            // The fields are written onto the stored object in place; newsList keeps the same
            // instance.
            with(it) {
                name = changedNews.name
                likeCount = changedNews.likeCountValue
                dislikedFlag = changedNews.isDisliked
                likedFlag = it.isDisliked
                viewCountRaw = changedNews.viewCountRaw
            }
            // Only the changed row is rebound, at the index found above.
            notifyItemChanged(position)
        }
    }

    class NewsViewHolder(itemView: View,
                         private val newsDelegateCallback: FeedAdapterActionListener,
                         private val interactorRequestListener: RequestListener,
                         private val dateFormat: SimpleDateFormat,
                         private val timeFormat: SimpleDateFormat) : RecyclerView.ViewHolder(itemView) {

        /**
         * The label is coloured from just after the added space to the end. Example: s = "Hi"
         * gives "Hi " (length 3), so the span runs from 3 to the end of the appended read-more
         * text.
         */
        private fun appendReadMore(s: String): SpannableStringBuilder {
            val ssbuilder = SpannableStringBuilder(s).append(" ")
            val readMoreColor = ContextCompat.getColor(itemView.context, R.color.color_pink)
            val readMorePosition = ssbuilder.length
            ssbuilder.append(itemView.context.getString(R.string.text_read_more))
            ssbuilder.setSpan(ForegroundColorSpan(readMoreColor), readMorePosition, ssbuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return ssbuilder
        }

        /**
         * Logo, place name and created time share one listener; passing null clears all three.
         */
        private fun setClickListeners(function: ((View) -> Unit)?) {
            itemView.item_discover_news_iv_logo.setOnClickListener(function)
            itemView.item_discover_news_tv_place_name.setOnClickListener(function)
            itemView.item_discover_news_tv_created_time.setOnClickListener(function)
        }

        /**
         * The request carries the item id, both like flags, the current time in milliseconds, the
         * item's requestType and NEWS.
         */
        private fun sendInteraction(news: FeedNews) {
            interactorRequestListener.onRequest(CachedResourceRequest(news.itemId, news.isDisliked,
                    news.isLiked, System.currentTimeMillis(),
                    news.requestType, ResourceType.NEWS))
        }

        fun bind(news: FeedNews) {
            with(itemView) {
                item_discover_news_tv_place_name.text = news.author?.name
                // When author or logoUrl is null the argument is null rather than a prefixed path.
                item_discover_news_iv_logo.setImageURI(news.author?.logoUrl?.let { "https://media.example/" + it })

                item_discover_news_tv_created_time.text = news.formatDateTime(context, dateFormat, timeFormat)
                item_discover_news_tv_news_name.text = news.name
                // Unlike the logo, the preview path is prefixed without a null check.
                item_discover_news_iv_cover.loadImage("https://media.example/" + news.previewUrl)
                item_discover_news_tv_description.text = appendReadMore(news.description)
                // For content types other than VIDEO and PHOTO, the play icon keeps the visibility
                // and listener left by an earlier bind of this holder.
                when (news.contentType) {
                    ContentType.VIDEO -> {
                        item_discover_news_iv_play.visibility = View.VISIBLE
                        item_discover_news_iv_play.onClick { newsDelegateCallback.onContentClick(news) }
                    }
                    ContentType.PHOTO -> {
                        item_discover_news_iv_play.visibility = View.GONE
                        // Clearing the listener stops a holder recycled from a video row from
                        // still opening content.
                        item_discover_news_iv_play.setOnClickListener(null)
                    }
                    else -> {
                    }
                }

                // The like label and icon are set on every bind, since holders are recycled. When
                // the flags differ, the current flags are also sent as a request.
                if (news.isDisliked != news.isLiked) sendInteraction(news)
                item_discover_tv_like_value.text = news.formatLikeCount(context)
                item_discover_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(news.likeIconRes, 0, 0, 0)
                val viewCountText = news.formatViewCount(context)
                // With empty view-count text the drawable padding is 0. Otherwise it is the
                // item_feed_tv_like_value_drawable_padding dimension.
                val viewPadding = if (viewCountText.isEmpty()) 0 else context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
                item_discover_event_tv_comment_value.compoundDrawablePadding = viewPadding
                item_discover_event_tv_comment_value.text = viewCountText

                item_discover_event_tv_comment_value.onClick { newsDelegateCallback.onResourceClick(news.itemId, ResourceType.NEWS) }
                itemView.onClick { newsDelegateCallback.onItemClick(news.itemId) }
                // If the author or its businessKey is null, 0 is passed.
                setClickListeners { newsDelegateCallback.onItemLongClick(news.author?.businessKey ?: 0) }
                // The flag is flipped before the icon is read and the request is sent, so both use
                // the new state. The label text comes from toggleLike.
                item_discover_tv_like_value.onClick {
                    item_discover_tv_like_value.text = news.toggleLike(context)
                    news.likedFlag = !news.isLiked
                    item_discover_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(news.likeIconRes, 0, 0, 0)
                    sendInteraction(news)
                }
                // The action type is the enum name in lower case, "news".
                item_discover_news_iv_more.onClick { newsDelegateCallback.onItemAction(news.itemId, ResourceType.NEWS.name.toLowerCase(), news.shareUrl) }
            }
        }
    }
}
