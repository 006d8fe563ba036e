/*
 * Runs the filter editor. loadFilter fetches the filter through AutoAssignApi, shows its name,
 * colours and options, and keeps the options in a list. setOptionValue changes that list as the
 * driver edits. saveFilter checks the name and options, then sends them with the filter's id. Work
 * runs in the view's lifecycleScope, so it is cancelled with the view's lifecycle.
 */
package com.priravik.driver.feature.autoassignfilters.editfilter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.feature.autoassignfilters.data.AutoAssignApi
import kotlinx.coroutines.launch

interface EditFilterView {
    fun setLoading(loading: Boolean)
    fun showName(name: String, readOnly: Boolean)
    fun showColors(colors: List<String>, selectedPosition: Int?, readOnly: Boolean)
    fun showOptions(options: MutableList<FilterOption>)
    fun setSaveEnabled(enabled: Boolean)
    fun showSelectOptionsHint()
    fun showNameError()
    fun hideKeyboard()
    fun showError(error: Exception)
    /** Saved: the screen closes with RESULT_OK. */
    fun finishWithResult()
}

/** Loads one filter ([filterId], -1 for a new one), keeps its option values, and saves it. */
class EditFilterPresenter(
    private val view: EditFilterView,
    private val filterId: Int,
    private val readOnly: Boolean,
    private val api: AutoAssignApi
) {
    /**
     * Empty until loadFilter succeeds, so a save before that only shows the options hint.
     */
    private var options = mutableListOf<FilterOption>()
    /**
     * The cast throws if the view is not a LifecycleOwner.
     */
    private val scope get() = (view as LifecycleOwner).lifecycleScope

    fun loadFilter() {
        view.setLoading(true)
        scope.launch {
            try {
                val filter = api.filter(filterId)
                view.setLoading(false)
                view.showName(filter.name, readOnly)
                // For example, colours [a, b] with colour b selects 1, an unknown or null colour
                // selects 0, and no colours selects nothing (null).
                view.showColors(filter.colors, filter.colors.indexOf(filter.color).takeIf { it >= 0 } ?: 0.takeIf { filter.colors.isNotEmpty() }, readOnly)
                options = filter.options.toMutableList()
                // The view receives this same list object, so later edits through setOptionValue
                // appear in it.
                view.showOptions(options)
                view.setSaveEnabled(!readOnly)
            } catch (e: Exception) {
                view.showError(e)
            }
        }
    }

    /** [refresh]: the list shows the new value (a picker's); an inline switch shows it already. */
    fun setOptionValue(code: String, value: String?, refresh: Boolean) {
        // An unknown code changes nothing.
        val index = options.indexOfFirst { it.code == code }.takeIf { it >= 0 } ?: return
        // Replacing the element in the shared list gives the view's list the new value even
        // without a refresh.
        options[index] = options[index].copy(value = value)
        if (refresh) view.showOptions(options)
    }

    /** A filter needs a name and at least one option set. */
    fun saveFilter(name: String, color: String?) {
        if (name.isBlank()) return view.showNameError()
        // An option counts as set when its value is not null, not empty and not "0"; for example,
        // values null, "" and "0" still show the hint.
        if (options.none { !it.value.isNullOrEmpty() && it.value != "0" }) return view.showSelectOptionsHint()
        view.hideKeyboard()
        view.setLoading(true)
        scope.launch {
            try {
                // The name is sent trimmed; the blank check above already rejected names that are
                // only whitespace.
                api.save(filterId, name.trim(), color, options)
                view.setLoading(false)
                view.finishWithResult()
            } catch (e: Exception) {
                // On failure the screen stays open and the error goes to the view.
                view.showError(e)
            }
        }
    }
}
