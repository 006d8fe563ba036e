/*
 * Loads the organizations and either lists them or, when there is exactly one, selects it at once.
 * Selections go out through organizationSelection as a pair of the organization and a flag. The
 * flag is true when the organization was chosen automatically because it was the only one, and
 * false when the user clicked it. onShownView must run before the list has any content.
 */
package com.quararo.announcements.organizations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnnouncementAnalyticsApi
import base.BaseViewModel
import domain.AnnouncementInteractor
import pk.SingleLiveEvent
import model.Organization

internal class AnnouncementOrganizationsViewModel(
    private val interactor: AnnouncementInteractor,
    private val analyticsApi: AnnouncementAnalyticsApi
) : BaseViewModel() {
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _organizations = MutableLiveData<List<Organization>>(listOf())
    val organizations: LiveData<List<Organization>> = _organizations

    private val _organizationSelection = SingleLiveEvent<Pair<Organization, Boolean>>()
    val organizationSelection: LiveData<Pair<Organization, Boolean>> = _organizationSelection

    fun onItemClick(organization: Organization) {
        // The click is tracked before the selection is emitted, and both happen inside the same
        // launched block.
        launch {
            analyticsApi.trackOrganizationClick(
                "bChatAdsServiceId",
                "id",
                organization.id
            )
            _organizationSelection.value = organization to false
        }
    }

    fun onShownView() {
        launch {
            _loading.value = true
            val orgs = interactor.getOrganizations()
            // A single organization is selected right away instead of being listed
            if (orgs.size == 1) {
                // In this branch organizations keeps its previous value, which is the empty list
                // on the first load, so the single organization is never listed.
                _organizationSelection.value = orgs.first() to true
            } else {
                _organizations.value = orgs
            }
            _loading.value = false
        }
    }
}
