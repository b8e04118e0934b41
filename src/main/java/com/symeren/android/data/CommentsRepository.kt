/*
 * Fetches, posts and deletes comments on a resource identified by a type and an id through the
 * shared API helper, reducing each response to the part callers use; it also copies message text
 * to the system clipboard.
 */
package com.symeren.android.data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.symeren.android.R
import com.symeren.android.util.symerenApplication

class CommentRepository(private val context: Context) {

    private val apiHelper = context.symerenApplication.apiHelper

    fun getComments(resourceType: String, resourceId: Int, offset: Int) =
        apiHelper.getComments(resourceType, resourceId, offset).map {
            // Returns the page of comments together with the response's offset pagination data, so
            // the caller gets both from one emission.
            Pair(it.listOfComments, it.offsetPagination)
        }

    fun sendComment(resourceType: String, resourceId: Int, text: String) =
        apiHelper.sendComment(resourceType, resourceId, text).map {
            it.comment
        }

    fun deleteComment(commentId: Int) = apiHelper.deleteComment(commentId)

    fun getUsersToMention(query: String, resourceId: Int, resourceType: String) =
        apiHelper.getUsersToMention(query, resourceId, resourceType)
            .map { it.listOfUsers }

    fun copyToClipboard(message: String) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label comes from a string resource; only the message argument becomes the
        // copied plain text.
        val clip = ClipData.newPlainText(context.getString(R.string.text_message), message)
        clipboardManager.setPrimaryClip(clip)
    }
}
