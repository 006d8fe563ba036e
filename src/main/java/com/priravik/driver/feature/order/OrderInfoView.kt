/*
 * Gives the info tab default show methods, each writing one field into its text view and hiding
 * that view when the text is null or blank. Implementers supply getView, getOrderId and
 * showOrderInfo.
 */
package com.priravik.driver.feature.order

import android.view.View
import android.widget.TextView
import com.priravik.R
import com.priravik.driver.responses.OrderDetailsResponse

/** The info tab: the order's fields, each in its text view of fragment_order (hidden when empty). */
interface OrderInfoView {
    fun getView(): View?
    fun getOrderId(): Long
    fun showOrderInfo(orderInfo: OrderDetailsResponse)

    /**
     * A load error reuses the status view, so a later showStatus replaces the error text.
     */
    fun showLoadError(message: String?) = show(R.id.order_status, message)

    fun showOrderId(id: Long) = show(R.id.order_id, "№$id")
    fun showStatus(status: String?) = show(R.id.order_status, status)
    fun showPrice(price: String?) = show(R.id.order_price, price)
    fun showDistance(distance: String?) = show(R.id.order_distance, distance)
    fun showDuration(duration: String?) = show(R.id.order_duration, duration)
    fun showComment(comment: String?) = show(R.id.order_comment, comment)
    fun showPaymentType(paymentType: String?) = show(R.id.order_payment, paymentType)
    /**
     * Addresses go one per line, a null text as an empty line; an empty list joins to "" and hides
     * the view.
     */
    fun showAddresses(addresses: List<OrderDetailsResponse.AddressResponse>) = show(R.id.order_addresses, addresses.joinToString("\n") { it.text.orEmpty() })
    fun showServices(services: Array<String>) = show(R.id.order_services, services.joinToString(", "))
    fun showNote(note: String?) = show(R.id.order_note, note)

    /**
     * Nothing happens before the fragment's view exists or when the layout lacks the id.
     */
    private fun show(id: Int, text: String?) {
        val view = getView()?.findViewById<TextView>(id) ?: return
        view.text = text
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
