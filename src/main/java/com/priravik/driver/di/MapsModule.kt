/*
 * Registers Koin factories for the map screens, so each resolve builds a new object. Every
 * presenter takes the screen view passed as a Koin parameter, and some also take the context Koin
 * was started with.
 */
package com.priravik.driver.di

import com.priravik.driver.feature.address.SearchMapView
import com.priravik.driver.feature.citymaps.offline.OfflineMapsPresenter
import com.priravik.driver.feature.citymaps.offline.OfflineMapsView
import com.priravik.driver.feature.map.PanicMapPresenter
import com.priravik.driver.feature.map.PanicMapView
import com.priravik.driver.settings.maps.online.OnlineMapsViewModel
import org.koin.android.ext.koin.androidContext
import com.priravik.driver.feature.address.SearchPresenter
import org.koin.dsl.module

/** What the map screens resolve through Koin, each given its screen. */
val mapsModule = module {
    factory { (view: SearchMapView) -> SearchPresenter(view) }
    factory { (view: OfflineMapsView) -> OfflineMapsPresenter(view, androidContext()) }
    // Takes no Koin parameter, unlike the other three definitions.
    factory { OnlineMapsViewModel(androidContext()) }
    factory { (view: PanicMapView) -> PanicMapPresenter(view) }
}
