package api

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import com.priravik.remote.dto.KeyValueResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

/** The driver's channel lists on the server: `GET api/v1/channels/surveys` -> [{key: title, value: url}]. */
class ChannelsApi(private val context: Context) {
    suspend fun getSurveys(): List<KeyValueResponse> = withContext(Dispatchers.IO) {
        val raw = networkComponent(context).apiClient.send("GET", "api/v1/channels/surveys")
        RequestRunner.decode<List<KeyValueResponse>>(raw, object : TypeToken<List<KeyValueResponse>>() {}.type).orEmpty()
    }
}
