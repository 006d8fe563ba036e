/*
 * Registers Koin definitions for the support, ticket, survey, social-page and announcement screens
 * and the deep-link host store. Announcement presenters receive view models built through
 * viewModelOf, which keeps one per fragment and class in the fragment's ViewModelStore. The Koin
 * parameters seed each one's SavedStateHandle. KoinViewModelFactory lets a ViewModelProvider build
 * view models from this module's viewModel definitions.
 */
package com.priravik.driver.di

import analytics.AnnouncementAnalyticsApi
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import api.ChannelsApi
import com.priravik.driver.feature.announcements.announcement_details.AnnouncementDetailsPresenter
import com.priravik.driver.feature.announcements.announcement_details.AnnouncementDetailsView
import com.priravik.driver.feature.announcements.announcement_list.AnnouncementListPresenter
import com.priravik.driver.feature.announcements.announcement_list.AnnouncementListView
import com.priravik.driver.feature.announcements.organizations.OrganizationsPresenter
import com.priravik.driver.feature.announcements.organizations.OrganizationsView
import com.quararo.announcements.AnnouncementAnalytics
import com.quararo.announcements.details.AnnouncementDetailsViewModel
import com.quararo.announcements.list.AnnouncementListViewModel
import com.quararo.announcements.organizations.AnnouncementOrganizationsViewModel
import com.quararo.social_pages.SocialPagesAnalytics
import com.quararo.social_pages.SocialPagesViewModel
import domain.AnnouncementInteractor
import he.GetSocialPageGroup
import org.koin.core.Koin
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
    // Single: one interactor for the whole Koin lifetime rather than a new one per resolve; the
    // announcement interactor below works the same way.
    single { SupportInteractor(androidContext()) }
    viewModel { SupportViewModel(get(), SupportAnalytics()) }
    viewModel { SocialPagesViewModel(GetSocialPageGroup(androidContext()), SocialPagesAnalytics()) }
    single { AnnouncementInteractor(androidContext()) }
    // The view must also be a ViewModelStoreOwner, or the cast in viewModelOf throws. The lambda,
    // and its get(), runs only while the fragment's store holds no view model of this class.
    factory { (view: OrganizationsView) -> OrganizationsPresenter(view, viewModelOf(view) { AnnouncementOrganizationsViewModel(get(), AnnouncementAnalyticsApi()) }) }
    // Because a stored view model is reused, the id counts only on the first resolve: ids "7" then
    // "9" for one fragment leave the view model with "7".
    factory { (view: AnnouncementListView, organizationId: String) ->
        AnnouncementListPresenter(view, viewModelOf(view) { AnnouncementListViewModel(SavedStateHandle(mapOf("organizationId" to organizationId)), get(), AnnouncementAnalytics()) })
    }
    factory { (view: AnnouncementDetailsView, organizationId: String, announcementId: String) ->
        val args = mapOf("organizationId" to organizationId, "announcementId" to announcementId)
        AnnouncementDetailsPresenter(view, viewModelOf(view) { AnnouncementDetailsViewModel(SavedStateHandle(args), get()) })
    }
    factory { (view: TicketListView) -> TicketListViewModel(view, get()) }
    factory { (view: TicketMessageListView) -> TicketMessageListPresenter(view, get()) }
}

/** The screen's [VM], kept by [owner] (a fragment) across its views, made by [create] the first time. */
private inline fun <reified VM : ViewModel> viewModelOf(owner: Any, crossinline create: () -> VM): VM =
    ViewModelProvider(owner as ViewModelStoreOwner, object : ViewModelProvider.Factory {
        // Unchecked but consistent here: ViewModelProvider asks for VM::class.java, the only class
        // this factory is used with, and create() returns a VM.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    })[VM::class.java]

/** Makes a screen's view models by their Koin definitions. */
class KoinViewModelFactory(private val koin: Koin) : ViewModelProvider.Factory {
    /**
     * Koin resolves the view model by its class and throws if no definition exists; the provider
     * stores the result, so this runs once per owner and class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = koin.get(modelClass.kotlin)
}
