/*
 * Injects the profile screen's fields and supplies a factory that builds DriverInfoViewModel from
 * objects made over the application context.
 */
package com.quararo.profile

import address.AddressStateInteractor
import analytics.analyticsComponent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import driver.DriverInteractor
import driver.PushMessageInteractor
import injection.Injector
import login.loginComponent

/** Base of the profile screen: its fields are injected before it starts, and its view model is made with what it needs. */
abstract class BaseDriverInfoActivity : AppCompatActivity() {
    /**
     * Read each time a provider needs a factory; the initializer runs only when no view model is
     * stored for this screen yet.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory {
            initializer {
                // The application context keeps the view model from holding this activity past its
                // life.
                val context = applicationContext
                DriverInfoViewModel(
                    loginComponent(context).loginAnalytics,
                    DriverInteractor(context),
                    AddressStateInteractor(context),
                    tracking.Analytics(analyticsComponent(context).lazyAnalyticsTracker.value),
                    PushMessageInteractor(context),
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the injected fields are already set when restored
        // fragments start using them.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
    }
}
