/*
 * Runs a trip form for creating or editing an intercity route, driven by a store: each tap, wheel
 * turn or text edit becomes a UserAction sent to the store. The store sends back states, and
 * render writes every row from them. Whether each of the five picker dialogs is open follows flags
 * in that state, not the taps themselves. One-off news values pop or leave the screen, post a
 * fragment result, open the car editor or launch an address picker. A picked address comes back
 * through an activity result and goes to the store as WaypointPicked. The nav arguments seed the
 * store, with non-positive numbers and a blank comment treated as absent.
 */
package com.priravik.shared.feature.shared_intercity.form.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.model.waypoints.Waypoint
import com.priravik.shared.feature.shared_intercity.R
import com.priravik.shared.feature.shared_intercity.SharedIntercityDependencies
import com.priravik.shared.feature.shared_intercity.addressSearchWaypoint
import com.priravik.shared.feature.shared_intercity.databinding.FragmentSharedIntercityFormBinding
import com.priravik.shared.feature.shared_intercity.databinding.LayoutCarPickerBinding
import com.priravik.shared.feature.shared_intercity.databinding.LayoutDatePickerBinding
import com.priravik.shared.feature.shared_intercity.databinding.LayoutSeatPricePickerBinding
import com.priravik.shared.feature.shared_intercity.databinding.LayoutSeatsCountPickerBinding
import com.priravik.shared.feature.shared_intercity.databinding.LayoutTimePickerBinding
import com.priravik.shared.feature.shared_intercity.form.presentation.SharedIntercityFormMessage.UserAction
import com.priravik.shared.feature.shared_intercity.form.presentation.SharedIntercityFormNews
import com.priravik.shared.feature.shared_intercity.form.presentation.SharedIntercityFormState
import com.priravik.shared.feature.shared_intercity.form.presentation.handlesBack
import com.priravik.shared.feature.shared_intercity.form.presentation.sharedIntercityFormStore
import com.priravik.tea.FieldState
import com.priravik.tea.errorOrNull
import com.priravik.tea.isError
import com.priravik.tea.isInitial
import com.priravik.tea.isLoading
import com.priravik.tea.observe
import com.priravik.tea.retainStore
import core.coreComponent
import core.formatLocale
import core.navigateBack
import core.toLocalDigits
import core.R as CoreR
import di.ComponentProvider
import domain.Car
import domain.RegionalSettings
import formatting.formatDate
import formatting.formatPrice
import formatting.formatSeats
import formatting.formatTime
import kankan.wheel.widget.WheelView
import model.CarState
import model.CommentState
import model.DateTimeState
import model.PriceState
import model.RouteState
import model.SeatsState
import model.WheelRange
import money.PriceFormatter
import navargs.SharedIntercityFormFragmentArgs
import navigation.navigateSafely
import screen.BottomButtonScreen
import texts.R as TextsR
import uikit.setup
import viewbinding.viewBinding
import wheel.MonthWheelAdapter
import wheel.NumberWheelAdapter
import wheel.StepWheelAdapter
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Acts as a BottomButtonScreen by exposing the fragment's root view as the content and the update
 * button as the bottom button.
 */
class SharedIntercityFormFragment : Fragment(R.layout.fragment_shared_intercity_form), BottomButtonScreen {

    /**
     * requireView throws IllegalStateException outside the view's lifetime, so read this only
     * between onViewCreated and onDestroyView.
     */
    override val contentView: View
        get() = requireView()

    override val bottomButton: MaterialButton
        get() = binding.btnUpdate

    /**
     * Every setup call runs before observe, so the dialog fields are set by the time render
     * reaches showDialogIfNeeded; with a null dialog that helper does nothing and the dialog would
     * not open.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        registerBackCallback()
        setupClickListeners()
        setupCarRow()
        setupSeatsRow()
        setupDateRow()
        setupTimeRow()
        setupTotalRow()
        setupCarPicker()
        setupSeatsPicker()
        setupDatePicker()
        setupTimePicker()
        setupPriceDialog()
        setupUpdateButton()

        // render takes each state and handleNews each one-off news value; both are tied to the
        // view's lifecycle owner because they touch the view bindings.
        store.observe(viewLifecycleOwner, ::render, ::handleNews)
    }

    override fun onDestroyView() {
        // The dialogs belong to this view. dismiss() fires no cancel listener, so closing them
        // here does not change the store state, and the next view reopens them from state.
        listOf(carPickerDialog, seatsCountDialog, seatPricePickerDialog, datePickerDialog, timePickerDialog)
            .forEach { it?.dismiss() }
        super.onDestroyView()
    }

    /**
     * Each onViewCreated builds these dialogs again; onDestroyView dismisses them but leaves the
     * references set until the next setup replaces them.
     */
    private var seatsCountDialog: AlertDialog? = null
    private var seatPricePickerDialog: AlertDialog? = null

