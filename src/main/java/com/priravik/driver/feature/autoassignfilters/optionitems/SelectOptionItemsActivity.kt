/*
 * Lets the user pick items of one filter option. The option arrives as a parcelable extra and is
 * handed to an injected view model in onPostCreate. The model then drives the screen back through
 * the view callbacks that show progress, show items, enable the save button and return the result.
 * Item taps send the tapped view's String tag to model.toggleItem, and the save button calls
 * model.saveItems. The selection goes back to the caller under "selected_ids". Views are looked up
 * lazily, so they must not be touched before setContentLayout runs in onCreate.
 */
package com.priravik.driver.feature.autoassignfilters.optionitems

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.domain.model.FilterOptionItem
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.buildSpannedStringForLimitedInput
import com.priravik.driver.util.createIntent
import com.priravik.driver.util.finishWithResult
import com.priravik.driver.util.hide
import com.priravik.driver.util.show
import com.priravik.driver.view.common.DividerItemDecoration
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.defaults.ItemDefaults
import com.priravik.driver.widget.item.ItemViewBinder
import android.view.View
import android.widget.TextView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SelectOptionItemsActivity : BaseActivity(), SelectOptionItemsView {

    companion object {
        private const val KEY_FILTER_OPTION = "option_code"

        /**
         * Starts the screen for a result with request code 3, so the caller must match that code
         * to read "selected_ids".
         */
        fun start(activity: Activity, option: FilterOption) {
            activity.startActivityForResult(
                createIntent(
                    activity,
                    SelectOptionItemsActivity::class.java,
                    KEY_FILTER_OPTION to option
                ),
                3
            )
        }

    }

    /**
     * Read from the intent on every access rather than cached; the !! throws if the activity was
     * started without this extra.
     */
    private val option: FilterOption
        get() = intent.getParcelableExtra<FilterOption>(KEY_FILTER_OPTION)!!

    private val model: SelectOptionItemsViewModel by inject { parametersOf(this) }

    /**
     * Returns null only for "at least one, no upper limit" (min 1, max null), which hides the
     * hint. For example, min 2 with no max, or min 1 with max 3, still build text from the min,
     * max or min-max string resources.
     */
    private fun buildRequirementsText(min: Int?, max: Int?): CharSequence? {
        return if (min == 1 && max == null) null
        else buildSpannedStringForLimitedInput(
            this,
            min?.toString(),
            max?.toString(),
            R.string.edit_filter_hint_min_count,
            R.string.edit_filter_hint_max_count,
            R.string.edit_filter_hint_min_max_count
        )
    }

    private val tv_requirements_hint by lazy { findViewById<TextView>(R.id.tv_requirements_hint) }
    private val btn_save_items by lazy { findViewById<View>(R.id.btn_save_items) }

    /**
     * The click listener reads model only when a tap happens, so the lazy injection is resolved by
     * then, not at construction.
     */
    private val adapter = ItemAdapter<FilterOptionItem, ItemViewBinder>().apply {
        viewBinder = ItemViewBinder.Companion
        setOnItemClickListener {
            // The tag is cast with `as`, so a row whose tag is not a String throws
            // ClassCastException.
            model.toggleItem(it.tag as String)
        }
        defaults = ItemDefaults
    }

    override fun showProgress(show: Boolean) {
        showLoading(show)
    }

    private fun setupRecyclerView() {
        val rvItems = findViewById<RecyclerView>(R.id.rv_items)
        rvItems.adapter = adapter
        rvItems.addItemDecoration(
            DividerItemDecoration(
                rvItems.context,
                R.drawable.divider_flat,
                2
            )
        )
    }

    private fun bindRequirementsHint() {
        // Either limit may be null; buildRequirementsText decides from the pair whether a hint is
        // shown.
        val min = option.min?.toInt()
        val max = option.max?.toInt()
        val requirements = buildRequirementsText(min, max)

        if (requirements != null) {
            tv_requirements_hint.show()
            tv_requirements_hint.text = requirements
        } else {
            tv_requirements_hint.hide()
        }
    }

    override fun returnSelectedIds(selectedIds: String) {
        finishWithResult(this, "selected_ids" to selectedIds)
    }

    override fun setSaveButtonEnabled(enabled: Boolean) {
        btn_save_items.isEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_select_option_items)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The hint and title read the option first, and the recycler view gets its adapter before
        // loadOption, so any items the model pushes land in an attached adapter.
        bindRequirementsHint()
        toolbarController?.setTitle(option.name)
        setupRecyclerView()
        btn_save_items.setOnClickListener {
            model.saveItems()
        }
        model.loadOption(option)
    }

    override fun showItems(items: List<FilterOptionItem>) {
        // Hands the adapter its own mutable copy rather than the list passed in.
        adapter.items = items.toMutableList()
    }
}
