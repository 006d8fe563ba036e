package com.priravik.driver.feature.organization

import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.StatusResponse

/**
 * The organization screens: the list of the driver's organizations (its members from
 * [showMessage] on) and one organization (the first five). Each screen implements its own part.
 */
interface OrganizationView {
    val organizationId: Long get() = 0

    val organization: Organization get() = Organization()

    fun onOrganizationLoaded(organization: Organization) {}

    fun showStatusError(status: StatusResponse) {}

    fun onError(e: Exception)

    fun showMessage(message: String) {}

    fun showErrorAndReset(msg: String) {}

    fun showOrganizations(list: List<Organization>) {}

    fun getOrganizations(): List<Organization> = emptyList()

    fun showException(e: Exception) = onError(e)
}