    /**
     * The month adapter is built in setupDatePicker with a fixed range, while the day and year
     * adapters stay null until bindDate first sees a datePicker state. bindDate checks for null to
     * build them only once.
     */
    private var dateDayAdapter: NumberWheelAdapter? = null
    private var dateMonthAdapter: MonthWheelAdapter? = null
    private var dateYearAdapter: NumberWheelAdapter? = null
    private var datePickerDialog: AlertDialog? = null

    /**
     * Like the day and year adapters, these stay null until bindTime first receives a timePicker
     * state.
     */
    private var hourAdapter: StepWheelAdapter? = null
    private var minuteAdapter: StepWheelAdapter? = null
    private var timePickerDialog: AlertDialog? = null

    private var carPickerDialog: AlertDialog? = null

    private val args: SharedIntercityFormFragmentArgs by navArgs()

    // Looks up the feature dependencies registered by the context or by the application.
    private val dependencies by lazy(LazyThreadSafetyMode.NONE) {
        var context: Context = requireContext()
        if (context !is ComponentProvider) {
            context = context.applicationContext
            if (context !is ComponentProvider) {
                throw Exception("not found ${ComponentProvider::class.java}")
            }
        }
        val component = (context as ComponentProvider)
            .componentFactories[SharedIntercityDependencies::class.java]
            ?.invoke()
        if (component !is SharedIntercityDependencies) {
            throw Exception("$component is not ${SharedIntercityDependencies::class.java}")
        }
        component
    }

    /**
     * createStore is passed in as the factory, so the store is built from the nav arguments.
     */
    private val store by retainStore { createStore() }

    private val binding by viewBinding {
        FragmentSharedIntercityFormBinding.bind(requireView())
    }

    /**
     * Built on first use from the price_format string resource; the formatter is then reused for
     * every render of the price row.
     */
    private val priceFormatter by lazy {
        PriceFormatter(requireContext().getString(TextsR.string.price_format))
    }

    /**
     * Starts disabled, so system back falls through to default handling until render enables it,
     * and it is enabled only when handlesBack(state) is true. Once enabled, back is turned into a
     * BackClicked message and the store decides whether the screen closes.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            store.dispatch(
                UserAction.BackClicked
            )
        }
    }

    /**
     * These picker layouts are inflated with no parent because they become the content views of
     * the dialogs built in the setup methods.
     */
    private val carPickerBinding by viewBinding {
        LayoutCarPickerBinding.inflate(LayoutInflater.from(requireContext()))
    }

    private val seatsCountPickerBinding by viewBinding {
        LayoutSeatsCountPickerBinding.inflate(LayoutInflater.from(requireContext()))
    }

    private val datePickerBinding by viewBinding {
        LayoutDatePickerBinding.inflate(LayoutInflater.from(requireContext()))
    }

    private val timePickerBinding by viewBinding {
        LayoutTimePickerBinding.inflate(LayoutInflater.from(requireContext()))
    }

    private val seatPricePickerBinding by viewBinding {
        LayoutSeatPricePickerBinding.inflate(LayoutInflater.from(requireContext()))
    }

    /**
     * Ignores the text it is given and reads rawText from the comment field. bindComment removes
     * it while writing text, so a programmatic setText does not echo a CommentChanged back to the
     * store.
     */
    private val textChangedListener: (String) -> Unit = {
        store.dispatch(
            UserAction.CommentChanged(binding.etComment.rawText)
        )
    }

    private val departureHint: String by lazy {
        getString(TextsR.string.shared_intercity_from_hint)
    }

    private val arrivalHint: String by lazy {
        getString(TextsR.string.shared_intercity_to_hint)
    }

    private val notSelectedHint: String by lazy {
        getString(TextsR.string.shared_intercity_not_selected)
    }

    /**
     * Only text with no '.' or ',' is parsed, so "250" sends 250.0 while "250.5" and an empty
     * field both send null. bindPrice removes this listener while it writes draft text.
     */
    private val priceChangedListener: (String) -> Unit = {
        val priceValue = seatPricePickerBinding
            .etPrice
            .rawText
            .takeIf { text -> "." !in text && "," !in text }
            ?.toDoubleOrNull()

        store.dispatch(
            UserAction.SeatPriceChanged(priceValue)
        )
    }

