package t5

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SupportItem
import network.networkComponent

/** The support screen's questions: `GET api/v1/support/faq`, kept until [clear]. */
class SupportInteractor(private val context: Context) {
    /**
     * Volatile, so a list stored by one thread is seen by calls made from other threads.
     */
    @Volatile
    private var faqs: List<SupportItem>? = null

    /**
     * Returns the cached list without a request. Otherwise it fetches on the IO dispatcher,
     * decodes the answer and stores it. An empty list is stored too, so an empty answer is not
     * requested again until clear.
     */
    suspend fun getFaqs(): List<SupportItem> = faqs ?: withContext(Dispatchers.IO) {
        val raw = networkComponent(context).apiClient.send("GET", "api/v1/support/faq")
        // A null decode result becomes an empty list.
        RequestRunner.decode<List<SupportItem>>(raw, object : TypeToken<List<SupportItem>>() {}.type).orEmpty()
    }.also { faqs = it }

    fun clear() {
        faqs = null
    }
}
