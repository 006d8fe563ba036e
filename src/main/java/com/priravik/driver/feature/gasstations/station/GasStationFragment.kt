/*
 * Shows one gas station's pumps and fuel types and lets the driver enter a money or liters amount
 * and start refueling. onViewCreated wires the lists, fields and start button, subscribes to the
 * view model's live values, then asks it to load the station whose uid comes from the navigation
 * arguments. User actions go to the view model. Its outputs come back through observers that fill
 * the adapters, reveal view groups step by step, set field errors, show dialogs or navigate to the
 * refuel screen.
 */
package com.priravik.driver.feature.gasstations.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.core.base.BaseFragment
import com.priravik.driver.domain.model.gasstations.FuelType
import com.priravik.driver.domain.model.gasstations.GasPump
import com.priravik.driver.domain.model.gasstations.InputError
import com.priravik.driver.domain.model.gasstations.StartRefuelWarning
import com.priravik.driver.extensions.dp
import com.priravik.driver.extensions.hide
import com.priravik.driver.extensions.isNotNullOrEmpty
import com.priravik.driver.extensions.setErrorText
import com.priravik.driver.extensions.setup
import com.priravik.driver.extensions.show
import com.priravik.driver.extensions.showError
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder
import com.priravik.driver.feature.gasstations.station.holder.FuelTypeViewHolder
import com.priravik.driver.feature.gasstations.station.holder.GasPumpViewHolder
import com.priravik.driver.ui.utils.DividerItemDecoration
import com.priravik.driver.ui.utils.MessageHelper
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemBinding
import com.priravik.driver.widget.adapter.ItemDefinition
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.driver.widget.progressbar.LinearProgressBar

class GasStationFragment : BaseFragment() {

