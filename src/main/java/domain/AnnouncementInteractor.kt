package domain

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.AnnouncementDetails
import model.AnnouncementItem
import model.Organization
import network.networkComponent

/**
 * The announcements on the server: `GET api/v1/announcements` (the organizations),
 * `GET announcements/{organization}` (its announcements), `GET announcements/{organization}/{id}`
 * (one, which it then counts as read). The calls throw the server's or the connection's failure.
 */
class AnnouncementInteractor(private val context: Context) {
    suspend fun getOrganizations(): List<Organization> = get("", object : TypeToken<List<Organization>>() {}.type)

    suspend fun getAnnouncements(organizationId: String): List<AnnouncementItem> =
        get("/$organizationId", object : TypeToken<List<AnnouncementItem>>() {}.type)

    suspend fun getAnnouncement(organizationId: String, announcementId: String): AnnouncementDetails =
        get("/$organizationId/$announcementId", AnnouncementDetails::class.java)

    private suspend fun <T> get(path: String, type: Type): T = withContext(Dispatchers.IO) {
        RequestRunner.decode<T>(networkComponent(context).apiClient.send("GET", "api/v1/announcements$path"), type)!!
    }
}