    /**
     * Registered when the fragment is constructed, because the Activity Result API requires
     * registration before the fragment is created. The result arrives after the address picker
     * that OpenAddressPicker launches has closed.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {

                // The waypoint is read from the "extra_waypoint" extra, using the typed getter on
                // API 33 and up and an untyped getter with a safe cast below that. If either gives
                // null, addressSearchWaypoint gets a second try on the same data.
                val waypoint: Waypoint? = result.data?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelableExtra("extra_waypoint", Waypoint::class.java)
                    } else {
                        it.getParcelableExtra<Parcelable>("extra_waypoint") as? Waypoint
                    }
                } ?: addressSearchWaypoint(result.data)
                // position is null only when the result has no data; a missing extra gives the
                // default of -1.
                val position: Int? = result.data?.getIntExtra(
                    "extra_position",
                    -1
                )
                // The store hears of a pick only when the waypoint was found and the position is 0
                // or more; otherwise the result is silently dropped.
                if (waypoint != null && position != null && position > -1) {
                    store.dispatch(
                        UserAction.WaypointPicked(waypoint, position)
                    )
                }
            }
        }

    /**
     * A routeId of 0 or less becomes null, which the toolbar title and the submit button text
     * treat as create mode; any positive id means edit mode.
     */
    private val argRouteId: Long?
        get() = args.routeId.takeIf { it > 0L }

    /**
     * Looked up through coreComponent on each access, which is why each setup method copies it
     * into a local first.
     */
    private val dialogFactory
        get() = coreComponent(requireContext()).dialogFactory

    /**
     * Both views are found by id in the root on every access rather than cached.
     */
    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(CoreR.id.progress_indicator)

    private val toolbar: Toolbar
        get() = binding.root.findViewById(CoreR.id.toolbar)

    /**
     * Each optional argument becomes null when it is not positive or is blank. For example,
     * seatPrice 300 is passed as 300.0, while 0 is passed as null.
     */
    private fun createStore() = sharedIntercityFormStore(
        this,
        argRouteId,
        args.pointFrom,
        args.pointTo,
        args.carId.takeIf { it > 0L },
        args.seatsCount.takeIf { it > 0 },
        args.departureTime.takeIf { it > 0L },
        args.seatPrice.takeIf { it > 0 }?.toDouble(),
        args.comment.takeIf { it.isNotBlank() },
    )

    private fun setupToolbar() {

        val titleId = if (argRouteId == null) {
            TextsR.string.shared_intercity_create_title
        } else {
            TextsR.string.shared_intercity_edit_title
        }

        // The toolbar's navigation action dispatches the same BackClicked as the system back
        // callback.
        toolbar.setup(
            getString(titleId),
            { onBackPressed() }
        )
    }

    private fun onBackPressed() {
        store.dispatch(
            UserAction.BackClicked
        )
    }

