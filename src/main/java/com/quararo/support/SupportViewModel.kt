/*
 * Loads the FAQ list once at construction, exposing it with a loading flag, and maps each FAQ tap
 * to one of three one-shot events. A section requests contact, an external item emits its link and
 * id, and an internal or redirect item becomes an internal NavigationEvent. onError also clears
 * the loading flag.
 */
package com.quararo.support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import model.SupportItem
import vj.NavigationEvent
import vj.NavigationEvent.NavigationType
import xg.BaseViewModel
import pk.SingleLiveEvent
import t5.SupportInteractor

class SupportViewModel(
    private val supportInteractor: SupportInteractor,
    private val analytics: SupportAnalytics,
) : BaseViewModel() {

    private val loading : MutableLiveData<Boolean?> = MutableLiveData(false)
    val isLoading : LiveData<Boolean?> get() = loading

    private val faqs = MutableLiveData<List<SupportItem>>(emptyList())
    val faqItems: LiveData<List<SupportItem>> get() = faqs

    private val contactRequestEvents = SingleLiveEvent<Unit>()

    private val links = SingleLiveEvent<Pair<String, String>>()

    private val navigationEvent = SingleLiveEvent<NavigationEvent>()

    init {
        analytics.trackScreenView()
        // If getFaqs throws, the false post below is skipped, and the onError override is what
        // resets loading.
        launch {
            loading.postValue(true)
            faqs.postValue(supportInteractor.getFaqs())
            loading.postValue(false)
        }
    }

    val requestEvents: LiveData<Unit> get() = contactRequestEvents


    val navigationLinks: LiveData<Pair<String, String>> get() = links
    val navigationEvents: LiveData<NavigationEvent> get() = navigationEvent

    fun onFaqClicked(faq: SupportItem) {
        launch {
            analytics.trackFaqClick(faq.id, faq.title, faq.isSection)

            // A section always triggers the contact request and ignores its link.
            if (faq.isSection) {
                contactRequestEvents.value = Unit
                return@launch
            }

            // Items without a link are ignored
            val faqLink = faq.link?.takeIf { it.isNotEmpty() } ?: return@launch

            // The item must be neither internal nor redirect to go out as a (link, id) pair. For
            // example, isInternal false with isRedirect true still navigates internally.
            if (!faq.isInternal && !faq.isRedirect) {
                links.value = faqLink to faq.id
            } else {
                navigationEvent.value = NavigationEvent(faqLink, NavigationType.Internal)
            }
        }
    }

    /**
     * Ensures a failed load does not leave the loading indicator on.
     */
    override fun onError(e: Exception) {
        super.onError(e)
        loading.postValue(false)
    }

    override fun onCleared() {
        super.onCleared()

        // Asks the interactor to release its state once the view model is cleared.
        launch {
            supportInteractor.clear()
        }
    }
}
