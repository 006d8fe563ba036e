/*
 * Loads one announcement's details when the view model is created, using the organization and
 * announcement ids read from saved state. It exposes the result and a loading flag as LiveData for
 * the screen to observe.
 */
package com.quararo.announcements.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import domain.AnnouncementInteractor
import model.AnnouncementDetails

internal class AnnouncementDetailsViewModel(
    stateHandle: SavedStateHandle,
    private val interactor: AnnouncementInteractor
) : BaseViewModel() {
    private val args = AnnouncementDetailsArgs.fromSavedStateHandle(stateHandle)

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Starts as null, so observers see no announcement until the load in init assigns one.
     */
    private val _announcement = MutableLiveData<AnnouncementDetails?>(null)
    val announcement: LiveData<AnnouncementDetails?> = _announcement

    init {
        launch {
            _loading.value = true
            _announcement.value = interactor.getAnnouncement(args.organizationId, args.announcementId)
            _loading.value = false
        }
    }
}
