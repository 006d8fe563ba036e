/*
 * Runs the screen that creates an intercity direction: a required start place, an optional
 * destination, a set of weekdays and a time window. The views send ViewAction events to the store,
 * and store.bindUi routes each new CreateState to render and each one-off CreateNews to
 * handleNews. Place picking leaves the screen through activity launchers, and their results come
 * back to the store as actions. The bottom-sheet time picker follows state.timePickerTarget:
 * render opens or closes it, and confirm or dismiss reports back to the store. onDestroyView
 * releases the dialog and the list adapter that the view held.
 */
package com.priravik.shared.feature.order_notifications.directions.create.ui

import a60.DirectionModel
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import b60.CreateNews
import b60.CreateState
import b60.ViewAction
import b60.createStore
import ba0.ErrorHandler
import ba0.getErrorHandlers as errorComponent
import common.onTaxseeBackPressed as onPriravikBackPressed
import c90.bindUi
import c90.error
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate as storeFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.priravik.models.Position
import com.priravik.shared.feature.order_notifications.R
import kankan.wheel.widget.WheelView
import di.ComponentProvider
import com.priravik.driver.util.setup as initToolbar
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.DiffBuilder
import wj.ScreenHost
import viewbinding.viewBinding
import y50.DirectionComponent
import yz.PlaceModel
import z50.DayItemBinding
import z50.DialogBinding
import z50.ScreenBinding

/**
 * Serves as the ScreenHost by exposing the root view and the create button.
 */
internal class CreateIntercityDirectionFragment : Fragment(R.layout.order_notifications_direction_create_fragment), ScreenHost {

    private companion object

    /**
     * Holds what parseTime returns, with the hour clamped to 0..23 and the minute to 0..59.
     */
    private data class TimeParts(val hour: Int, val minute: Int)

    // Resolves the component from the context or, failing that, from the application context
    private val directionComponent: DirectionComponent by lazy(LazyThreadSafetyMode.NONE) {
        var context: Context = requireContext()
        if (context !is ComponentProvider) {
            context = context.applicationContext
            if (context !is ComponentProvider) {
                throw Exception("not found ${ComponentProvider::class.java}")
            }
        }
        /**
         * Looks up the factory by the component's class. A missing factory gives null, which fails
         * the type check below and throws, so a badly wired host fails on first use rather than
         * later.
         */
        val component = (context as ComponentProvider).componentFactories[DirectionComponent::class.java]?.invoke()
        if (component !is DirectionComponent) {
            throw Exception("$component is not ${DirectionComponent::class.java}")
        }
        component
    }
    private val store by storeFactory { createStore(this) }
    private val binding: ScreenBinding by viewBinding { ScreenBinding.bind(requireView()) }

