/*
 * Shows the details of one order. The presenter is injected with this fragment as its view and is
 * started once the view exists. It answers through showOrderInfo, which stores the response in the
 * injected view model and then fills the screen one field at a time. The order id for the
 * presenter comes from the navigation arguments.
 */
package com.priravik.driver.feature.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.priravik.R
import com.priravik.driver.exceptions.ArgumentsMissingException
import com.priravik.driver.responses.OrderDetailsResponse
import com.priravik.driver.ui.fragments.BaseFragment
import com.priravik.driver.util.resetScroll
import com.priravik.driver.util.setupScroll
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class OrderInfoFragment : BaseFragment(), OrderInfoView {

    private val presenter: InfoPresenter by inject { parametersOf(this) }
    private val viewModel: OrderViewModel by inject()

    /**
     * The view model is updated first and the content is shown last, so the content only appears
     * after every field has been filled in.
     */
    override fun showOrderInfo(orderInfo: OrderDetailsResponse) {
        viewModel.setOrderInfo(orderInfo)
        viewModel.update()
        hideProgress()
        showOrderId(orderInfo.info.id)
        showStatus(orderInfo.order.status)
        showPrice(orderInfo.order.price)
        showDistance(orderInfo.order.distance)
        showDuration(orderInfo.order.duration)
        showComment(orderInfo.order.comment)
        showPaymentType(orderInfo.order.paymentType)
        // Addresses and services may be null. In that case their show call is skipped and whatever
        // they showed before stays on screen.
        orderInfo.order.addresses?.let { showAddresses(it) }
        orderInfo.order.services?.let { showServices(it) }
        showNote(orderInfo.order.note)
        // If this runs while no view exists, the safe calls do nothing and the scroll is not reset
        // to the top.
        view?.findViewById<NestedScrollView>(R.id.content)?.resetScroll()
        showContent()
    }

    override fun getOrderId(): Long {
        // The id is returned only when an arguments bundle is present. With no bundle,
        // ArgumentsMissingException is thrown.
        arguments?.let { OrderInfoFragmentArgs.fromBundle(it) }?.let {
            return it.orderId
        }
        throw ArgumentsMissingException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The base fragment's view is placed inside the order layout
        return (inflater.inflate(R.layout.fragment_order, container, false) as ConstraintLayout).apply {
            addView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is started before scrolling is set up. The view model is told whether the
        // fragment was recreated from saved state.
        presenter.start()
        requireView().findViewById<NestedScrollView>(R.id.content).setupScroll()
        viewModel.restore(savedInstanceState != null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
