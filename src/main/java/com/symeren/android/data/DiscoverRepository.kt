/*
 * Fetches discover data from the API helper, subscribing on the IO scheduler and delivering the
 * result on the Android main thread.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.util.symerenApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DiscoverRepository(context: Context) {

    private val apiHelper = context.symerenApplication.apiHelper
    private val localStorage = context.symerenApplication.spManager

    fun getDiscoverData() = apiHelper.getDiscoverData().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

}
