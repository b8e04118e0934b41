/*
 * Turns search-field text into country queries and pushes grouped results to the view. Each text
 * emission is debounced and turned into a query string. switchMap maps each query to a repository
 * request for the current keyboard locale. The results are sorted and interleaved with letter
 * headers by groupWithHeaders before they reach showCountries. Every subscription sits in one
 * CompositeDisposable, which dispose empties.
 */
package com.symeren.android.ui.main.profile.select_country

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.country.LabelProvider
import com.symeren.android.model.country.CountryHeader
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

class SelectCountryPresenter(val repository: ProfileRepository, val view: SelectCountryContract.SelectCountryView) : SelectCountryContract.SelectCountryPresenter {
    private val disposables = CompositeDisposable()

    // Sorts by label and puts a header in front of every run of items sharing the same first letter
    private fun groupWithHeaders(list: ArrayList<LabelProvider>): ArrayList<LabelProvider> {
        // Sorts the caller's list in place. A null label compares lowest, so such items come
        // first.
        list.sortBy { it.label }
        val items = ArrayList<LabelProvider>()
        items.addAll(list)
        var lastChar = ' '
        list.forEach { labelProvider: LabelProvider ->
            val firstChar: Char? = labelProvider.label?.firstOrNull()
            if (firstChar == null || firstChar != lastChar) {
                // The header goes at the item's current index in items, which earlier inserts have
                // already shifted. Example: Chad, Austria, Canada sorts to Austria, Canada, Chad.
                // A is inserted at 0, then C is inserted before Canada at index 2, giving A,
                // Austria, C, Canada, Chad; Chad adds nothing.
                items.add(items.indexOf(labelProvider), CountryHeader(firstChar.toString()))
                lastChar = firstChar ?: ' '
            }
        }
        return items
    }

    override fun dispose() = disposables.clear()

    override fun bindSearchInput(observable: Observable<CharSequence>) {
        // Debounce waits for 300 ms without typing, and switchMap drops the previous request when
        // a new query arrives.
        disposables += observable
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.toString() }
                .switchMap { q: String ->
                    repository
                            .getCountries(q, repository.getCurrentKeyboardLocale())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorResumeNext(Function<Throwable, ObservableSource<out ArrayList<LabelProvider>>> { t: Throwable ->
                                if (t !is InterruptedIOException) view.showError(ErrorHandler.fromThrowable(t))
                                // A request error becomes an empty result, so the outer stream
                                // survives and later typing still searches. An
                                // InterruptedIOException is skipped without showing an error.
                                Observable.empty()
                            })
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showCountries(groupWithHeaders(it)) }, { view.showError(ErrorHandler.fromThrowable(it)) })
    }
}
