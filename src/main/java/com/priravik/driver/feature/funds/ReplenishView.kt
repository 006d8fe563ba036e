/*
 * Implemented by the top-up screen for ReplenishPresenter: its getters supply the organization,
 * binding, sum and request id for each call, and its other methods take back lists, limits,
 * messages and errors.
 */
package com.priravik.driver.feature.funds

import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.PaymentBinding
import com.priravik.driver.domain.model.SimpleListItem
import com.priravik.driver.responses.CancelOptionInfo

/** The top-up form: organization, payment binding and sum, and the payment page that follows. */
interface ReplenishView {
    fun showMessage(message: String)

    fun showPolicy(policy: SimpleListItem)

    fun handleFundsResponse(response: CancelOptionInfo)

    fun getRequestId(): String

    /**
     * A ValidationException thrown here or by getSelectedPaymentBinding is caught by the presenter
     * and passed to onError.
     */
    fun getSelectedOrganization(): Organization

    fun getEnteredSum(): String

    fun setSumHint(limits: String)

    fun onError(e: Exception)

    fun showOrganizations(list: List<Organization>)

    fun getSelectedPaymentBinding(): PaymentBinding

    fun showPayments(payments: List<PaymentBinding>)
}
