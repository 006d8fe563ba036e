package com.priravik.shared.feature.active_orders

import activeorders.ActiveOrder
import android.content.Context
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import di.Component
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent
import progress.activeOrdersComponent

/** What the passed orders screen opens: a message about an order, or an error. */
interface PassedOrdersComponent : Component {
    fun openMessage(fragment: Fragment, text: String, singleTop: Boolean, clearHistory: Boolean)
    fun openError(fragment: Fragment, text: String)
}

/** The driver's assigned orders, and whether passing orders may be taken. */
class AssignedOrders(val PassingOrders: Boolean = false, val Orders: List<ActiveOrder> = emptyList())

/** The active orders' server calls; the screens' progress shows while one runs. */
internal class ActiveOrdersApi(context: Context) {
    private val client = networkComponent(context).apiClient
    private val progress = activeOrdersComponent(context).toolbarProgressController()
    private val gson = Gson()

    suspend fun <T> call(name: String, body: JsonObject, type: Class<T>): T {
        progress.busy.value = true
        try {
            return gson.fromJson(withContext(Dispatchers.IO) { client.postText("api/v1/call/$name", body) }, type)
        } finally {
            progress.busy.value = false
        }
    }
}
