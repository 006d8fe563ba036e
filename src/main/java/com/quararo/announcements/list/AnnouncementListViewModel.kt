/*
 * Drives an organization's announcement list. onShowView fetches the announcements for the
 * organization id from saved state, publishes them, and reports the list size and unread count to
 * analytics. onItemClick records the click and emits the item through openItem for the screen to
 * act on. The loading flag is set true before each fetch and false after it.
 */
package com.quararo.announcements.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import com.quararo.announcements.AnnouncementAnalytics
import domain.AnnouncementInteractor
import pk.SingleLiveEvent
import model.AnnouncementItem

internal class AnnouncementListViewModel(
    stateHandle: SavedStateHandle,
    private val interactor: AnnouncementInteractor,
    private val analytics: AnnouncementAnalytics
) : BaseViewModel() {
    private val args = AnnouncementListArgs.fromSavedStateHandle(stateHandle)

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _items = MutableLiveData<List<AnnouncementItem>>(listOf())
    val items: LiveData<List<AnnouncementItem>> = _items

    private val _openItem = SingleLiveEvent<AnnouncementItem>()
    val openItem: LiveData<AnnouncementItem> = _openItem

    fun onItemClick(item: AnnouncementItem) {
        analytics.trackItemClick(item.organizationId, item.id, item.isNew)
        _openItem.value = item
    }

    /**
     * Each call fetches again and replaces the whole list, so calling it whenever the view is
     * shown keeps items current.
     */
    fun onShowView() {
        launch {
            _loading.value = true

            val orgId = args.organizationId
            val list = interactor.getAnnouncements(orgId)
            _items.value = list

            // An item counts as unread when isNew is true. For example, a list of 5 with 2 new
            // items reports size 5 and unread count 2.
            val unreadCount = list.count { it.isNew }
            analytics.trackList(orgId, list.size, unreadCount)

            _loading.value = false
        }
    }
}
