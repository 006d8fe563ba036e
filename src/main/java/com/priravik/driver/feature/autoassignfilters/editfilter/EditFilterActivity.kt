/*
 * Runs the screen for creating or editing an auto-assign filter. It takes a filter id and a
 * read-only flag from the launching intent and hands them, with itself as the EditFilterView, to a
 * Koin-injected presenter that then drives the name, color, options, save button and errors. Taps
 * on options are routed by type: Time is handled in place with a time picker, Set and Coordinate
 * open other activities, and any other type goes straight to the presenter. For the other
 * activities, optionCode remembers which option is waiting until onActivityResult delivers the
 * value. onCreate sets the layout, and onPostCreate wires the views before loadFilter is called.
 */
package com.priravik.driver.feature.autoassignfilters.editfilter

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.priravik.R
import com.priravik.driver.common.showSnackBar
import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.errors.UserVisibleException
import com.priravik.driver.errors.isDisplayableError
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.driver.feature.autoassignfilters.editfilter.adapter.FilterOptionsAdapter
import com.priravik.driver.feature.autoassignfilters.optionitems.SelectOptionItemsActivity
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.closeScreen
import com.priravik.driver.util.createIntent
import com.priravik.driver.util.hide
import com.priravik.driver.util.hideSoftInput
import com.priravik.driver.util.highlight
import com.priravik.driver.util.onClick
import com.priravik.driver.util.onTextChanged
import com.priravik.driver.views.helpers.FlatDividerDecoration
import com.priravik.driver.views.helpers.MessageHelper
import com.priravik.driver.widget.list.DefaultItemStyle
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.priravik.shared.feature.auto_assign_order.edit.edit_filter.ui.ColorPickerView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditFilterActivity : BaseActivity(), EditFilterView {
    companion object {
        /**
         * The screen is launched with request code 1, so its result reaches the calling activity
         * under that code. The two extras are read back through filterId and readOnly.
         */
        fun start(activity: Activity, filterId: Int?, readOnly: Boolean = false) {
            activity.startActivityForResult(
                createIntent(
                    activity,
                    EditFilterActivity::class.java,
                    arrayOf<Pair<String, Any?>>("filter_id" to filterId, "read_only" to readOnly)
                ),
                1
            )
        }
    }

    /**
     * Falls back to -1 when no int extra is present, and updateTitle treats -1 as creating a new
     * filter.
     */
    private val filterId by lazy { intent.getIntExtra("filter_id", -1) }
    private val readOnly by lazy { intent.getBooleanExtra("read_only", false) }

    /**
     * Koin's inject is lazy, so the presenter is only built on first use. Its first use is
     * loadFilter in onPostCreate, and by then the intent extras can be read.
     */
    private val presenter: EditFilterPresenter by inject {
        parametersOf(this@EditFilterActivity, filterId, readOnly)
    }

    private val svContent by lazy { findViewById<NestedScrollView>(R.id.svContent) }
    private val tilFilterName by lazy { findViewById<TextInputLayout>(R.id.tilFilterName) }
    private val ietFilterName by lazy { findViewById<TextInputEditText>(R.id.ietFilterName) }
    private val cpvFilterColor by lazy { findViewById<ColorPickerView>(R.id.cpvFilterColor) }
    private val rvFilterOptions by lazy { findViewById<RecyclerView>(R.id.rvFilterOptions) }
    private val btnSaveFilter by lazy { findViewById<View>(R.id.btnSaveFilter) }

    /**
     * Built when the activity is constructed, before any layout exists. Each clicked item's tag
     * must hold a Pair of FilterOption and its String value, because the cast is unchecked.
     */
    private val optionsAdapter = FilterOptionsAdapter().apply {
        setViewMode(FilterOptionsAdapter.DEFAULT_VIEW_MODE)
        setItemStyle(DefaultItemStyle)
        setOnItemClickListener {
            val (option, value) = it.tag as Pair<FilterOption, String?>
            handleOptionClick(option, value)
        }
    }

    /**
     * Holds the code of the option waiting on a result from another activity. It is cleared once
     * that result has been passed to the presenter.
     */
    private var optionCode: String? = null

    private fun handleOptionClick(option: FilterOption, value: String?) {
        when (option.type) {
            FilterOption.Type.Time -> openTimePicker(option)
            FilterOption.Type.Set -> openSetPicker(option)
            FilterOption.Type.Coordinate -> openCoordinatePicker(option)
            else -> presenter.setOptionValue(option.code, value, false)
        }
    }

    private fun openCoordinatePicker(option: FilterOption) {
        optionCode = option.code
        AddressSearchActivity.start(this@EditFilterActivity)
    }

    private fun openSetPicker(option: FilterOption) {
        optionCode = option.code
        SelectOptionItemsActivity.start(this@EditFilterActivity, option)
    }

    private fun openTimePicker(option: FilterOption) {
        // A null value starts the picker at 00:00, while "07:30" starts it at 7 hours 30 minutes.
        val (hour, minute) = parseTime(option.value) ?: (0 to 0)
        this
        val listener = TimePickerDialog.OnTimeSetListener { picker, hours, minutes ->
            if (picker.isShown) {

                // Zero-pads both fields, so 9 hours and 5 minutes becomes "09:05", matching the
                // HH:mm pattern that parseTime reads.
                val selectedTime = String.format("%02d:%02d", hours, minutes)
                presenter.setOptionValue(option.code, selectedTime, true)
            }
        }
        // The picker is shown in 24-hour mode. The dialog itself serves as the click listener of
        // the Cancel button.
        TimePickerDialog(this, listener, hour, minute, true).apply {
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), this)
            show()
        }
    }

    private fun isEmptyOptionsError(error: Exception): Boolean {
        // True only for a user-visible error that arrives while the adapter has no items yet, that
        // is, before any options were shown. showError then closes the screen.
        return error is UserVisibleException && (optionsAdapter.getItems().isNullOrEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_edit_filter)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        updateTitle()

        // Clears the name error as soon as the user edits the field.
        ietFilterName.onTextChanged { tilFilterName.error = null }

        setupRecyclerView()
        setupSaveButton()

        presenter.loadFilter()
    }

    private fun setupSaveButton() {
        // In read-only mode the button gets no click handler and is hidden.
        val button = btnSaveFilter.takeUnless { readOnly }
        if (button != null) {
            button.onClick {
                presenter.saveFilter(ietFilterName.text.toString(), cpvFilterColor.selectedColor)
            }
        } else {
            btnSaveFilter.hide()
        }
    }

    /**
     * With the item animator removed and nested scrolling turned off, the list scrolls together
     * with the surrounding NestedScrollView.
     */
    private fun setupRecyclerView() = rvFilterOptions.apply {
        adapter = optionsAdapter
        itemAnimator = null
        addItemDecoration(FlatDividerDecoration(context, R.drawable.divider_flat, 2))
        isNestedScrollingEnabled = false
    }

    private fun updateTitle() {
        toolbarController?.setTitle(getString(if (filterId != -1) R.string.edit_auto_assign_filter_title else R.string.create_auto_assign_filter_title))
    }

    private fun parseTime(time: String?): Pair<Int, Int>? {
        // Parses "HH:mm" into a Date and reads the hour and minute back through a Calendar, so
        // "18:45" gives 18 to 45.
        return time?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).parse(it) }?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            calendar.get(Calendar.HOUR_OF_DAY) to calendar.get(Calendar.MINUTE)
        }
    }

    //region View
    override fun setLoading(loading: Boolean) {
        showProgress(loading)
    }

    override fun showName(name: String, readOnly: Boolean) {
        ietFilterName.setText(name)
        ietFilterName.isEnabled = !readOnly
    }

    override fun showColors(colors: List<String>, selectedPosition: Int?, readOnly: Boolean) {
        cpvFilterColor.setColors(colors)
        if (selectedPosition != null) cpvFilterColor.setSelectedColorPos(selectedPosition)
        cpvFilterColor.isEnabled = !readOnly
    }

    override fun showOptions(options: MutableList<FilterOption>) {
        // Passes a copy, so later changes to the presenter's mutable list do not reach the
        // adapter.
        optionsAdapter.setItems(options.toList())
    }

    override fun setSaveEnabled(enabled: Boolean) {
        btnSaveFilter.isEnabled = enabled
    }

    override fun showSelectOptionsHint() {
        MessageHelper.showMessage(this, R.string.edit_filter_select_options, false)
    }

    override fun showNameError() {
        // Scrolls to the top first so the name field with its error is in view.
        svContent.fullScroll(View.FOCUS_UP)
        tilFilterName.error = getString(R.string.edit_filter_enter_name_error)
        tilFilterName.highlight()
        tilFilterName.requestFocus()
    }

    override fun hideKeyboard() {
        hideSoftInput()
    }

    override fun showError(error: Exception) {
        // Stops the progress indicator before any error is shown. An empty-options error closes
        // the screen after the base handler runs, a displayable error appears as a snackbar on the
        // save button, and everything else goes to the base handler.
        setLoading(false)
        when {
            isEmptyOptionsError(error) -> {
                super.showError(error)
                closeScreen()
            }
            isDisplayableError(error) -> btnSaveFilter.showSnackBar(error.message!!)
            else -> super.showError(error)
        }
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves optionCode as it was.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            // Request code 3 carries a "selected_ids" string, which is stored as is on the waiting
            // option.
            3 -> {
                val selectedItemIds = data!!.getStringExtra("selected_ids")
                optionCode?.run { presenter.setOptionValue(this, selectedItemIds, true) }
                optionCode = null
            }
            // Request code 250 carries a waypoint that is turned into "latitude:longitude", so
            // 55.7 and 37.6 become "55.7:37.6". When there is no waiting option or no waypoint,
            // the method returns with nothing changed.
            250 -> {
                val intent = data!!

                (optionCode ?: return).run {
                    val coordinates = intent.getParcelableExtra<WaypointResponse>("extra_waypoint")
                        ?.run { "$latitude:$longitude" } ?: return
                    presenter.setOptionValue(this, coordinates, true)
                    optionCode = null
                }
            }
        }
    }

}
