package driver

import account.accountComponent
import android.content.Context
import com.google.gson.JsonObject
import com.priravik.driver.domain.model.Email
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.network.ServerMessage
import com.priravik.remote.dto.ChangePhoneResponse
import common.AppData
import common.DriverPhoto
import driverinfo.DriverInfoItem
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import network.networkComponent
import phone.ChangePhoneRequest
import phone.ChangePhoneStep
import phone.PhoneChange

/** A confirmation's outcome and the message for the driver. */
class ConfirmResult(val success: Boolean = false, val message: String? = null) {
    val isSuccess: Boolean get() = success
}

/**
 * The driver's profile on the server:
 * - `GET api/v1/profile/info` -> `{items: [DriverInfoItem], photo: {url, previewUrl, isApproved}}`
 * - `GET|POST api/v1/profile/email` (`{email}`) -> `{email}` | `{message}`
 * - `POST api/v1/profile/phone` `{phone}` -> `{LongCode, Message, Step}` (a LongCode: an SMS code is to be confirmed)
 * - `POST api/v1/profile/phone/confirm` `{code, longCode}` -> `{success, message}`
 * - `POST api/v1/profile/bank-phone` `{phone}` -> `{message}`
 * A failed call throws, with the server's message. Sign-out drops the session on the device.
 */
class DriverInteractor(private val context: Context) {
    private class Info(val items: List<DriverInfoItem> = emptyList(), val photo: DriverPhoto? = null)
    private class EmailAnswer(val email: String? = null)
    private class PhoneAnswer(val Step: String? = null)

    private val client: ApiClient get() = networkComponent(context).apiClient
    private var step = ChangePhoneStep.Done

    suspend fun loadDriverInfo(forceRefresh: Boolean): List<DriverInfoItem> {
        val info = call<Info> { it.send("GET", "api/v1/profile/info", mapOf("force" to forceRefresh.toString())) }
        AppData.driverPhoto = info.photo
        return info.items
    }

    suspend fun getEmail(): Email = Email(call<EmailAnswer> { it.send("GET", PROFILE_EMAIL) }.email.orEmpty())

    suspend fun changeEmail(email: Email): String = message { it.postText(PROFILE_EMAIL, body("email" to email.value)) }

    suspend fun sendPhoneChange(value: PhoneChange): String = message { it.postText("api/v1/profile/bank-phone", body("phone" to value.phone)) }

    suspend fun changePhone(value: PhoneChange): ChangePhoneResponse {
        val raw = call<String> { it.postText("api/v1/profile/phone", body("phone" to value.phone)) }
        step = if (RequestRunner.decode<PhoneAnswer>(raw, PhoneAnswer::class.java)?.Step == "Confirm") ChangePhoneStep.Confirm else ChangePhoneStep.Done
        return RequestRunner.decode(raw, ChangePhoneResponse::class.java)!!
    }

    /** Where the last phone change stands. */
    fun getPhoneChangeStep(): ChangePhoneStep = step

    suspend fun confirmPhone(request: ChangePhoneRequest): ConfirmResult =
        call { it.postText("api/v1/profile/phone/confirm", body("code" to request.code, "longCode" to request.longCode)) }

    /** Ends the session on this device: the next start asks for the login again. */
    suspend fun logout() = withContext(Dispatchers.IO) { accountComponent(context).userRepository.clear() }

    private fun body(vararg values: Pair<String, String?>) = JsonObject().apply { values.forEach { (k, v) -> addProperty(k, v) } }

    private suspend fun message(request: (ApiClient) -> String): String = call<ServerMessage>(request).message.orEmpty()

    private suspend inline fun <reified T> call(noinline request: (ApiClient) -> String): T = withContext(Dispatchers.IO) {
        val outcome = RequestRunner.perform<T>(client, T::class.java, request)
        outcome.data ?: throw IOException(outcome.result.message)
    }

    private companion object {
        const val PROFILE_EMAIL = "api/v1/profile/email"
    }
}
