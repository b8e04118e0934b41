/*
 * Lets the user search a list of countries and returns the picked one to the calling screen. On
 * creation it builds a presenter over a ProfileRepository and feeds it the search field's text
 * changes. The presenter calls back into showCountries or showError on the main thread. A tap on a
 * country row reaches countryCallback, which sets the result and closes the screen, and onDestroy
 * clears the presenter's subscriptions.
 */
package com.symeren.android.ui.main.profile.select_country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jakewharton.rxbinding2.widget.textChanges
import com.symeren.android.R
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.country.Country
import com.symeren.android.model.country.LabelProvider
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.profile.select_country.adapter.CountriesAdapter
import com.symeren.android.ui.main.profile.select_country.adapter.CountryItemDelegate
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_select_country.*
import org.jetbrains.anko.onClick

class SelectCountryActivity : BaseActivity(), SelectCountryContract.SelectCountryView {
    /**
     * The row delegate calls this on a tap. The chosen country goes back as a Parcelable extra
     * under the key "country" with RESULT_OK, so the caller reads it from that key.
     */
    private val countryCallback: CountryItemDelegate.CountryCallback = object : CountryItemDelegate.CountryCallback {
        override fun onCountrySelected(country: Country) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("country", country as Parcelable)
            })
            finish()
        }
    }
    private lateinit var presenter: SelectCountryContract.SelectCountryPresenter
    private lateinit var countriesAdapter: CountriesAdapter

    override fun showError(errorObject: ErrorObject) {
        hideKeyboard(select_country_edt_country)
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // The full no-connection placeholder replaces the content only when the list is
                // empty. If earlier results are still shown they stay, and a toast reports the
                // failure instead.
                if (countriesAdapter.getItemCount() == 0) {
                    select_country_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    select_country_placeholder_no_internet.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            // EVERYTHING_ELSE gets a generic text, and any other error type falls through to the
            // message carried by the error object.
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun showCountries(listOfCountries: ArrayList<LabelProvider>) {
        // The list already holds headers, so it is empty only when the query matched no country.
        select_country_placeholder_nothing_was_found.setVisibility(if (listOfCountries.isEmpty()) View.VISIBLE else View.GONE)
        select_country_placeholder_no_internet.visibility = View.GONE
        countriesAdapter.setCountries(listOfCountries)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)
        presenter = SelectCountryPresenter(ProfileRepository(this), this)
        countriesAdapter = CountriesAdapter(countryCallback)
        select_country_rv.run {
            adapter = countriesAdapter
            layoutManager = LinearLayoutManager(this@SelectCountryActivity).apply { initialPrefetchItemCount = 9 }
            setHasFixedSize(true)
        }
        // Retry hides the placeholder and subscribes to the search input again. textChanges emits
        // the field's current text on subscription, so the last query is requested anew after the
        // debounce.
        placeholder_no_internet_btn_retry.onClick {
            select_country_placeholder_no_internet.visibility = View.GONE
            presenter.bindSearchInput(select_country_edt_country.textChanges())
        }
        presenter.bindSearchInput(select_country_edt_country.textChanges())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }
}
