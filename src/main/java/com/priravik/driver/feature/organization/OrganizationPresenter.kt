package com.priravik.driver.feature.organization

import com.priravik.driver.domain.model.Car
import com.priravik.driver.domain.model.CarInOrganization
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.feature.money.call
import com.priravik.driver.feature.money.loadOrganizations
import com.priravik.driver.ui.activities.BaseActivity

/**
 * The driver's organizations: the list, its priority order ("SaveOrganizationsOrder" with Ids) and
 * a request to join all of them ("RequestToAllOrganizations"); one organization
 * ("GetOrganization" with Id) and its cars joining or leaving it ("JoinOrganization" with AutoId,
 * "LeaveOrganization" with CarId, "JoinAllOrganization", "AbandonAllOrganization"). After a car
 * command the organization is loaded again.
 */
class OrganizationPresenter(private val view: OrganizationView) {
    private val screen get() = view as BaseActivity

    fun loadOrganizations() = screen.loadOrganizations(view::showException, view::showOrganizations)

    /** Either way the screen leaves priority mode and shows the list as the server now has it. */
    fun saveOrder() = screen.call<StatusResponse>(
        "SaveOrganizationsOrder", mapOf("Ids" to view.getOrganizations().joinToString(",") { it.id.toString() }),
        { view.showErrorAndReset(it.message.orEmpty()) },
    ) { view.showErrorAndReset(it.message.orEmpty()) }

    fun requestToAll() = screen.call<StatusResponse>("RequestToAllOrganizations", emptyMap(), { view.showErrorAndReset(it.message.orEmpty()) }) {
        if (it.success) {
            view.showMessage(it.message.orEmpty())
            loadOrganizations()
        } else {
            view.showErrorAndReset(it.message.orEmpty())
        }
    }

    fun load() = screen.call<Organization>("GetOrganization", mapOf("Id" to view.organizationId.toString()), view::onError, view::onOrganizationLoaded)

    fun join(auto: Car) = carCommand("JoinOrganization", "AutoId" to auto.id.orEmpty())

    fun leave(car: CarInOrganization) = carCommand("LeaveOrganization", "CarId" to car.carId.toString())

    fun joinAll() = carCommand("JoinAllOrganization")

    fun abandonAll() = carCommand("AbandonAllOrganization")

    private fun carCommand(name: String, vararg params: Pair<String, String>) =
        screen.call<StatusResponse>(name, mapOf("OrganizationId" to view.organizationId.toString(), *params), view::onError) {
            if (!it.success) view.showStatusError(it)
            load()
        }
}
