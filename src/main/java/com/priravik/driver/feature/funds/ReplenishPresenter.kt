package com.priravik.driver.feature.funds

import com.priravik.driver.domain.model.AccountPayments
import com.priravik.driver.domain.model.PaymentBinding
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.feature.money.call
import com.priravik.driver.feature.money.loadOrganizations
import com.priravik.driver.responses.CancelOptionInfo
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.validation.ValidationException
import timber.log.Timber

/**
 * Tops up the driver's balance in an organization: its payment bindings, sum limits and policy
 * ("GetAccountPayments"), then the top-up ("AddFunds" with OrganizationId, BindingId, Sum and
 * RequestId), whose answer leads to the payment provider's page.
 */
class ReplenishPresenter(private val view: ReplenishView) {
    private val screen get() = view as BaseActivity

    /** The organizations that take top-ups. */
    fun loadOrganizations() = screen.loadOrganizations(view::onError) { list -> view.showOrganizations(list.filter { it.isAddFunds }) }

    fun loadPayments() = validated { organization ->
        screen.call<AccountPayments>("GetAccountPayments", mapOf("OrganizationId" to organization), view::onError) {
            view.setSumHint(it.sumAdditionalInfo)
            it.link?.takeIf { link -> !link.value.isNullOrBlank() }?.let(view::showPolicy)
            view.showPayments(it.paymentBindings)
        }
    }

    fun sendRequest() = validated { organization ->
        val params = mapOf(
            "OrganizationId" to organization, "BindingId" to view.getSelectedPaymentBinding().id,
            "Sum" to view.getEnteredSum(), "RequestId" to view.getRequestId(),
        )
        screen.call<CancelOptionInfo>("AddFunds", params, view::onError, view::handleFundsResponse)
    }

    fun deletePayment(binding: PaymentBinding) = validated { organization ->
        screen.call<StatusResponse>("DeletePaymentBinding", mapOf("OrganizationId" to organization, "BindingId" to binding.id), view::onError) {
            it.message?.let(view::showMessage)
            loadPayments()
        }
    }

    /** Runs [action] with the selected organization's id; a form error goes to the view. */
    private inline fun validated(action: (String) -> Unit) {
        try {
            action(view.getSelectedOrganization().id.toString())
        } catch (e: ValidationException) {
            view.onError(e)
        }
    }
}

/** Logs what went wrong with a top-up; the screen shows it. */
class ReplenishErrorHandler {
    fun handle(e: Exception) = Timber.w(e, "top-up")
}
