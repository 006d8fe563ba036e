/*
 * Fetches the park's social pages as a one-value Flow. Each collection sends the GET and decodes
 * the answer on the IO dispatcher.
 */
package he

import android.content.Context
import com.priravik.driver.network.RequestRunner
import com.quararo.social_pages.SocialPageGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import network.networkComponent

/** The social pages of the driver's park: `GET api/v1/social/pages` -> {title, items}. */
class GetSocialPageGroup(private val context: Context) {
    operator fun invoke(): Flow<SocialPageGroup> = flow {
        // A null decode result throws NullPointerException to the collector instead of being
        // emitted.
        emit(RequestRunner.decode<SocialPageGroup>(networkComponent(context).apiClient.send("GET", "api/v1/social/pages"), SocialPageGroup::class.java)!!)
    }.flowOn(Dispatchers.IO)
}
