/*
 * Lets the user turn a single events filter switch on or off. On create the saved state is loaded
 * through the presenter and shown on the switch. Apply builds a new BooleanFilter from the switch,
 * saves it, returns RESULT_OK and closes. Reset and the back arrow store nothing.
 */
package com.symeren.android.ui.main.explore.filter.events

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar

import com.symeren.android.R
import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView

import org.jetbrains.anko.onClick

class EventsFilterActivity : AppCompatActivity() {

    private lateinit var presenter: EventsFilterContract.EventsFilterHolder

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.events_filter_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.events_filter_toolbar).setNavigationIcon(R.drawable.ic_back)
        // Back closes without setResult, so the caller gets the default canceled result and keeps
        // its old filter.
        findViewById<Toolbar>(R.id.events_filter_toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_events)

        setupToolbar()

        // presenter is lateinit and must be assigned here, before getFilter below reads it.
        presenter = EventsFilterPresenterImpl(ExploreFilterRepository(this))

        findViewById<TypefaceTextView>(R.id.events_filter_toolbar_tv_reset).onClick {
            // Reset only unchecks the switch; the saved filter changes only if apply is pressed
            // afterwards.
            findViewById<SwitchCompat>(R.id.events_filter_switch_open_now).isChecked = false
        }

        val filter = presenter.getFilter()
        findViewById<SwitchCompat>(R.id.events_filter_switch_open_now).isChecked = filter.enabled
        findViewById<TypefaceButton>(R.id.events_filter_btn_apply).onClick {
            // A new filter is built from the switch alone, so apply saves whatever the switch
            // shows, including a reset.
            val newFilter = BooleanFilter()
            newFilter.enabled = findViewById<SwitchCompat>(R.id.events_filter_switch_open_now).isChecked
            presenter.setFilter(newFilter)
            setResult(Activity.RESULT_OK)
            finish()
        }

    }
}
