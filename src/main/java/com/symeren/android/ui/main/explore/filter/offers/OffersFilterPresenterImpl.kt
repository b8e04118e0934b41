/*
 * Forwards offers filter loads and saves to ExploreFilterRepository unchanged; the loaded
 * ToggleFilter is typed nullable and nothing is cached here.
 */
package com.symeren.android.ui.main.explore.filter.offers

import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.model.filter.ToggleFilter

class OffersFilterPresenterImpl(private val repository: ExploreFilterRepository) :
        OffersFilterContract.OffersFilterHolder {

    override fun getFilter(): ToggleFilter? = repository.getOffersFilter()

    override fun setFilter(offersFilter: ToggleFilter) {
        repository.saveOffersFilter(offersFilter)
    }
}
