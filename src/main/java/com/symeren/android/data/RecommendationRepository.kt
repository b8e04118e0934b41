/*
 * Exposes tag and place recommendation calls from ApiHelper, plus one write to PreferencesManager,
 * both taken from the application object. Each network method returns the helper's Single or
 * Completable, with list responses unwrapped by map.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.prefs.PreferencesManager
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.model.base2.Tag
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Single
import java.util.ArrayList

class RecommendationRepository(context: Context) {

    private val apiHelper: ApiHelper =
            context.symerenApplication.apiHelper
    private val localStore: PreferencesManager =
            context.symerenApplication.spManager

    fun followUser(userName: String): Completable =
            apiHelper.checkUsernameAvailability(userName)

    fun saveTags(tagsIds: ArrayList<Int>): Completable =
            apiHelper.applyUserTags(tagsIds)

    /**
     * Unlike the other methods, this one uses PreferencesManager rather than ApiHelper, and it
     * returns whatever markPersonalized returns.
     */
    fun clearCache() = localStore.markPersonalized()

    fun getRecommendedTags(): Single<ArrayList<Tag>> = apiHelper.getRecommendedTags().map { it.tags }

    fun getUserTags(): Single<ArrayList<Tag>> = apiHelper.getUserTags().map { it.tags }

    fun saveTagsForPlaces(listOfPlaces: ArrayList<Int>,
                          selectedTagsIds: ArrayList<Int>): Completable =
            apiHelper.personalizeUser(listOfPlaces, selectedTagsIds)

    /**
     * The emitted pair puts the places first and the offset pagination second.
     */
    fun getRecommendedPlaces(currentPage: Int, selectedTagsIds: ArrayList<Int>):
            Single<Pair<ArrayList<Business>, OffsetPagination>> =
            apiHelper.getRecommendedPlaces(currentPage, selectedTagsIds).map {
                it.listOfPlaces to it.offsetPagination
            }
}
