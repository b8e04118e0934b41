/*
 * Turns ApiHelper calls into RxJava Singles and Completables, mostly by mapping each response
 * object to its list, detail model or a pair with pagination data. Photo saving is the one path
 * with local work: it looks for the image in the image pipeline's disk cache, downloads it with
 * the helper's HTTP client if it is not there, and writes it to a new file in the public Pictures
 * directory. Ticket loading attaches a generated QR bitmap to each ticket before the list is
 * returned.
 */
package com.symeren.android.data

import android.content.Context
import android.os.Environment
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.symeren.android.R
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.IntPair
import com.symeren.android.data.api.response.NewsDetailsList
import com.symeren.android.model.Post
import com.symeren.android.model.Review
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.offer.Offer
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.model.wallet.ticket.Ticket
import com.symeren.android.model.wallet.ticket.TicketInfo
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.qrcode.QrCodeGenerator
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.ArrayList
import okhttp3.Request

class MainRepository(context: Context) {

    private val appContext: Context = context
    /**
     * Resolved once, through the application reached from the context; every call below goes
     * through this helper.
     */
    private val apiHelper: ApiHelper =
            appContext.symerenApplication.apiHelper

    fun postComment(id: Int, text: String, parentId: Int): Completable =
            apiHelper.sendReview(id, text, parentId)

    fun postReport(text: String, type: String, id: Int): Completable =
            apiHelper.sendReport(text, type, id)

    fun getBonuses(): Single<List<WalletRecord>> = apiHelper.getBonuses().map { it.listOfBonuses }

    fun loadPhotos(id: Int): Single<ArrayList<OfferSummary>> =
            apiHelper.loadPhotos(id).map { it.listOfPhotos }

    /**
     * Unlike the feed, ticket and offer methods, this pair puts the pagination first and the
     * reviews second.
     */
    fun getPlaceReviews(commentableId: Int, page: Int): Single<Pair<OffsetPagination,
            ArrayList<Review>>> =
            apiHelper.getPlaceReviews(commentableId, page).map { it.offsetPagination to it.listOfReviews }

    /**
     * A response without a post yields an empty Post, because returning null from an
     * RxJava map ends the Single with an error.
     */
    fun getPhotoDetail(photoId: Int?): Single<Post> =
            apiHelper.getPhotoDetails(photoId).map { it.post ?: Post() }

    fun getFriendsNotifications(cursor: Long?, future: Long?):
            Single<Pair<List<ActivityNotification>, CursorPagination>> =
            apiHelper.getFriendsNotifications(cursor, future).map {
                it.notifications to it.cursorPagination
            }

    fun getFeed(cursor: Long?, type: String?):
            Single<Pair<ArrayList<FeedItem>, CursorPagination>> =
            apiHelper.loadFeed(cursor, type).map { it.items to it.cursorPagination }

    // Copies the photo from the image pipeline's disk cache, or downloads it, into the public Pictures directory.
    private fun savePhoto(url: String?): File {
        val imageRequest = ImageRequest.fromUri(url)
        // The key is built the way the image pipeline builds it for this URI, so an image the
        // pipeline has already stored on disk is found here.
        val cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this)
        val pipelineFactory = ImagePipelineFactory.getInstance()
        // Null when the image is not in the disk cache, which sends control to the download
        // branch.
        val binaryResource = pipelineFactory.mainFileCache.getResource(cacheKey) as FileBinaryResource?
        val originalFile = binaryResource?.file
        val targetFile = createImageFile()
        if (originalFile != null) {
            // Overwrite must be true because createImageFile has already created the empty target,
            // and copyTo fails on an existing file otherwise.
            originalFile.copyTo(targetFile, true)
        } else {
            val request = Request.Builder().url(url).build()
            // The call blocks the current thread; getCachedPhotoFile wraps savePhoto in
            // Single.fromCallable so it runs only on subscription, and use closes the response on
            // every path.
            apiHelper.getHttpClient().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                // A failed status, a null body and a null source all throw the same localized
                // IllegalStateException, which the Single delivers as its error.
                val responseBody = response.body() ?: throw IllegalStateException(
                        appContext.getString(R.string.text_couldnt_save_photo))
                val source = responseBody.source() ?: throw IllegalStateException(
                        appContext.getString(R.string.text_couldnt_save_photo))
                val bytes = source.readByteArray()
                targetFile.writeBytes(bytes)
            } else {
                throw IllegalStateException(appContext.getString(R.string.text_couldnt_save_photo))
            }
            }
        }
        return targetFile
    }

    private fun createImageFile(): File {
        val imageFileName = "img_" + System.currentTimeMillis()
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) storageDir.mkdirs()
        // createTempFile puts generated characters between prefix and suffix, so two saves in the
        // same millisecond still get distinct files, named img_, then the milliseconds, then those
        // characters, then .jpg.
        return createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * fileName is passed to savePhoto as the image URL, and the Single emits the absolute path of
     * the new file.
     */
    fun getCachedPhotoFile(fileName: String?): Single<String> =
            Single.fromCallable { savePhoto(fileName) }.map { it.absolutePath }

    fun getProfile(): Single<IntPair> = apiHelper.getNotificationsCount()

    fun getWalletTickets(currentPage: Int): Single<Pair<ArrayList<TicketInfo>, OffsetPagination>> =
            apiHelper.getWalletTickets(currentPage).map {
                it.listOfTicketEvents to it.offsetPagination
            }

    fun getBonusDetails(bonusId: Int, currentPage: Int): Single<Pair<List<Any>, OffsetPagination>> =
            apiHelper.getBonusDetails(bonusId, currentPage).map {
                it.listOfBonusDetails to it.offsetPagination
            }

    fun getTicketQrCodes(code: Int): Single<List<Ticket>> {
        // Width and height of the generated QR image
        val qrSize = 312
        return apiHelper.getQrsForTickets(code)
                .map { it.listOfTickets }
                .toObservable()
                .switchMap { Observable.fromIterable(it) }
                .map {
                    // Each ticket is changed in place and passed on, and toList gathers them back
                    // in order into one Single.
                    it.bitmap = QrCodeGenerator.toBitmap(it.hash, qrSize, qrSize)
                    it
                }
                .toList()
    }

    fun getOffers(offset: Int): Single<Pair<List<BalanceEntry>, OffsetPagination>> =
            apiHelper.getOffers(offset).map {
                it.listOfOffers to it.offsetPagination
            }

    fun getOfferDetail(id: Int): Single<Offer> =
            apiHelper.getOfferDetails(id).map { it.offerDetails }

    fun getNewsDetails(postId: Int): Single<List<Any>> =
            apiHelper.getNewsDetails(postId).map(NewsDetailsList::listOfNewsDetails)
}
