package com.quararo.commission

import android.content.Context
import api.ApiException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.CommissionDetail
import models.CommissionSummary
import network.networkComponent

/** A commission's details as the server gives them. */
class CommissionInfo(
    @SerializedName("Summary") val summary: CommissionSummary? = null,
    @SerializedName("Details") val details: List<CommissionDetail> = emptyList(),
)

/** The driver's commissions as the list shows them ("GetCommissions"). */
class CommissionList(
    val warning: model.Commission.Warning?, val commissions: List<model.Commission>,
    val autoTariff: model.AutoTariff?, val recommendations: List<model.Commission.Recommendation>,
)

/** The calculator's commissions (AUTO and LIST) for the options asked, and the options. */
class Calculation(val commissions: List<domain.Commission>, val options: List<domain.CommissionOption>)

/** The driver's commissions on the server. */
class CommissionRepository(private val context: Context) {
    suspend fun info(id: Long): CommissionInfo = call("GetCommissionInfo", mapOf("Id" to id.toString())) ?: CommissionInfo()

    /** The driver's commissions, or with [tariffs] every tariff's. */
    suspend fun list(tariffs: Boolean): CommissionList = call("GetCommissions", mapOf("Tariffs" to tariffs.toString()))!!

    /** The commissions on tariff [tariffId] for car [autoId] with the options [types] (null: the driver's own). */
    suspend fun calculate(autoId: String, tariffId: String, types: Collection<String>?): Calculation =
        call("GetCommissionCalculator", mapOf("AutoId" to autoId, "TariffId" to tariffId, "Types" to types?.joinToString(",")))!!

    /** Sets the driver's commission on tariff [tariffId]: [type] AUTO (by the auto tariff) or LIST (by the options [types]). */
    suspend fun choose(tariffId: String, type: String, types: Collection<String>) {
        call<Any>("SetCommission", mapOf("TariffId" to tariffId, "Type" to type, "Types" to types.joinToString(",")))
    }

    private suspend inline fun <reified T> call(name: String, params: Map<String, String?>): T? = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<T>(networkComponent(context).apiClient, object : TypeToken<T>() {}.type) {
            RequestRunner.callNamed(it, name, params)
        }
        if (!outcome.result.success) throw ApiException(outcome.result.code, outcome.result.message.orEmpty())
        outcome.data
    }
}
