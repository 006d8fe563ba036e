/*
 * Shows the assigned orders in a RecyclerView and turns user taps into store actions. Taps on the
 * passing-orders button and on order rows are dispatched to the store. Each new state comes back
 * through render, which toggles the button and submits the list items. One-shot news goes to
 * handleNews, which forwards each case to an ActiveOrdersRouter resolved lazily from component
 * factories. The adapter is built once per fragment instance, attached to each new view in
 * onViewCreated and detached in onDestroyView.
 */
package com.priravik.shared.feature.active_orders.assigned_orders.ui

import activeorders.ActiveOrdersRouter
import activeorders.Drawables
import activeorders.Layouts
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.priravik.shared.feature.active_orders.assigned_orders.presentation.AssignedOrdersAction
import com.priravik.shared.feature.active_orders.assigned_orders.presentation.AssignedOrdersNews
import com.priravik.shared.feature.active_orders.assigned_orders.presentation.AssignedOrdersState
import com.priravik.shared.feature.active_orders.assigned_orders.presentation.assignedOrdersStore
import com.priravik.shared.feature.active_orders.databinding.FragmentAssignedOrdersBinding
import com.priravik.shared.feature.active_orders.databinding.ItemAssignedOrderBinding
import com.priravik.shared.feature.active_orders.databinding.ItemAssignedOrdersTitleBinding
import com.priravik.tea.bind
import com.priravik.tea.storeDelegate
import di.Component
import di.ComponentProvider
import host.ScreenHost
import listitems.AssignedOrderItem
import orderview.fillOrderView
import progress.activeOrdersComponent
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.ItemHolder
import strings.Strings
import uikit.ViewIds
import viewbinding.viewBinding
import widgets.setUp

internal class AssignedOrdersFragment : Fragment(Layouts.fragmentAssignedOrders), ScreenHost {

    private val store by storeDelegate {
        assignedOrdersStore(this)
    }

    /**
     * The binding reads requireView, so it may only be touched between onViewCreated and
     * onDestroyView.
     */
    private val binding: FragmentAssignedOrdersBinding by viewBinding { FragmentAssignedOrdersBinding.bind(requireView()) }

    // The router comes from the component factories of the context or, failing that, of the application
    private val presenter: ActiveOrdersRouter by lazy(LazyThreadSafetyMode.NONE) {
        var context: Context = requireContext()
        if (context !is ComponentProvider) {
            context = context.applicationContext
            if (context !is ComponentProvider) {
                throw Exception("not found " + ComponentProvider::class.java)
            }
        }
        // The map is keyed by the router's class, and the unchecked casts mean a value of another
        // type fails here with ClassCastException rather than with the message below.
        val factory = context.componentFactories[ActiveOrdersRouter::class.java] as Function0<*>?
        val component = factory?.invoke() as Component?
        if (component !is ActiveOrdersRouter) {
            throw Exception("$component is not ${ActiveOrdersRouter::class.java}")
        }
        component
    }

    private fun onBindPassingOrder(holder: ItemHolder, item: AssignedOrderItem.Title) = bindPassingOrder(holder.itemView, item)

    private fun onBindOrder(holder: ItemHolder, item: AssignedOrderItem.Order) = bindOrder(holder.itemView, item)

    private fun toolbar() = binding.root.findViewById<Toolbar>(ViewIds.toolbar)

    private fun handleNews(news: AssignedOrdersNews) {
        // Each news case maps to one router call, with this fragment passed as the origin.
        when (news) {
            is AssignedOrdersNews.OpenChats -> presenter.openChats(this)
            is AssignedOrdersNews.OpenMenu -> presenter.openMenu(this)
            is AssignedOrdersNews.OpenOrderDetails -> presenter.openOrderDetails(this, news.id, true, false)
            is AssignedOrdersNews.OpenSupportChat -> presenter.openSupportChat(this)
            is AssignedOrdersNews.OpenUrl -> presenter.openUrl(this, news.url)
        }
    }

    private fun onPassingOrdersClick() = store.dispatch(AssignedOrdersAction.Ui.PassingOrdersClick)

    private fun onOrderClick(item: AssignedOrderItem.Order) = store.dispatch(AssignedOrdersAction.Ui.OrderClick(item.order))

    /**
     * Called with each new store state; the visibility set here also decides what primaryButton
     * returns.
     */
    private fun render(state: AssignedOrdersState) {
        binding.btnPassingOrders.isVisible = state.isPassingButtonVisible
        adapter.submitList(state.list.items)
    }

    private fun bindPassingOrder(view: View, item: AssignedOrderItem.Title) {
        val binding = ItemAssignedOrdersTitleBinding.bind(view)
        binding.tvTitle.text = item.title
    }

    /**
     * Runs on every bind of a row, so the click listener is replaced each time and always captures
     * the item currently shown in that holder.
     */
    private fun bindOrder(view: View, item: AssignedOrderItem.Order) {
        val binding = ItemAssignedOrderBinding.bind(view)
        fillOrderView(binding, item.order)
        binding.root.setOnClickListener {
            onOrderClick(item)
        }
    }

    /**
     * The progress controller is attached to this view's toolbar and fullscreen progress bar, so
     * it is attached again for each new view; the title is also set again in onViewCreated right
     * after this call.
     */
    private fun setupToolbarAndProgress() {
        val toolbar = toolbar()

        toolbar.setUp(getString(Strings.assignedOrdersTitle), icon = Drawables.toolbarIcon)

        val utils = activeOrdersComponent(requireContext()).toolbarProgressController()
        utils.attach(this, toolbar(), binding.vFullscreenProgressbar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter field outlives the view, and clearing it here stops the destroyed
        // RecyclerView from staying attached to it.
        binding.rvAssignedOrders.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbarAndProgress()
        toolbar().title = getString(Strings.assignedOrdersTitle)

        binding.rvAssignedOrders.adapter = adapter
        binding.btnPassingOrders.setOnClickListener { onPassingOrdersClick() }

        // Render and news are tied to viewLifecycleOwner, so they are bound again whenever the
        // view is recreated.
        store.bind(viewLifecycleOwner, ::render, ::handleNews)
    }

    /**
     * Returns the passing-orders button only while render keeps it visible, and null otherwise.
     */
    override fun primaryButton(): MaterialButton? = if (binding.btnPassingOrders.isVisible) binding.btnPassingOrders else null

    /**
     * This is initialized with the fragment, before any view exists; the bound method references
     * run only later, when rows are bound. Title rows use the title layout and only show
     * item.title, while Order rows use the order layout and are clickable.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        add(ContentItemBuilder<AssignedOrderItem.Title>().apply {
            itemClass = AssignedOrderItem.Title::class.java
            viewId = Layouts.itemAssignedOrdersTitle
            content(::onBindPassingOrder)
        })
        add(ContentItemBuilder<AssignedOrderItem.Order>().apply {
            itemClass = AssignedOrderItem.Order::class.java
            viewId = Layouts.itemAssignedOrder
            content(::onBindOrder)
        })
    }.build()

    /**
     * requireView throws if this is called while no view exists.
     */
    override fun screenView(): View = requireView()
}
