/*
 * Turns the page group from getSocialPageGroup into a list of an optional title header followed by
 * one card per page, exposed as LiveData with a loading flag around the load. A card click is
 * tracked, then routed by its navigation type to either a navigation event or a card click event,
 * each held in a SingleLiveEvent.
 */
package com.quararo.social_pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import he.GetSocialPageGroup
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import vj.NavigationEvent
import vj.NavigationEvent.NavigationType
import xg.BaseViewModel
import pk.SingleLiveEvent

class SocialPagesViewModel(
    getSocialPageGroup: GetSocialPageGroup,
    private val analytics: SocialPagesAnalytics,
) : BaseViewModel() {

    private val loading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> get() = loading

    private val itemsResult = getSocialPageGroup()
        .onStart {
            loading.postValue(true)
        }
        .map { group ->
            buildList<ListItem> {
                // A group with an empty title yields cards only, e.g. title "" with three pages
                // gives three CardItems and no TextItem.
                if (group.title.isNotEmpty()) {
                    add(ListItem.TextItem(group.title))
                }

                addAll(group.items.map { ListItem.CardItem(it) })
            }
        }
        .onEach {
            loading.postValue(false)
        }
        .catch {
            loading.postValue(false)
            emit(emptyList())
        }
        .asLiveData()

    val items: LiveData<List<ListItem>> get() = itemsResult

    private val itemClicksEvent = SingleLiveEvent<ListItem.CardItem>()
    val itemClickEvents: LiveData<ListItem.CardItem> get() = itemClicksEvent

    private val navigationEvent = SingleLiveEvent<NavigationEvent>()
    val navigationEvents: LiveData<NavigationEvent> get() = navigationEvent

    fun onItemClicked(item: ListItem.CardItem) {
        launch {
            analytics.trackClick(item.page.analyticsId)

            // Internal pages hand their own NavigationEvent to navigationEvents, while External
            // pages pass the whole card to itemClickEvents for the view to open.
            when (item.page.navigation.type) {
                NavigationType.Internal -> navigationEvent.value = item.page.navigation
                NavigationType.External -> itemClicksEvent.value = item
            }
        }
    }
}