    /**
     * For the start place, only a parsed place reaches the store. A cancelled result, or an OK
     * result whose intent has no place, leaves the current start place unchanged.
     */
    private val fromLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val place = result.data?.let(::parsePlace)
            if (place != null) {
                store.accept(ViewAction.Click.PlaceChosen(place))
            }
        }
    }

    /**
     * Unlike the start-place launcher, this one forwards null too. An OK result without a place
     * can therefore reset the destination, which render shows as the "any place" text.
     */
    private val toLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val place = result.data?.let(::parsePlace)
            store.accept(ViewAction.Click.PlaceChosenOrNull(place))
        }
    }

    /**
     * Indexed by dayNumber - 1, so day numbers are 1-based: dayNumber 1 maps to the first array
     * entry.
     */
    private val dayNames by lazy { resources.getStringArray(R.array.ui_common_dayNames) }
    /**
     * Built when the fragment is created, before any view exists. setupDays attaches it to the
     * list and onDestroyView detaches it.
     */
    private val adapter = AdapterBuilder<DirectionModel.Days.Day>(emptyList()).apply {
        addItem(
            ContentItemBuilder<DirectionModel.Days.Day>().apply {
                itemClass(DirectionModel.Days.Day::class.java)
                layout(R.layout.order_notifications_direction_create_day_list_item)
                content { day ->
                    val binding = DayItemBinding.bind(itemView)
                    binding.root.isSelected = day.isChosen
                    binding.tvName.text = dayNames[day.dayNumber - 1]
                    binding.ivCheck.isInvisible = !day.isChosen
                    binding.root.setOnClickListener {
                        store.accept(ViewAction.Click.DaySelected(day))
                    }
                }
            }
        )
        // Rows are matched by dayNumber and compared only by isChosen, so toggling a day rebinds
        // just that row.
        diff(
            DiffBuilder<DirectionModel.Days.Day>().apply {
                areItemsTheSame { item1, item2 -> item1.dayNumber == item2.dayNumber }
                areContentsTheSame { item1, item2 -> item1.isChosen == item2.isChosen }
            }.build()
        )
    }.build()
    /**
     * Non-null only while a time sheet is open. It is cleared on confirm, on dismiss, when the
     * state has no target, and when the view is destroyed.
     */
    private var timePickerDialog: BottomSheetDialog? = null

    /**
     * Found by id on every access, because the binding gives no direct reference to this view.
     */
    private val progressView: BaseProgressIndicator<*>
        get() = binding.root.findViewById(R.id.progress)

    private val toolbar: Toolbar
        get() = binding.root.findViewById(R.id.toolbar)

    private val errorHandler: ErrorHandler
        get() = requireContext().errorComponent().errorHandler()

    override fun screenView(): View = requireView()

    override fun createButton(): MaterialButton = binding.btnCreateDirection

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupClicks()
        setupDays()
        binding.btnCreateDirection.setOnClickListener {
            store.accept(ViewAction.Click.CreateClick)
        }

        store.bindUi(
            lifecycleOwner = viewLifecycleOwner,
            renderFun = ::render,
            newsFun = ::handleNews
        )
    }

    /**
     * The dismiss listener is removed before the dialog is dismissed. Otherwise tearing down the
     * view would send TimePickerDismissed to the store as if the user had closed the sheet.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timePickerDialog?.setOnDismissListener(null)
        timePickerDialog?.dismiss()
        timePickerDialog = null
        binding.daysList.adapter = null
    }

    private fun handleNews(news: CreateNews) {
        when (news) {
            is CreateNews.Back -> onPriravikBackPressed()
            is CreateNews.PickFrom -> {
                // The start-place picker is asked not to allow an empty location, while the
                // destination picker below allows one, matching the nullable toPlace.
                fromLauncher.launch(
                    directionComponent.chooseLocationIntent(
                        requireContext(),
                        getString(R.string.order_notifications_directions_filter_choose_from),
                        isNullLocation = false
                    )
                )
            }
            is CreateNews.PickTo -> {
                toLauncher.launch(
                    directionComponent.chooseLocationIntent(
                        requireContext(),
                        getString(R.string.order_notifications_directions_filter_choose_to),
                        isNullLocation = true
                    )
                )
            }
        }
    }

    private fun render(state: CreateState) {
        if (state.result.isLoading) {
            progressView.show()
        } else {
            progressView.hide()
        }

        // After showing the error, the fragment sends ErrorDismissed so the store can drop it.
        // That way a later render of the state does not handle the same error again.
        state.result.error?.let { error ->
            errorHandler.handle(error)
            store.accept(ViewAction.Click.ErrorDismissed)
        }

        // Until the store has data, only progress and error are updated; the lists, fields and
        // time picker are left as they are.
        val model = state.result.data ?: return

        adapter.submitList(model.days.items)
        binding.tvDaysError.isVisible = model.days.hasError
        binding.tvDaysHint.isVisible = !model.days.hasError

        binding.tvTimesError.isVisible = model.time.hasError

        binding.tvFromLocation.text = model.fromPlace.name.orEmpty()
        binding.tvToLocation.text =
            model.toPlace?.name ?: getString(R.string.order_notifications_directions_filter_any_place)
        binding.etFromTime.setText(getString(R.string.order_notifications_directions_filter_time_from, model.time.start))
        binding.tvToTime.text = getString(R.string.order_notifications_directions_filter_time_to, model.time.finish)

        // Time picker dialog
        showTimePicker(state)
    }

    private fun showTimePicker(state: CreateState) {
        // The picker is driven only by state. A null target closes any open sheet without telling
        // the store, since the store already cleared the target.
        val target = state.timePickerTarget

        if (target == null) {
            timePickerDialog?.setOnDismissListener(null)
            timePickerDialog?.dismiss()
            timePickerDialog = null
            return
        }

        // An open sheet is not rebuilt on later renders, so the wheel positions the user scrolled
        // to survive state updates.
        if (timePickerDialog?.isShowing == true) return

        val model = state.result.data ?: return

        val dialogBinding = DialogBinding.inflate(layoutInflater)
        dialogBinding.tvTitle.text = getString(
            when (target) {
                CreateState.Target.From -> R.string.order_notifications_directions_filter_time_dialog_title
                CreateState.Target.To -> R.string.order_notifications_directions_filter_dialog_time_to_title
            }
        )

        val currentTime = when (target) {
            CreateState.Target.From -> model.time.start
            CreateState.Target.To -> model.time.finish
        }
        // Seeds the wheels from the shown time. For example, "07:30" gives hour 7 and minute 30.
        val (hour, minute) = parseTime(currentTime)

        val hourAdapter = NumericWheelAdapter(requireContext(), 24)
            .also { it.value = hour }
        val minuteAdapter = NumericWheelAdapter(requireContext(), 60)
            .also { it.value = minute }

        dialogBinding.hoursWheel.setup(hourAdapter)
        dialogBinding.minutesWheel.setup(minuteAdapter)

        // The dismiss listener is detached first, so confirming sends only TimeSelected and never
        // a TimePickerDismissed after it.
        dialogBinding.btnConfirm.setOnClickListener {
            timePickerDialog?.setOnDismissListener(null)
            store.accept(
                ViewAction.Click.TimeSelected(
                    hourAdapter.value,
                    minuteAdapter.value
                )
            )
            timePickerDialog?.dismiss()
            timePickerDialog = null
        }

        timePickerDialog = BottomSheetDialog(requireContext()).apply {
            setContentView(dialogBinding.root)
            // Runs when the sheet is closed by swipe, back or an outside tap. It clears the
            // reference and tells the store, so the target can be reset.
            setOnDismissListener {
                timePickerDialog = null
                store.accept(ViewAction.Click.TimePickerDismissed)
            }
            show()
        }
    }

    /**
     * The adapter is also added as the wheel's changing listener so it can track scrolling, which
     * is why confirm reads hourAdapter.value and minuteAdapter.value. currentItem is set last to
     * scroll the wheel to the adapter's seeded position.
     */
    private fun WheelView.setup(adapter: NumericWheelAdapter) {
        this.viewAdapter = adapter
        isCyclic = true
        setDisableRightBorder(true)
        addChangingListener(adapter)
        currentItem = adapter.currentIndex
    }

    private fun setupToolbar() {
        toolbar.initToolbar(getString(R.string.title_NewRoute), this::onPriravikBackPressed)
    }

    private fun setupDays() {
        binding.daysList.adapter = adapter
        binding.daysList.itemAnimator = null
    }

    /**
     * The input layout, its end icon and the inner text view all send the same action, so a tap
     * anywhere on a field behaves the same.
     */
    private fun setupClicks() {
        binding.tilFromLocation.setOnClickListener {
            store.accept(ViewAction.Click.PlaceFromClick)
        }
        binding.tilFromLocation.setEndIconOnClickListener {
            store.accept(ViewAction.Click.PlaceFromClick)
        }
        binding.tvFromLocation.setOnClickListener {
            store.accept(ViewAction.Click.PlaceFromClick)
        }

        binding.tilToLocation.setOnClickListener {
            store.accept(ViewAction.Click.PlaceToClick)
        }
        binding.tilToLocation.setEndIconOnClickListener {
            store.accept(ViewAction.Click.PlaceToClick)
        }
        binding.tvToLocation.setOnClickListener {
            store.accept(ViewAction.Click.PlaceToClick)
        }

        binding.tilFromTime.setOnClickListener {
            store.accept(ViewAction.Click.TimeFromClick)
        }
        binding.etFromTime.setOnClickListener {
            store.accept(ViewAction.Click.TimeFromClick)
        }

        binding.tilToTime.setOnClickListener {
            store.accept(ViewAction.Click.TimeToClick)
        }
        binding.tvToTime.setOnClickListener {
            store.accept(ViewAction.Click.TimeToClick)
        }
    }

    /**
     * Reads the picker's extras by key. The id defaults to 0, the name may be null, and the
     * position is always empty, so only the id and name come from the result.
     */
    private fun parsePlace(intent: Intent): PlaceModel? = if (intent.getBooleanExtra("has-place", false)) {
        PlaceModel(
            intent.getIntExtra("place-id", 0),
            intent.getStringExtra("place-name"),
            Position.empty()
        )
    } else {
        null
    }

    /**
     * Missing or non-numeric parts become 0, and out-of-range values are clamped. For example,
     * "9:5" gives 9:05, "25:70" gives 23:59, and "" or "abc" gives 0:00.
     */
    private fun parseTime(time: String): TimeParts {
        val parts = time.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return TimeParts(hour.coerceIn(0, 23), minute.coerceIn(0, 59))
    }

}
