package com.priravik.driver.feature.driverinfo.changecar

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.priravik.driver.domain.model.changecar.Automobile
import com.quararo.profile.changecar.CarItem
import com.quararo.profile.changecar.ChangeCarViewModel
import java.util.WeakHashMap
import l5.ChangeCarInteractor

/**
 * Drives the car screen ([view], an activity) from its [ChangeCarViewModel], which it keeps in the
 * screen's view-model store: the screen's calls go to the view model, and what the view model
 * publishes goes back to the screen.
 */
class ChangeCarPresenter(private val view: ChangeCarView, private val interactor: ChangeCarInteractor, create: () -> Any) {
    private val viewModel = ViewModelProvider(view as ViewModelStoreOwner, viewModelFactory { initializer { create() as ChangeCarViewModel } })[ChangeCarViewModel::class.java]

    init {
        presenters[view] = this
        val owner = view as LifecycleOwner
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) { presenters.remove(view) }
        })
        viewModel.loadingLiveData.observe(owner) { if (it) view.showLoading() else view.hideLoading() }
        viewModel.carItems.observe(owner) { items ->
            view.showCars(items.filterIsInstance<CarItem.Car>().map { it.car })
            if (CarItem.AddCar in items) interactor.addCarUrl?.let(view::showAddCarLink)
        }
        viewModel.carSelection.observe(owner, view::confirmRemoveCar)
        viewModel.removeMessage.observe(owner) { it?.let(view::showMessage) }
        viewModel.finish.observe(owner) { view.showErrorAndFinish("") }
        viewModel.errors.observe(owner, view::showLoadError)
    }

    fun loadCars() = viewModel.onShownScreen()

    /** Makes [car] the chosen one (not saved yet); with [remove] asks to remove it instead. */
    @JvmOverloads
    fun selectCar(car: Automobile, remove: Boolean = false) = if (remove) removeCar(car) else viewModel.onSelectCarClicked(car)

    fun saveSelectedCar(car: Automobile) {
        viewModel.onSelectCarClicked(car)
        viewModel.onSaveClicked()
    }

    /** Removes [car] once [confirmed]; unconfirmed, the screen is asked to confirm first. */
    @JvmOverloads
    fun removeCar(car: Automobile, confirmed: Boolean = false) = viewModel.onRemoveCarClicked(car, confirmed)

    companion object {
        private val presenters = WeakHashMap<ChangeCarView, ChangeCarPresenter>()

        /** The presenter of the screen [view], for its rows. */
        @JvmStatic
        fun of(view: Any?): ChangeCarPresenter? = presenters[view]
    }
}
