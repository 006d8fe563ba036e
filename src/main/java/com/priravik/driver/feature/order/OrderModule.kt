/*
 * Declares the Koin definitions: single ones are shared for the app's life, and factory ones are
 * built anew on each get. Presenters that take a view, navigator or overlay get it as a parameter
 * at get, with OrderApi or the context resolved from the module.
 */
package com.priravik.driver.feature.order

import Z7.CommandInvoker
import analytics.AppEvent
import app.appComponent
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.interactors.review.InAppReviewInteractor
import controllers.AppToastController
import controllers.ForegroundNotificationController
import controllers.ToastController
import http.HttpClient
import network.networkComponent
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import com.priravik.driver.feature.order.complete.CompleteOrderPresenter
import com.priravik.driver.feature.order.complete.ProgressView
import com.priravik.driver.remote.api.OfferRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import sound.SoundsController

/** The current order's classes: the order card, its tabs, and the order commands with what they use. */
val orderModule = module {
    single { CommandInvoker() }
    factory { OrderActionsInvoker(get()) }
    single { HttpClient(networkComponent(androidContext()).apiClient) }
    single<ToastController> { AppToastController(androidContext()) }
    single { SoundsController() }
    single { ForegroundNotificationController(androidContext()) }
    single { AppEvent() }
    // The qualifier "single" must be given to get this scope. SupervisorJob keeps one failed child
    // from cancelling the others, and the children run on the main thread.
    single<CoroutineScope>(named("single")) { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    factory { OfferRepository(networkComponent(androidContext()).apiClient) }
    factory { OrderApi(androidContext()) }
    factory { OrderAnalytics() }
    // One OrderViewModel serves every get, so its order and counters are shared, while each get of
    // OrderAnalytics builds a new one.
    single { OrderViewModel() }
    factory { InAppReviewInteractor(appComponent(androidContext()).prefs) }
    factory { (overlay: OverlayController) -> OrderMainPresenter(overlay) }
    factory { (navigator: OrderNavigator) -> OrderPresenter(navigator, get()) }
    factory { (view: OrderInfoView) -> InfoPresenter(view, get()) }
    factory { (view: OrderMapView) -> MapPresenter(view, get()) }
    factory { (view: ProgressView) -> CompleteOrderPresenter(view, androidContext()) }
}