    /**
     * Adding the callback with viewLifecycleOwner removes it when the view is destroyed, so adding
     * it again in each onViewCreated does not stack callbacks.
     */
    private fun registerBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback,
        )
    }

    /**
     * These handlers only dispatch; the enabled state of the route views comes from bindRoute,
     * based on whether the route is locked.
     */
    private fun setupClickListeners() {
        binding.tvFrom.setOnClickListener(::onDepartureClick)

        binding.tvTo.setOnClickListener(::onArrivalClick)

        binding.btnSwap.setOnClickListener(::onSwapClick)
    }

    private fun onDepartureClick(view: View) {
        store.dispatch(
            UserAction.DepartureClicked
        )
    }

    private fun onArrivalClick(view: View) {
        store.dispatch(
            UserAction.ArrivalClicked
        )
    }

    private fun onSwapClick(view: View) {
        store.dispatch(
            UserAction.SwapClicked
        )
    }

    /**
     * Each form row follows one pattern: the title is set once here, and a click only dispatches a
     * message. The matching dialog opens later, when render sees the store's dialog flag.
     */
    private fun setupCarRow() {
        binding.layoutCar.tvTitle.setText(TextsR.string.shared_intercity_car)
        binding.layoutCar.root.setOnClickListener(::onCarRowClick)
    }

    private fun onCarRowClick(view: View) {
        store.dispatch(
            UserAction.CarClicked
        )
    }

    private fun setupDateRow() {
        binding.layoutDate.tvTitle.setText(TextsR.string.shared_intercity_date)
        binding.layoutDate.root.setOnClickListener(::onDateRowClick)
    }

    private fun onDateRowClick(view: View) {
        store.dispatch(
            UserAction.DateClicked
        )
    }

    private fun setupTotalRow() {
        binding.layoutPrice.tvTitle.setText(TextsR.string.shared_intercity_seat_price)
        binding.layoutPrice.root.setOnClickListener(::onTotalClick)
    }

    private fun onTotalClick(view: View) {
        store.dispatch(
            UserAction.PriceClicked
        )
    }

    private fun setupTimeRow() {
        binding.layoutTime.tvTitle.setText(TextsR.string.shared_intercity_time)
        binding.layoutTime.root.setOnClickListener(::onTimeRowClick)
    }

    private fun onTimeRowClick(view: View) {
        store.dispatch(
            UserAction.TimeClicked
        )
    }

    private fun setupSeatsRow() {
        binding.layoutSeats.tvTitle.setText(TextsR.string.shared_intercity_seats)
        binding.layoutSeats.root.setOnClickListener(::onSeatsRowClick)
    }

    private fun onSeatsRowClick(view: View) {
        store.dispatch(
            UserAction.SeatsClicked
        )
    }

    /**
     * OK sends CarConfirmed, while Cancel and the dismiss callback both send CarCancelled. The
     * radio buttons are not filled here but by bindCar, when the dialog is shown.
     */
    private fun setupCarPicker() {
        val dialogFactory = dialogFactory
        carPickerDialog = dialogFactory.createDialog(
            context = requireContext(),
            title = requireContext().getString(TextsR.string.shared_intercity_choose),
            view = carPickerBinding.root,
            positiveText = requireContext().getString(TextsR.string.dialog_ok),
            onPositiveClick = ::onCarDialogPositive,
            negativeText = requireContext().getString(TextsR.string.dialog_cancel),
            onNegativeClick = ::onCarDialogNegative,
            dismiss = ::onCarDialogCancel,
        )
    }

    private fun onCarDialogPositive() {
        store.dispatch(
            UserAction.CarConfirmed
        )
    }

    private fun onCarDialogNegative() {
        store.dispatch(
            UserAction.CarCancelled
        )
    }

    /**
     * Bound to the factory's dismiss callback; it sends the same message as the negative button,
     * so closing the dialog any other way counts as a cancel.
     */
    private fun onCarDialogCancel() {
        store.dispatch(
            UserAction.CarCancelled
        )
    }

    /**
     * The plus and minus buttons work from the number shown in tvCount, which bindSeats writes
     * from the draft count.
     */
    private fun setupSeatsPicker() {
        seatsCountPickerBinding.btnMinus.setOnClickListener(::onSeatsDecrement)
        seatsCountPickerBinding.btnPlus.setOnClickListener(::onSeatsIncrement)

        val dialogFactory = dialogFactory
        seatsCountDialog = dialogFactory.createDialog(
            context = requireContext(),
            title = requireContext().getString(TextsR.string.shared_intercity_choose),
            view = seatsCountPickerBinding.root,
            positiveText = requireContext().getString(TextsR.string.dialog_ok),
            onPositiveClick = ::onSeatsDialogPositive,
            negativeText = requireContext().getString(TextsR.string.dialog_cancel),
            onNegativeClick = ::onSeatsDialogNegative,
            dismiss = ::onSeatsDialogCancel,
        )
    }

    /**
     * Reads the count back from the label that render wrote; if the text does not parse, the tap
     * is ignored. No bounds are applied here, so a shown 1 sends SeatsCountChanged(0), and any
     * limit is up to the store.
     */
    private fun onSeatsDecrement(view: View) {
        val seats = seatsCountPickerBinding.tvCount.text.toString().toIntOrNull() ?: return
        store.dispatch(
            UserAction.SeatsCountChanged(seats - 1)
        )
    }

    /**
     * Same read-back as the decrement, but one higher: a shown 4 sends SeatsCountChanged(5).
     */
    private fun onSeatsIncrement(view: View) {
        val seats = seatsCountPickerBinding.tvCount.text.toString().toIntOrNull() ?: return
        store.dispatch(
            UserAction.SeatsCountChanged(seats + 1)
        )
    }

    private fun onSeatsDialogPositive() {
        store.dispatch(
            UserAction.SeatsConfirmed
        )
    }

    private fun onSeatsDialogNegative() {
        store.dispatch(
            UserAction.SeatsCancelled
        )
    }

    private fun onSeatsDialogCancel() {
        store.dispatch(
            UserAction.SeatsCancelled
        )
    }

    /**
     * The price dialog's text field sends drafts through priceChangedListener, and OK or Cancel
     * decides whether the draft is kept.
     */
    private fun setupPriceDialog() {
        val dialogFactory = dialogFactory
        seatPricePickerDialog = dialogFactory.createDialog(
            context = requireContext(),
            title = getString(TextsR.string.shared_intercity_seat_price),
            view = seatPricePickerBinding.root,
            positiveText = requireContext().getString(TextsR.string.dialog_ok),
            onPositiveClick = ::onPriceDialogPositive,
            negativeText = requireContext().getString(TextsR.string.dialog_cancel),
            onNegativeClick = ::onPriceDialogNegative,
            dismiss = ::onPriceDialogCancel,
        )
    }

    private fun onPriceDialogPositive() {
        store.dispatch(
            UserAction.PriceConfirmed
        )
    }

    private fun onPriceDialogNegative() {
        store.dispatch(
            UserAction.PriceCancelled
        )
    }

    private fun onPriceDialogCancel() {
        store.dispatch(
            UserAction.PriceCancelled
        )
    }

    /**
     * Months use a fixed 0..11 range over the months string array. Day and year ranges come from
     * state, so their adapters wait for bindDate. Each wheel listener dispatches a wheel index,
     * not a calendar value.
     */
    private fun setupDatePicker() {
        dateMonthAdapter = MonthWheelAdapter(
            requireContext(),
            resources.getStringArray(TextsR.array.months),
            0,
            11
        )
        datePickerBinding.wvMonth.setViewAdapter(dateMonthAdapter)
        datePickerBinding.wvDay.addChangingListener(::onDayChanged)
        datePickerBinding.wvMonth.addChangingListener(::onMonthChanged)
        datePickerBinding.wvYear.addChangingListener(::onYearChanged)

        val dialogFactory = dialogFactory
        datePickerDialog = dialogFactory.createDialog(
            context = requireContext(),
            title = getString(TextsR.string.shared_intercity_date),
            view = datePickerBinding.root,
            positiveText = requireContext().getString(TextsR.string.dialog_ok),
            onPositiveClick = ::onDateDialogPositive,
            negativeText = requireContext().getString(TextsR.string.dialog_cancel),
            onNegativeClick = ::onDateDialogNegative,
            dismiss = ::onDateDialogCancel,
        )
    }

    private fun onDateDialogPositive() {
        store.dispatch(
            UserAction.DateConfirmed
        )
    }

    private fun onDateDialogNegative() {
        store.dispatch(
            UserAction.DateCancelled
        )
    }

    private fun onDateDialogCancel() {
        store.dispatch(
            UserAction.DateCancelled
        )
    }

    /**
     * newIndex is a position on the wheel, and bindDate maps it as current minus min. With days
     * starting at 5, index 0 stands for day 5.
     */
    private fun onDayChanged(v: WheelView, oldIndex: Int, newIndex: Int) {
        store.dispatch(
            UserAction.DayChanged(newIndex)
        )
    }

    private fun onMonthChanged(v: WheelView, oldIndex: Int, newIndex: Int) {
        store.dispatch(
            UserAction.MonthChanged(newIndex)
        )
    }

    /**
     * As with days, this is an offset from years.min; with years 2024..2026, index 2 stands for
     * the last year.
     */
    private fun onYearChanged(v: WheelView, oldIndex: Int, newIndex: Int) {
        store.dispatch(
            UserAction.YearChanged(newIndex)
        )
    }

    /**
     * The minute and hour adapters are not set here; bindTime builds them from the first
     * timePicker state, since their ranges come from the store.
     */
    private fun setupTimePicker() {
        timePickerBinding.wvMinute.setDisableRightBorder(true)
        timePickerBinding.wvMinute.addChangingListener(::onMinuteChanged)
        timePickerBinding.wvHour.setDisableRightBorder(true)
        timePickerBinding.wvHour.addChangingListener(::onHourChanged)

        val dialogFactory = dialogFactory
        timePickerDialog = dialogFactory.createDialog(
            context = requireContext(),
            title = getString(TextsR.string.shared_intercity_time),
            view = timePickerBinding.root,
            positiveText = requireContext().getString(TextsR.string.dialog_ok),
            onPositiveClick = ::onTimeDialogPositive,
            negativeText = requireContext().getString(TextsR.string.dialog_cancel),
            onNegativeClick = ::onTimeDialogNegative,
            dismiss = ::onTimeDialogCancel,
        )
    }

    private fun onTimeDialogPositive() {
        store.dispatch(
            UserAction.TimeConfirmed
        )
    }

    private fun onTimeDialogNegative() {
        store.dispatch(
            UserAction.TimeCancelled
        )
    }

    private fun onTimeDialogCancel() {
        store.dispatch(
            UserAction.TimeCancelled
        )
    }

    /**
     * Both adapters are built with the initial ranges and the regional settings, which control how
     * the digits are shown. bindDate resets the ranges on every later render.
     */
    private fun setupDateAdapters(
        days: WheelRange<Int>,
        years: WheelRange<Int>,
        settings: RegionalSettings
    ) {
        dateDayAdapter = NumberWheelAdapter(requireContext(), days.min, days.max, settings)
        datePickerBinding.wvDay.setViewAdapter(dateDayAdapter)
        dateYearAdapter = NumberWheelAdapter(requireContext(), years.min, years.max, settings)
        datePickerBinding.wvYear.setViewAdapter(dateYearAdapter)
    }

    /**
     * The minute adapter steps by 5 and the hour adapter by 1, so the minute wheel index counts
     * five-minute slots.
     */
    private fun setupTimeAdapters(
        minutes: WheelRange<Int>,
        hours: WheelRange<Int>,
        settings: RegionalSettings
    ) {
        minuteAdapter = StepWheelAdapter(requireContext(), minutes.min, minutes.max, settings, 5)
        timePickerBinding.wvMinute.setViewAdapter(minuteAdapter)
        hourAdapter = StepWheelAdapter(requireContext(), hours.min, hours.max, settings, 1)
        timePickerBinding.wvHour.setViewAdapter(hourAdapter)
    }

    /**
     * Sends an offset from hours.min; with hours 8..23, index 0 stands for 8.
     */
    private fun onHourChanged(v: WheelView, oldIndex: Int, newIndex: Int) {
        store.dispatch(
            UserAction.HourChanged(newIndex)
        )
    }

    /**
     * Sends a slot index; by the mapping in bindTime, index i stands for minutes.min plus 5 times
     * i, so with min 0, index 3 stands for minute 15.
     */
    private fun onMinuteChanged(v: WheelView, oldIndex: Int, newIndex: Int) {
        store.dispatch(
            UserAction.MinuteChanged(newIndex)
        )
    }

    /**
     * Create mode says create and edit mode says save; both send SubmitClicked.
     */
    private fun setupUpdateButton() {
        val stringId = if (argRouteId == null) {
            TextsR.string.shared_intercity_create
        } else {
            TextsR.string.shared_intercity_save
        }
        binding.btnUpdate.setText(stringId)
        binding.btnUpdate.setOnClickListener(::onUpdateClick)
    }

    private fun onUpdateClick(view: View) {
        store.dispatch(
            UserAction.SubmitClicked
        )
    }

    /**
     * On a load error, render hides the form, shows the error container and returns early, so the
     * rows, dialogs and progress bar keep whatever was rendered last.
     */
    private fun render(state: SharedIntercityFormState) {
        // This is set before the error check so that the back behavior follows the state even on
        // the error screen.
        backPressedCallback.isEnabled = handlesBack(state)

        if (state.loadState.isError()) {
            binding.vFormContent.isVisible = false
            binding.rlErrorContainer.isVisible = true

            return
        }

        // The form stays hidden until the load state leaves initial, and the progress bar shows
        // during both loading and submitting.
        binding.vFormContent.isVisible = !state.loadState.isInitial()
        progressIndicator.isVisible = state.loadState.isLoading() || state.submitState.isLoading()

        // As long as submitState holds the error, every render would show it again, so
        // SubmitErrorShown is sent right after it is shown.
        state.submitState.errorOrNull()?.let {
            coreComponent(requireContext()).errorHandler.show(it)
            store.dispatch(
                UserAction.SubmitErrorShown
            )
        }

        // The scrim covers the form while a submit is in flight.
        binding.vContentScrim.isVisible = state.submitState.isLoading()

        // A new NumberFormat is made for the state's locale on each render, so a change in the
        // settings takes effect on the next render.
        val formatter = NumberFormat.getInstance(state.settings.locale)
        bindRoute(state.route)
        bindCar(state.car)
        bindSeats(
            state.seats,
            formatter,
            state.settings,
        )
        bindDate(state.dateTime, state.settings)
        // The departure waypoint is passed along so the time dialog can name the city whose time
        // is being picked.
        bindTime(
            state.dateTime,
            state.settings,
            state.route.value?.from
        )
        bindPrice(
            state.price,
            state.currency,
        )
        bindComment(state.comment)
    }

    /**
     * isLocked == false is false when the route value is null, so the address views are disabled
     * until a route state exists. A missing address shows the hint instead.
     */
    private fun bindRoute(route: FieldState<RouteState>) {
        binding.tvFrom.isEnabled = route.value?.isLocked == false
        binding.tvFrom.text = route.value?.from?.address ?: departureHint
        binding.tvTo.isEnabled = route.value?.isLocked == false
        binding.tvTo.text = route.value?.to?.address ?: arrivalHint
        binding.btnSwap.isEnabled = route.value?.isLocked == false
        binding.tvAddressError.isVisible = route.value?.hasError == true
        binding.tvAddressError.isVisible = route.value?.hasError == true
    }

    /**
     * setText runs only when the text differs from the state, which keeps the cursor in place
     * while typing. The listener is removed during the write so it does not send the text back.
     */
    private fun bindComment(comment: FieldState<CommentState>) {
        binding.tilComment.isEnabled = comment.value?.isLocked == false
        if (!binding.etComment.rawText.contentEquals(comment.value?.text)) {
            binding.etComment.textChangedListener = null
            binding.etComment.setText(comment.value?.text ?: "")
            binding.etComment.textChangedListener = textChangedListener
        }
    }

    /**
     * The label shows the confirmed seats, or notSelectedHint when there are none. The dialog
     * counter shows the draft count and falls back to 4 when no draft exists.
     */
    private fun bindSeats(
        seats: FieldState<SeatsState>,
        numberFormat: NumberFormat,
        settings: RegionalSettings
    ) {
        binding.layoutSeats.tvValue.text = formatSeats(numberFormat, seats.value?.seats, notSelectedHint)
        binding.layoutSeats.root.isEnabled = seats.value?.isLocked == false

        showDialogIfNeeded(seatsCountDialog, seats.value?.isDialogShown == true)

        val count = (seats.value?.draftCount ?: 4).toString()
        // Local digits are applied only to the counter text; onSeatsDecrement and onSeatsIncrement
        // later parse that same text.
        seatsCountPickerBinding.tvCount.text = if (settings.usesLocalDigits) toLocalDigits(count) else count
    }

    /**
     * The confirmed price always shows two decimals with a '.' separator because of
     * Locale.ENGLISH; for example 250.0 becomes "250.00".
     */
    private fun bindPrice(price: FieldState<PriceState>, currency: String) {
        val priceText = price.value?.price?.let {
            String.format(Locale.ENGLISH, "%.2f", it)
        }
        binding.layoutPrice.tvValue.text = formatPrice(priceFormatter, requireContext(), priceText, currency)
        binding.layoutPrice.root.isEnabled = price.value?.isLocked == false

        // The draft drops the decimals for whole values and keeps two otherwise: 250.0 becomes
        // "250" and 99.5 becomes "99.50".
        val draftText = price.value?.draftPrice?.let {
            if (it % 1.0 == 0.0) it.toLong().toString() else String.format(Locale.ENGLISH, "%.2f", it)
        }
        // Same guard as the comment field: only rewrite when the text differs, and with the
        // listener removed so the write is not sent back as SeatPriceChanged.
        if (!seatPricePickerBinding.etPrice.rawText.contentEquals(draftText)) {
            seatPricePickerBinding.etPrice.textChangedListener = null
            seatPricePickerBinding.etPrice.setText(draftText ?: "")
            seatPricePickerBinding.etPrice.textChangedListener = priceChangedListener
        }

        showDialogIfNeeded(seatPricePickerDialog, price.value?.isDialogShown == true)

        // The row's error line shows the string resource from errorRes, and it is hidden when
        // errorRes is null.
        binding.layoutPrice.tvError.text = price.value?.errorRes?.let { requireContext().getString(it) }
        binding.layoutPrice.tvError.isVisible = price.value?.errorRes != null
    }

    /**
     * The car list is filled only as the dialog opens, through the initializer, so later renders
     * while the dialog is open do not rebuild or re-check the radio buttons.
     */
    private fun bindCar(car: FieldState<CarState>) {
        binding.layoutCar.tvValue.text = car.value?.car?.name ?: notSelectedHint
        binding.layoutCar.root.isEnabled = car.value?.isLocked == false

        showDialogIfNeeded(carPickerDialog, car.value?.isDialogShown == true) {
            fillCars(car)
        }

        binding.layoutCar.tvError.text = car.value?.errorRes?.let { requireContext().getString(it) }
        binding.layoutCar.tvError.isVisible = car.value?.errorRes != null
    }

    /**
     * Clears the group and inflates one radio button per car. generateViewId gives each button a
     * unique id so the RadioGroup can track which one is checked. A button starts checked only
     * when its id matches the draft car.
     */
    private fun fillCars(car: FieldState<CarState>) {
        carPickerBinding.rgCars.removeAllViews()
        car.value?.cars?.forEach { option ->
            val button = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_car_option, carPickerBinding.rgCars, false) as AppCompatRadioButton
            button.id = View.generateViewId()
            button.text = option.name
            val draftCar = car.value?.draftCar
            button.isChecked = draftCar != null && draftCar.id == option.id
            button.setOnClickListener { onCarOptionClick(option) }
            carPickerBinding.rgCars.addView(button)
        }
    }

    private fun onCarOptionClick(option: Car) {
        store.dispatch(
            UserAction.CarSelected(option)
        )
    }

    /**
     * isShowing is null when there is no dialog, and then nothing happens. The dialog is shown,
     * and only then initialized, when it is hidden but wanted. It is dismissed when it is shown
     * but no longer wanted. Repeated renders with the same flag change nothing.
     */
    private fun showDialogIfNeeded(
        dialog: AlertDialog?,
        condition: Boolean,
        initializer: () -> Unit = {}
    ) {
        val isShowing = dialog?.isShowing
        if (isShowing == false && condition) {
            dialog?.show()
            initializer()
        } else if (isShowing == true && !condition) {
            dialog?.dismiss()
        }
    }

    /**
     * When the state has no calendar, the row shows the current date and time instead.
     */
    private fun bindDate(dateTime: FieldState<DateTimeState>, settings: RegionalSettings) {
        binding.layoutDate.tvValue.text = formatDate(
            requireContext(),
            dateTime.value?.calendar ?: Calendar.getInstance(),
            settings
        )
        binding.layoutDate.root.isEnabled = dateTime.value?.isLocked == false

        val datePicker = dateTime.value?.datePicker
        if (datePicker != null) {
            // The adapters are built on the first datePicker, then every render resets the ranges
            // and the selection. The selected index is current minus min: for days 1..31 with
            // current 15, the wheel is set to index 14.
            if (dateDayAdapter == null || dateYearAdapter == null) {
                setupDateAdapters(datePicker.days, datePicker.years, settings)
            }
            dateDayAdapter?.setRange(datePicker.days.min, datePicker.days.max)
            datePickerBinding.wvDay.setCurrentItem(datePicker.days.current - datePicker.days.min)
            dateDayAdapter?.notifyDataInvalidatedEvent()
            datePickerBinding.wvDay.postInvalidate()

            dateMonthAdapter?.setRange(datePicker.months.min, datePicker.months.max)
            datePickerBinding.wvMonth.setCurrentItem(datePicker.months.current - datePicker.months.min)
            dateMonthAdapter?.notifyDataInvalidatedEvent()
            datePickerBinding.wvMonth.postInvalidate()

            dateYearAdapter?.setRange(datePicker.years.min, datePicker.years.max)
            datePickerBinding.wvYear.setCurrentItem(datePicker.years.current - datePicker.years.min)
            dateYearAdapter?.notifyDataInvalidatedEvent()
            datePickerBinding.wvYear.postInvalidate()
        }

        // The date dialog is shown only after its wheels have been set, so it opens at the state's
        // values.
        showDialogIfNeeded(datePickerDialog, dateTime.value?.isDateDialogShown == true)
    }

    private fun bindTime(
        dateTime: FieldState<DateTimeState>,
        settings: RegionalSettings,
        waypoint: Waypoint?
    ) {
        // When the state has no calendar, the row shows the current time instead.
        binding.layoutTime.tvValue.text = formatTime(
            dateTime.value?.calendar ?: Calendar.getInstance(),
            settings
        )
        binding.layoutTime.root.isEnabled = dateTime.value?.isLocked == false

        val cityName = waypoint?.city?.name
        // The city name fills the place template using the state's locale. When there is no city,
        // the label is hidden instead of showing the template with a null in it.
        timePickerBinding.tvPlace.text = String.format(
            formatLocale(settings.locale),
            getString(TextsR.string.shared_intercity_time_place),
            cityName
        )
        timePickerBinding.tvPlace.isVisible = cityName != null

        val timePicker = dateTime.value?.timePicker
        if (timePicker != null) {
            if (minuteAdapter == null || hourAdapter == null) {
                setupTimeAdapters(timePicker.minutes, timePicker.hours, settings)
            }
            // Same rebuild as the date wheels, except the minute offset is divided by the step;
            // for example, min 0 and current 35 give slot 7.
            minuteAdapter?.setRange(timePicker.minutes.min, timePicker.minutes.max)
            // The minute wheel moves in steps of five minutes.
            timePickerBinding.wvMinute.setCurrentItem((timePicker.minutes.current - timePicker.minutes.min) / 5)
            minuteAdapter?.notifyDataInvalidatedEvent()
            timePickerBinding.wvMinute.postInvalidate()
            // A wheel wraps around only when its range starts at 0; with a higher minimum it stops
            // at its ends.
            timePickerBinding.wvMinute.setCyclic(timePicker.minutes.min == 0)

            hourAdapter?.setRange(timePicker.hours.min, timePicker.hours.max)
            timePickerBinding.wvHour.setCurrentItem(timePicker.hours.current - timePicker.hours.min)
            hourAdapter?.notifyDataInvalidatedEvent()
            timePickerBinding.wvHour.postInvalidate()
            timePickerBinding.wvHour.setCyclic(timePicker.hours.min == 0)
        }

        // After the wheels are set, the dialog opens or closes to match the flag, and the row
        // error follows errorRes like the other rows.
        showDialogIfNeeded(timePickerDialog, dateTime.value?.isTimeDialogShown == true)

        binding.layoutTime.tvError.text = dateTime.value?.errorRes?.let { requireContext().getString(it) }
        binding.layoutTime.tvError.isVisible = dateTime.value?.errorRes != null
    }

    /**
     * Close turns the back callback off before leaving the screen, so that back press is not
     * turned into another BackClicked. Finish puts the message under "bundle_key_message", posts
     * it as the "shared_intercity_form" result and pops the back stack. OpenCarEditor opens the
     * car editor with "CREATE". OpenAddressPicker launches the dependency's intent, whose result
     * returns through activityResultLauncher.
     */
    private fun handleNews(news: SharedIntercityFormNews) {
        when (news) {
            is SharedIntercityFormNews.Close -> {
                backPressedCallback.isEnabled = false
                navigateBack(this)
            }

            is SharedIntercityFormNews.Finish -> {
                val bundle = Bundle()
                bundle.putString("bundle_key_message", news.message)
                setFragmentResult("shared_intercity_form", bundle)
                findNavController().popBackStack()
            }

            is SharedIntercityFormNews.OpenCarEditor -> {
                navigateSafely(
                    this,
                    SharedIntercityFormFragmentDirections.actionToCarEditor("CREATE")
                )
            }

            is SharedIntercityFormNews.OpenAddressPicker -> {
                activityResultLauncher.launch(
                    dependencies.addressPickerIntent(
                        requireContext(),
                        news.waypoint,
                        news.position
                    )
                )
            }
        }
    }

    companion object
}
