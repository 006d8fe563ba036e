package com.priravik.driver.di

import api.ChannelsApi
import app.appComponent
import com.priravik.driver.data.repository.HostRepository
import com.priravik.driver.data.repository.TicketRepository
import com.priravik.driver.feature.ticketlist.TicketListView
import com.priravik.driver.feature.ticketlist.TicketListViewModel
import com.priravik.driver.feature.ticketmessagelist.TicketMessageListPresenter
import com.priravik.driver.feature.ticketmessagelist.TicketMessageListView
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import com.quararo.surveys.SurveyListViewModel
import com.quararo.feedback.FeedbackFeature
import com.quararo.feedback.TicketsFeedbackFeature
import com.quararo.support.SupportAnalytics
import com.quararo.support.SupportViewModel
import com.quararo.web.WebFeature
import com.quararo.web.WebViewFeature
import t5.SupportInteractor

/** Koin definitions of the support, chat and news screens and the deep links. */
val supportModule = module {
    factory { HostRepository(appComponent(androidContext()).prefs) }
    factory { ChannelsApi(androidContext()) }
    viewModel { SurveyListViewModel(get()) }
    factory { TicketRepository(androidContext()) }
    factory<WebFeature> { WebViewFeature() }
    factory<FeedbackFeature> { TicketsFeedbackFeature() }
    single { SupportInteractor(androidContext()) }
    viewModel { SupportViewModel(get(), SupportAnalytics()) }
    factory { (view: TicketListView) -> TicketListViewModel(view, get()) }
    factory { (view: TicketMessageListView) -> TicketMessageListPresenter(view, get()) }
}
