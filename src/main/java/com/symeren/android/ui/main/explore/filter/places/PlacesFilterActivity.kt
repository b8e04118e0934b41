/*
 * Lets the user pick place categories, price levels, an open-now switch and a preferences switch,
 * then saves them as a FilterCriteria. On create it wires two horizontal lists to their adapters
 * and asks the presenter to load the available options. The presenter answers through showLoading,
 * onCancel2, showFilter or isVersionWarningShown. showFilter seeds the two selection lists from
 * the presenter's saved filter, and the click listeners toggle entries in those same lists, so the
 * adapters and the lists must stay in step. Apply copies the selections into a new FilterCriteria,
 * hands it to the presenter and finishes with RESULT_OK; the presenter is disposed in onDestroy.
 */
package com.symeren.android.ui.main.explore.filter.places

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.SortingType
import com.symeren.android.model.filter.Category
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.decoration.EndSpacingDecoration
import com.symeren.android.ui.main.explore.filter.places.adapter.CategoryAdapter
import com.symeren.android.ui.main.explore.filter.places.adapter.CategoryDelegate
import com.symeren.android.ui.main.explore.filter.places.adapter.PriceAdapter
import com.symeren.android.ui.main.explore.filter.places.adapter.PriceDelegate
import com.symeren.android.ui.tags.preferences.UserTagsActivity
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_filter_places.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class PlacesFilterActivity : BaseActivity(), PlacesFilterContract.PlacesFilterView {

    /**
     * Working selection state shared by the click listeners, showFilter, reset and apply; each
     * adapter is handed this same list when it redraws selection.
     */
    private val selectedCategories = mutableListOf<Category>()
    private val selectedPriceIds = mutableListOf<Int>()
    private lateinit var presenter: PlacesFilterContract.PlacesFilterPresenter
    private lateinit var filterPlaceTypesAdapter: CategoryAdapter
    private lateinit var filterPriceAdapter: PriceAdapter

    /**
     * Toggles a price in or out by value; e.g. with [1] selected, tapping 2 gives [1, 2] and
     * tapping 2 again gives [1], and the adapter is told which price changed.
     */
    private val priceToggleListener = object : PriceDelegate.PriceClickListener {
        override fun onPriceSelected(price: Int) {
            if (selectedPriceIds.contains(price)) {
                selectedPriceIds.remove(price)
            } else {
                selectedPriceIds.add(price)
            }
            filterPriceAdapter.updateItemSelection(selectedPriceIds, price)
        }
    }

    /**
     * Matches by id rather than by object, so a Category loaded from the saved filter and one from
     * the fetched options with the same id count as one entry, and a tap removes the stored one.
     */
    private val categoryListener = object : CategoryDelegate.CategoryClickListener {
        override fun onCategorySelected(category: Category) {
            val selectedCategory = selectedCategories.find { it.id == category.id }
            if (selectedCategory != null) {
                selectedCategories.remove(selectedCategory)
            } else {
                selectedCategories.add(category)
            }
            filterPlaceTypesAdapter.updateItemSelection(selectedCategories, category.id)
        }

    }

    /**
     * Builds new Category objects from id and name only, so the saved criteria share no list or
     * item with this screen's working state.
     */
    private fun copySelectedCategories(): MutableList<Category> {
        if (selectedCategories.isNullOrEmpty()) return mutableListOf()
        val selectedCategoriesCopy = mutableListOf<Category>()
        selectedCategories.forEach {
            selectedCategoriesCopy.add(Category(it.id, it.name))
        }
        return selectedCategoriesCopy
    }

    /**
     * Returns a separate list so later toggles here do not change the criteria already handed to
     * the presenter.
     */
    private fun copySelectedPriceIds(): MutableList<Int> {
        if (selectedPriceIds.isNullOrEmpty()) return mutableListOf()
        val selectedPriceIdsCopy = mutableListOf<Int>()
        selectedPriceIds.forEach {
            selectedPriceIdsCopy.add(it)
        }
        return selectedPriceIdsCopy
    }

    private fun loadFilters() {
        presenter.loadPlaces()
    }

    private fun setupToolbar() {
        setSupportActionBar(filter_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        filter_toolbar.setNavigationIcon(R.drawable.ic_back)
        filter_toolbar.setNavigationOnClickListener { finish() }
    }


    /**
     * Receives load errors from the presenter. For IO errors the choice depends on whether the
     * filter content is already shown: if not, the no-internet placeholder covers the screen; if
     * it is, the placeholder is hidden and a toast is shown. Other types use a fixed message or
     * the error's own text.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // Nothing loaded yet: show the full-screen placeholder instead of a toast
                if (filter_scrollview_ll.visibility != View.VISIBLE) {
                    filter_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    filter_placeholder_no_internet.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * Called with the options fetched by the presenter; reveals the content and enables apply and
     * reset, which stay off until data arrives.
     */
    override fun showFilter(filter: FilterCriteria) {
        filter_scrollview_ll.visibility = View.VISIBLE
        filter_btn_apply.isEnabled = true
        filter_toolbar_tv_reset.isEnabled = true

        // The saved criteria decide what starts selected; the fetched filter only supplies the
        // options that are listed.
        val appliedFilterCriteria = presenter.getFilter()

        if (appliedFilterCriteria.categories.isNotEmpty()) {
            selectedCategories.addAll(appliedFilterCriteria.categories)
        }
        filterPlaceTypesAdapter.appendItems(filter.categories, selectedCategories)

        if (appliedFilterCriteria.prices.isNotEmpty()) {
            selectedPriceIds.addAll(appliedFilterCriteria.prices)
        }
        filterPriceAdapter.appendItems(filter.prices, selectedPriceIds)


        filter_switch_open_now.isChecked = appliedFilterCriteria.openNow
        filter_fl_open_now.setOnClickListener {
            filter_switch_open_now.isChecked = !filter_switch_open_now.isChecked
        }

        // A non-null searchQuery means the preferences option was on when saved, matching how
        // apply writes it; the tags row starts fully shown or hidden without animation.
        val isMyPreferencesEnabled = appliedFilterCriteria.searchQuery != null
        filter_switch_my_pref.isChecked = isMyPreferencesEnabled
        filter_fl_tags.visibility = if (isMyPreferencesEnabled) View.VISIBLE else View.GONE
        filter_fl_tags.alpha = if (isMyPreferencesEnabled) 1.0f else 0.0f
        // Tapping the row flips the switch; the checked-change listener below also fires on that
        // flip, so both paths animate the tags row.
        filter_fl_my_pref.setOnClickListener {
            filter_switch_my_pref.isChecked = !filter_switch_my_pref.isChecked
            filter_fl_tags.setEnabledAnimated(filter_switch_my_pref.isChecked)
        }

        filter_switch_my_pref.setOnCheckedChangeListener { buttonView, isChecked ->
            filter_fl_tags.setEnabledAnimated(isChecked)
        }

        // The tags row opens the tag preferences screen.
        filter_fl_tags.setOnClickListener {
            startActivity<UserTagsActivity>()
        }
    }

    override fun showLoading() {
        filter_progress.visibility = View.VISIBLE
    }

    override fun onCancel2() {
        filter_progress.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_places)
        setupToolbar()
        // The presenter is built before the adapters, but loading starts only after them.
        presenter = PlacesFilterPresenterImpl(ExploreFilterRepository(this), this)

        filterPlaceTypesAdapter = CategoryAdapter(categoryListener)

        filterPriceAdapter = PriceAdapter(priceToggleListener)

        with(filter_rv_place_type) {
            adapter = filterPlaceTypesAdapter
            layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                EndSpacingDecoration(
                    context.dimen(R.dimen.filter_fl_open_now_padding_end),
                    context.dimen(R.dimen.horizontal_item_padding)
                )
            )
        }

        with(filter_rv_price) {
            adapter = filterPriceAdapter
            layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                EndSpacingDecoration(
                    context.dimen(R.dimen.filter_fl_open_now_padding_end),
                    context.dimen(R.dimen.horizontal_item_padding)
                )
            )
        }

        // Runs after both lists are set up because showFilter, reached from this load, reads the
        // lateinit adapters and would throw if they were still unassigned.
        loadFilters()

        // Reset clears the working lists in place and passes them to the adapters; unchecking the
        // preferences switch fires its listener, which animates the tags row away. Nothing is
        // saved until apply.
        filter_toolbar_tv_reset.setOnClickListener {
            selectedCategories.clear()
            filterPlaceTypesAdapter.setSelectedItems(selectedCategories)
            selectedPriceIds.clear()
            filterPriceAdapter.setSelectedItems(selectedPriceIds)
            filter_switch_open_now.isChecked = false
            filter_switch_my_pref.isChecked = false
        }

        // Retry hides the placeholder and reloads; loadPlaces also shows the progress itself.
        placeholder_no_internet_btn_retry.setOnClickListener {
            filter_placeholder_no_internet.visibility = View.GONE
            showLoading()
            loadFilters()
        }

        // Apply turns the current widgets and lists into a fresh FilterCriteria. Preferences are
        // stored as the lowercase name of MY_PREFERENCES or as null, which is what showFilter
        // reads back.
        filter_btn_apply.setOnClickListener {
            val filterCriteria = FilterCriteria()
            filterCriteria.categories = copySelectedCategories()
            filterCriteria.prices = copySelectedPriceIds()
            filterCriteria.openNow = filter_switch_open_now.isChecked
            filterCriteria.searchQuery = if (filter_switch_my_pref.isChecked) SortingType.MY_PREFERENCES.name.toLowerCase() else null
            presenter.applyFilter(filterCriteria)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Clears the presenter's subscriptions so a late load result does not reach this destroyed
     * screen's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }
}
