/*
 * Registers Koin factories for the profile and settings screens. Each screen object is built for
 * each resolve from the screen view passed as a parameter and from the context Koin was started
 * with. The car-change entry wires a presenter, its interactor and a view-model factory together.
 */
package com.priravik.driver.di

import app.appComponent
import com.priravik.driver.feature.appsetting.FontScalePresenter
import com.priravik.driver.feature.appsetting.FontScaleView
import com.priravik.driver.feature.driverinfo.changeinn.ChangeInnView
import com.priravik.driver.feature.driverinfo.changeinn.ChangeInnViewModel
import analytics.analyticsComponent
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarPresenter
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarView
import com.quararo.profile.changecar.ChangeCarViewModel
import events.AppEventPublisher
import l5.ChangeCarInteractor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** What the profile and settings screens resolve through Koin, each given its screen. */
val profileModule = module {
    factory { (view: FontScaleView) -> FontScalePresenter(view, appComponent(androidContext()).prefs) }
    factory { (view: com.priravik.driver.feature.photoreview.PhotoReviewView) -> com.priravik.driver.feature.photoreview.PhotoReviewPresenter(view, androidContext()) }
    factory { (view: com.priravik.driver.feature.photoreview.preview.PreviewView) -> com.priravik.driver.feature.photoreview.preview.PreviewPresenter(view) }
    factory { (view: ChangeInnView) -> ChangeInnViewModel(view, androidContext()) }
    // The presenter and the view model it makes share one interactor instance, made once per
    // resolve.
    factory { (view: ChangeCarView) ->
        val context = androidContext()
        val interactor = ChangeCarInteractor(context)
        // The lambda defers making the view model, and reading the analytics tracker's lazy value,
        // until the presenter invokes it.
        ChangeCarPresenter(view, interactor) {
            ChangeCarViewModel(interactor, k5.AnalyticsTracker(analyticsComponent(context).lazyAnalyticsTracker.value), AppEventPublisher(context))
        }
    }
}
