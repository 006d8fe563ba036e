package com.priravik.driver.feature.moneytransfer

import android.os.Handler
import android.os.Looper
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.feature.money.call
import com.priravik.driver.feature.money.loadOrganizations
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.validation.ValidationException

/**
 * Sends money from the driver's balance in an organization to another driver of it
 * ("MoneyTransfer" with OrganizationId, Login and Sum); the server checks the login and the
 * balance.
 */
class MoneyTransferPresenter(private val view: MoneyTransferView) {
    private val screen get() = view as BaseActivity

    fun loadOrganizations() = screen.loadOrganizations(view::onError, view::setOrganizations)

    fun sendMoney() {
        val params = try {
            mapOf("OrganizationId" to view.getSelectedOrganization().id.toString(), "Login" to view.getLogin(), "Sum" to view.getSumText())
        } catch (e: ValidationException) {
            // After the screen's click handler, which turns the form off until the outcome comes.
            Handler(Looper.getMainLooper()).post { view.onError(e) }
            return
        }
        screen.call<StatusResponse>("MoneyTransfer", params, view::onError) {
            if (it.success) view.showSuccess(it.message.orEmpty()) else view.onError(Exception(it.message))
        }
    }
}

/** Logs the transfers that failed. */
class MoneyTransferAnalytics {
    fun trackError(e: Exception) =
        com.priravik.driver.core.analytics.Analytics.getInstance().trackEvent("eTransError", "error", e.message)
}
