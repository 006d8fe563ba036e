package com.priravik.driver.feature.moneytransfer

import com.priravik.driver.domain.model.Organization

/** The transfer form: organization, the other driver's login and the sum, read when sending. */
interface MoneyTransferView {
    fun setOrganizations(list: List<Organization>)

    fun getSelectedOrganization(): Organization

    fun getLogin(): String

    fun getSumText(): String

    fun showSuccess(message: String)

    fun onError(e: Exception)
}