    /**
     * Read lazily from the navigation arguments; arguments!! throws if the fragment was created
     * without a bundle.
     */
    private val station by lazy { GasStationFragmentArgs.fromBundle(arguments!!).station }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it outlives configuration
     * changes but not the fragment itself.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(GasStationViewModel::class.java)
    }

    /**
     * The click handler casts the clicked view's tag to String, which throws if the tag is null or
     * of another type. Picking a pump hides group_data, and showFuelTypes only shows it again once
     * a fuel type is selected.
     */
    private val gasPumpAdapter = ItemAdapter<GasPump, GasPumpViewHolder>().apply {
        addDefinition(ItemDefinition(R.layout.item_gas_pump, ::GasPumpViewHolder))
        setOnItemClick {
            viewModel.selectGasPump(it.tag as String)
            requireView().findViewById<Group>(R.id.group_data).hide()
        }
        // Pumps are keyed by uid here, fuel types by code below.
        setBinding(ItemBinding { item -> item?.uid })
    }

    private val fuelTypeAdapter = ItemAdapter<FuelType, FuelTypeViewHolder>().apply {
        addDefinition(ItemDefinition(R.layout.item_fuel_type, ::FuelTypeViewHolder))
        setOnItemClick { viewModel.selectFuelType(it.tag as String) }
        setBinding(ItemBinding { item -> item?.code })
    }

    /**
     * Both delegates are assigned in initInputFields, which must run before observeViewModel; the
     * sumText and litersText observers use them and would throw
     * UninitializedPropertyAccessException otherwise.
     */
    private lateinit var sumDelegate: AmountInputDelegate
    private lateinit var litersDelegate: AmountInputDelegate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_gas_station, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupGasPumpList()
        setupFuelTypeList()
        initInputFields()
        setupStartButton()

        observeViewModel()

        // Loading starts only after every observer is registered, so the first emissions reach the
        // views.
        viewModel.loadStation(station.uid)
    }

    private fun initInputFields() {
        requireView().findViewById<TextInputLayout>(R.id.til_sum).apply {
            hint = getString(R.string.gas_station_sum_hint, AppState.currencySymbol())
        }
        requireView().findViewById<FormatEditText>(R.id.set_sum).run {
            sumDelegate = AmountInputDelegate(this) {
                // Each change re-reads rawText and parses it, so "12.5" sends 12.5 while empty or
                // non-numeric text sends null.
                viewModel.setSum(requireView().findViewById<FormatEditText>(R.id.set_sum).rawText.toDoubleOrNull())
            }
        }
        requireView().findViewById<FormatEditText>(R.id.net_liters).run {
            litersDelegate = AmountInputDelegate(this) {
                viewModel.setLiters(requireView().findViewById<FormatEditText>(R.id.net_liters).rawText.toDoubleOrNull())
            }
        }
    }

    private fun setupGasPumpList() {
        requireView().findViewById<RecyclerView>(R.id.rv_gas_pumps).apply {
            adapter = gasPumpAdapter
            isNestedScrollingEnabled = false
        }
        // The bar is shown before any data arrives and is hidden only when the progress observer
        // receives false.
        requireView().findViewById<LinearProgressBar>(R.id.progress_loading).show()
    }

    private fun setupFuelTypeList() {
        requireView().findViewById<RecyclerView>(R.id.rv_fuel_types).apply {
            adapter = fuelTypeAdapter
            addItemDecoration(DividerItemDecoration(context, R.drawable.divider_flat, context!!.dp(1)))
            isNestedScrollingEnabled = false
        }
    }

    private fun setupStartButton() {
        requireView().findViewById<Button>(R.id.btn_start_refueling).setOnClickListener {
            // Pressing start passes the station coordinates; a warning dialog may follow, and its
            // confirmation calls a different method with the station uid.
            viewModel.startRefueling(station.latitude, station.longitude)
        }
    }

    private fun observeViewModel() {
        viewModel.run {
            observe(gasPumps, ::showGasPumps)
            observe(fuelTypes, ::showFuelTypes)
            observe(virtualCardBalance, requireView().findViewById<TextView>(R.id.tv_virtual_card_balance)::setText)

            // Text computed by the view model is written back into the fields through the
            // delegates.
            observe(sumText, sumDelegate::setText)
            observe(litersText, litersDelegate::setText)

            // This observer and showRequestProgress both set the button's enabled state, and
            // whichever runs last wins.
            observe(buttonEnabled, requireView().findViewById<Button>(R.id.btn_start_refueling)::setEnabled)

            observe(inputError, ::showInputError)

            // The error is dropped if the fragment is no longer attached to a context.
            observe(error) { context?.let { ctx -> ctx.showError(it) } }

            observe(refuelStarted, ::onRefuelStarted)
            observe(toastMessage) { MessageHelper.show(context, it, false) }
            observe(requestInProgress, ::showRequestProgress)
            observe(progress, ::showProgress)
            observe(warning, ::showWarning)
        }
    }

    // An empty pump list means the station has nothing to offer
    private fun showGasPumps(gasPumps: List<GasPump>) {
        // A non-empty list replaces the adapter items; an empty one takes the empty-state path.
        if (gasPumps.isNotEmpty()) {
            updateGasPumps(gasPumps)
        } else {
            showEmptyState()
        }
    }

    private fun updateGasPumps(items: List<GasPump>) {
        gasPumpAdapter.setItems(items)
        requireView().findViewById<Group>(R.id.group_gas_pumps).show()
        // The fuel type group is only ever shown here, never hidden, so it stays visible after the
        // first selected pump.
        if (items.any { it.isSelected }) requireView().findViewById<Group>(R.id.group_fuel_types).show()
    }

    private fun showFuelTypes(items: List<FuelType>) {
        fuelTypeAdapter.setItems(items)
        // The amount fields appear once some fuel type is marked selected.
        if (items.any { it.isSelected }) requireView().findViewById<Group>(R.id.group_data).show()
    }

    private fun showRequestProgress(requestInProgress: Boolean) {
        // While a request runs, both lists and both amount fields are disabled and lose focus.
        gasPumpAdapter.setEnabled(!requestInProgress)
        fuelTypeAdapter.setEnabled(!requestInProgress)
        listOf(requireView().findViewById<FormatEditText>(R.id.set_sum), requireView().findViewById<FormatEditText>(R.id.net_liters)).forEach {
            it.isEnabled = !requestInProgress
            it.clearFocus()
        }
        // Items may still be null before the first setItems, hence isNotNullOrEmpty. This
        // also respects the view model's buttonEnabled.
        requireView().findViewById<Button>(R.id.btn_start_refueling).isEnabled = gasPumpAdapter.items.isNotNullOrEmpty()
                && fuelTypeAdapter.items.isNotNullOrEmpty()
                && !requestInProgress
                && viewModel.buttonEnabled.value == true
    }

    private fun showInputError(inputError: InputError?) {
        // Each error type maps to a single field. For example, InputError.Liters leaves the sum
        // error null and sets the minimum error on liters, while a null inputError clears both.
        val sumError = if (inputError is InputError.Money) context?.getString(R.string.gas_refuel_money_error) else null
        val litersError = if (inputError is InputError.Liters) context?.getString(R.string.gas_refuel_min_error) else null

        requireView().findViewById<TextInputLayout>(R.id.til_sum).setErrorText(sumError)
        requireView().findViewById<TextInputLayout>(R.id.til_liters).setErrorText(litersError)
    }

    private fun showEmptyState() {
        // The pump group is not hidden here, only the empty layout is revealed and the start
        // button removed.
        requireView().findViewById<View>(R.id.layout_empty_station).show()
        requireView().findViewById<Button>(R.id.btn_start_refueling).hide()
    }

    private fun showProgress(isLoading: Boolean) {
        if (isLoading) requireView().findViewById<LinearProgressBar>(R.id.progress_loading).show() else requireView().findViewById<LinearProgressBar>(R.id.progress_loading).hide()
    }

    private fun onRefuelStarted(refuel: Pair<String, Boolean>) {
        // first is the request string and second whether the connection went through the web
        // socket; both become navigation arguments of the refuel screen.
        val (request, connectedViaWebSocket) = refuel
        val direction = GasStationFragmentDirections.actionGasStationToRefuel(request, connectedViaWebSocket)
        findNavController().navigate(direction)
    }

    private fun setupToolbar() {
        // The title is formatted with the station name, and the back action calls the activity's
        // onBackPressed; activity!! throws if the fragment is detached.
        requireView().findViewById<Toolbar>(R.id.fragment_toolbar).setup(getString(R.string.gas_station_title, station.name), activity!!::onBackPressed)
    }

    private fun showWarning(warning: StartRefuelWarning) {
        // context!! throws if a warning arrives while detached. Confirming calls startRefuel with
        // the station uid, while Close only dismisses.
        AlertDialogBuilder(context!!).apply {
            setMessage(warning.warningMessageRes)
            setPositiveButton(R.string.gas_station_start_refuel_yes)
            setOnPositiveClick { viewModel.startRefuel(station.uid) }
            setNegativeButton(R.string.Close)
        }.show(dialogFragmentManager())
    }

    /**
     * As an expression, this when must cover every StartRefuelWarning case, so any new warning
     * type needs its own message branch here.
     */
    private val StartRefuelWarning.warningMessageRes: Int
        get() = when (this) {
            is StartRefuelWarning.Default -> R.string.gas_station_default_warning
            is StartRefuelWarning.Distance -> R.string.gas_station_distance_warning
        }
}
