package com.priravik.driver.di

import api.ChannelsApi
import app.appComponent
import com.priravik.driver.data.repository.HostRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import com.quararo.surveys.SurveyListViewModel

/** Koin definitions of the support, chat and news screens and the deep links. */
val supportModule = module {
    factory { HostRepository(appComponent(androidContext()).prefs) }
    factory { ChannelsApi(androidContext()) }
    viewModel { SurveyListViewModel(get()) }
}
