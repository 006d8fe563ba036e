package com.priravik.driver.feature.money

import com.priravik.driver.app.RequestResult
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.network.api.client.requests.base.BaseRequest
import com.priravik.driver.ui.activities.BaseActivity

/**
 * The money screens' named calls, run on the screen ([BaseActivity.execute], so they end with it):
 * [done] gets the decoded answer, [failed] the reason of a failed call.
 */
inline fun <reified T> BaseActivity.call(
    name: String,
    params: Map<String, String> = emptyMap(),
    crossinline failed: (Exception) -> Unit,
    crossinline done: (T) -> Unit,
) {
    execute(object : BaseRequest<T>(name) {
        override fun getParams() = params

        override fun onResult(result: T?, requestResult: RequestResult) {
            if (requestResult.success && result != null) done(result)
            else failed(Exception(requestResult.message ?: getString(com.priravik.driver.R.string.base_unknown_error)))
        }
    })
}

/** The driver's organizations, with the driver's balance in each ("GetOrganizations"). */
inline fun BaseActivity.loadOrganizations(crossinline failed: (Exception) -> Unit, crossinline done: (List<Organization>) -> Unit) =
    call<Array<Organization>>("GetOrganizations", failed = failed) { done(it.toList()) }
