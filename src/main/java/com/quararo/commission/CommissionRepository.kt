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

/** The driver's commissions on the server. */
class CommissionRepository(private val context: Context) {
    suspend fun info(id: Long): CommissionInfo = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<CommissionInfo>(networkComponent(context).apiClient, object : TypeToken<CommissionInfo>() {}.type) {
            RequestRunner.callNamed(it, "GetCommissionInfo", mapOf("Id" to id.toString()))
        }
        if (!outcome.result.success) throw ApiException(outcome.result.code, outcome.result.message.orEmpty())
        outcome.data ?: CommissionInfo()
    }
}
