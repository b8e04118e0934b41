/*
 * Shows one switch for the offers filter, fills it from the saved ToggleFilter when the screen
 * opens, and saves a new ToggleFilter built from the switch only when apply is pressed. Apply then
 * returns RESULT_OK and closes. Reset only clears the switch on screen, and the back arrow closes
 * without a result, so the caller keeps its filter.
 */
package com.symeren.android.ui.main.explore.filter.offers

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar

import com.symeren.android.R
import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView

import org.jetbrains.anko.onClick

class OffersFilterActivity : AppCompatActivity() {

    private lateinit var presenter: OffersFilterContract.OffersFilterHolder

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.offers_filter_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.offers_filter_toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.offers_filter_toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_offers)

        setupToolbar()

        // The repository is built with this activity as its context; presenter must be set before
        // getFilter is called below.
        presenter = OffersFilterPresenterImpl(ExploreFilterRepository(this))

        findViewById<TypefaceTextView>(R.id.offers_filter_toolbar_tv_reset).onClick {
            // Clearing the switch is not saved by itself; apply must follow for the reset to
            // persist.
            findViewById<SwitchCompat>(R.id.offers_filter_switch_open_now).isChecked = false
        }

        val filter = presenter.getFilter()

        findViewById<SwitchCompat>(R.id.offers_filter_switch_open_now).isChecked = filter.enabled

        findViewById<TypefaceButton>(R.id.offers_filter_btn_apply).onClick {
            val eventsFilter = ToggleFilter()
            // Only the switch state goes into the saved filter, whatever was loaded earlier.
            eventsFilter.enabled = findViewById<SwitchCompat>(R.id.offers_filter_switch_open_now).isChecked
            presenter.setFilter(eventsFilter)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
