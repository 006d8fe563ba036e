package com.quararo.buy_shift

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.priravik.driver.ui.activities.BaseActivity
import domain.ShiftInteractor

/**
 * Base of the shift screens: [canInitialize] tells that the layout is set and the screen may wire
 * its views; its view models are made with the shift interactor.
 */
abstract class BaseShiftActivity : BaseActivity() {
    @JvmField
    protected var canInitialize = false

    override fun setContentLayout(layoutId: Int, hasAppbarLayout: Boolean, hasCoordinator: Boolean): Boolean =
        super.setContentLayout(layoutId, hasAppbarLayout, hasCoordinator).also { canInitialize = it }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory { initializer { ShiftListViewModel(ShiftInteractor(applicationContext)) } }
}
