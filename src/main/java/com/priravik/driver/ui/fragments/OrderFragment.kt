/*
 * Holds an order's display values, set one by one by the caller, and writes them into the order
 * info layout only when refresh runs. Each text view whose value is null or blank is hidden. The
 * intended order is: the view is created, the ready listener is told, then the caller sets values
 * and calls refresh. reset clears the values except the current flag and changes nothing on screen
 * until the next refresh.
 */
package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.common.contract.OnFragmentReadyListener
import com.priravik.driver.responses.OrderDetailsResponse
import com.priravik.driver.responses.UpdateExResponse

/**
 * An order's panel: title, number, price (or cost), fields, route, options, comment, client and
 * addresses. The setters keep the values; [refresh] shows them. Its ready listener hears when its
 * view is made, for the first filling.
 */
class OrderFragment : Fragment() {
    /**
     * Called from onViewCreated each time the view is made.
     */
    private var readyListener: OnFragmentReadyListener? = null
    private var orderId: String? = null
    private var current = false
    private var title: String? = null
    private var fields: Array<OrderDetailsResponse.Field?>? = null
    private var cost: String? = null
    private var price: UpdateExResponse.Price? = null
    private var route: String? = null
    private var options: Array<String>? = null
    private var comment: String? = null
    private var client: String? = null
    private var addresses: Array<OrderDetailsResponse.AddressResponse>? = null
    private var missionActive = false

    fun setOnReadyListener(listener: OnFragmentReadyListener?) {
        readyListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Told only after the view exists, so a refresh from the listener finds its views.
        readyListener?.onFragmentReady(this)
    }

    /**
     * Leaves current unchanged, and the screen keeps its old text until refresh runs.
     */
    fun reset() {
        orderId = null; title = null; fields = null; cost = null; price = null; route = null
        options = null; comment = null; client = null; addresses = null; missionActive = false
    }

    fun setOrderId(id: String?) { orderId = id }
    fun setCurrent(current: Boolean) { this.current = current }
    fun setTitle(title: String?) { this.title = title }
    fun setFields(fields: Array<OrderDetailsResponse.Field?>?) { this.fields = fields }
    fun setCost(cost: String?) { this.cost = cost }
    fun setPrice(price: UpdateExResponse.Price?) { this.price = price }
    fun setRoute(route: String?) { this.route = route }
    fun setOptions(options: Array<String>?) { this.options = options }
    /** The options shown as marks before the title. */
    fun setOptionIcons(options: Array<String>?) { this.options = options }
    fun setComment(comment: String?) { this.comment = comment }
    fun setClient(client: String?) { this.client = client }
    fun setAddresses(addresses: Array<OrderDetailsResponse.AddressResponse>?) { this.addresses = addresses }
    fun setMissionActive(active: Boolean) { missionActive = active }

    fun refresh() {
        // Before the view exists, the values are kept and shown at the next refresh.
        val view = view ?: return
        fun show(id: Int, text: String?) = view.findViewById<TextView>(id).let {
            it.text = text
            // Blank text also hides the row, for example an empty joined list or a comment made
            // only of spaces.
            it.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        // Title and number are joined by a space: title "Order" with id 42 gives "Order №42". With
        // neither, the result is empty and the row hides.
        show(R.id.current_order_title, listOfNotNull(title, orderId?.let { "№$it" }).joinToString(" "))
        // A price wins over cost. 150.0 with currency "RUB" gives "150 RUB", and the trim drops
        // the trailing space when the currency is blank.
        show(R.id.current_order_price, price?.let { (ApplicationPrice.format(it.amount) + " " + AppState.getCurrency()).trim() } ?: cost)
        // Null entries are dropped; each field shows its value then its title, one per line.
        show(R.id.current_order_fields, fields?.filterNotNull()?.joinToString("\n") { "${it.value} ${it.title}" })
        show(R.id.current_order_route, route)
        show(R.id.current_order_options, options?.joinToString(", "))
        show(R.id.current_order_comment, comment)
        show(R.id.current_order_client, client)
        // An address with null text gives an empty line.
        show(R.id.current_order_addresses, addresses?.joinToString("\n") { it.text.orEmpty() })
        // The mission marker has no text and is shown or hidden by the flag alone.
        view.findViewById<View>(R.id.current_order_mission).visibility = if (missionActive) View.VISIBLE else View.GONE
    }

    private object ApplicationPrice {
        /**
         * Whole amounts lose their decimals, so 150.0 gives "150". Other amounts get two places in
         * the default locale's format, so 99.5 gives "99.50".
         */
        fun format(amount: Double) = if (amount % 1.0 == 0.0) amount.toLong().toString() else "%.2f".format(amount)
    }
}
