package com.priravik.screen.self_employment

import android.content.Context
import api.ApiException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import network.networkComponent

/** The driver's self-employment as the server has it: registered with the tax service, and working as self-employed. */
data class SelfEmploymentStatus(
    @SerializedName("Registered") val registered: Boolean = false,
    @SerializedName("Enabled") val enabled: Boolean = false,
)

/**
 * The driver's self-employment on the server: its status ("GetSelfEmployment"), the registration
 * done in the tax service's app ("RegisterSelfEmployment") and working as self-employed or not
 * ("SetSelfEmployment" with Enabled). Each change gives the server's text and a new [status].
 */
class SelfEmploymentRepository(private val context: Context) {
    private val current = MutableStateFlow<SelfEmploymentStatus?>(null)
    val status: StateFlow<SelfEmploymentStatus?> get() = current

    suspend fun load(): SelfEmploymentStatus =
        call("GetSelfEmployment", emptyMap(), object : TypeToken<SelfEmploymentStatus>() {})!!.also { current.value = it }

    suspend fun register(): String = change("RegisterSelfEmployment", emptyMap())

    suspend fun setEnabled(enabled: Boolean): String = change("SetSelfEmployment", mapOf("Enabled" to enabled.toString()))

    private suspend fun change(name: String, params: Map<String, String>): String =
        call(name, params, object : TypeToken<String>() {}).orEmpty().also { load() }

    private suspend fun <T> call(name: String, params: Map<String, String>, type: TypeToken<T>): T? = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<T>(networkComponent(context).apiClient, type.type) { RequestRunner.callNamed(it, name, params) }
        if (!outcome.result.success) throw ApiException(outcome.result.code, outcome.result.message.orEmpty())
        outcome.data
    }

    companion object {
        private var shared: SelfEmploymentRepository? = null

        /** One repository for the app, so every self-employment screen sees the same status. */
        fun get(context: Context): SelfEmploymentRepository =
            shared?.takeIf { it.context === context.applicationContext } ?: SelfEmploymentRepository(context.applicationContext).also { shared = it }
    }
}
