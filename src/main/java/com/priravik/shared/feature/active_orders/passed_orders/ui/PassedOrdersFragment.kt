/*
 * Shows a screen listing passed orders that is driven by a store. The fragment binds the store to
 * the view lifecycle, turns each state into rows of a multi-type recycler adapter, and handles
 * news by opening message or error screens through a component it finds at runtime. Taps on order
 * rows and on the empty row become store actions, and the view's start and stop are forwarded as
 * Start and Stop. A failed load shows a message and sends Retry straight away.
 */
package com.priravik.shared.feature.active_orders.passed_orders.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.priravik.shared.feature.active_orders.PassedOrdersComponent
import com.priravik.shared.feature.active_orders.R
import com.priravik.shared.feature.active_orders.databinding.FragmentPassedOrdersBinding
import com.priravik.shared.feature.active_orders.databinding.ItemPassedOrdersEmptyBinding
import com.priravik.shared.feature.active_orders.databinding.ItemPassedOrdersOrderBinding
import com.priravik.shared.feature.active_orders.databinding.ItemPassedOrdersTitleBinding
import com.priravik.shared.feature.active_orders.passed_orders.presentation.PassedOrdersAction
import com.priravik.shared.feature.active_orders.passed_orders.presentation.PassedOrdersNews
import com.priravik.shared.feature.active_orders.passed_orders.presentation.PassedOrdersState
import com.priravik.shared.feature.active_orders.passed_orders.presentation.createPassedOrdersStore
import com.priravik.tea.Store
import com.priravik.tea.bind
import com.priravik.tea.errorOrNull
import com.priravik.tea.store
import common.R as CommonR
import core.coreComponent
import di.ComponentHolder
import messages.showMessage
import model.PassedOrdersItem.EmptyItem
import model.PassedOrdersItem.OrderItem
import model.PassedOrdersItem.TitleItem
import navigation.R as NavigationR
import navigation.onTaxseeBackPressed
import orders.bindOrder
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.ItemHolder
import screen.ScreenHost
import viewbinding.viewBinding
import widgets.setup
import java.io.IOException

/**
 * As a ScreenHost it exposes the fragment's root view and has no screen title.
 */
internal class PassedOrdersFragment : Fragment(R.layout.fragment_passed_orders), ScreenHost {
    // Looks the component up in the context or the application registered as ComponentHolder.
    private val componentLazy = lazy(LazyThreadSafetyMode.NONE) {
        var context = requireContext()
        if (context !is ComponentHolder) {
            context = context.applicationContext
            if (context !is ComponentHolder) {
                throw Exception("not found ${ComponentHolder::class.java}")
            }
        }
        // The factory is looked up by the component class. A missing factory gives null, which
        // fails the check below and throws with a "null is not" message.
        val instance = context.componentFactories[PassedOrdersComponent::class.java]?.invoke()
        if (instance !is PassedOrdersComponent) {
            throw Exception("$instance is not ${PassedOrdersComponent::class.java}")
        }
        instance
    }

    private val component: PassedOrdersComponent
        get() = componentLazy.value

    /**
     * This goes through requireView, so it is usable only while the fragment has a view.
     */
    private val binding: FragmentPassedOrdersBinding by viewBinding {
        FragmentPassedOrdersBinding.bind(requireView())
    }

    /**
     * The name createRouter notwithstanding, this supplies the store instance the delegate holds.
     */
    private val store: Store<PassedOrdersAction, PassedOrdersState, PassedOrdersNews> by store {
        createRouter()
    }
    /**
     * The adapter is a fragment field built once with an empty list, so it outlives each view.
     * Rows are matched to layouts and binders by their item class.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        add(ContentItemBuilder<TitleItem>().apply {
            clazz(TitleItem::class.java)
            layout(R.layout.item_passed_orders_title)
            bind(::bindTitleItem)
        })
        add(ContentItemBuilder<OrderItem>().apply {
            clazz(OrderItem::class.java)
            layout(R.layout.item_passed_orders_order)
            bind(::bindOrderItem)
        })
        add(ContentItemBuilder<EmptyItem>().apply {
            clazz(EmptyItem::class.java)
            layout(R.layout.item_passed_orders_empty)
            bind(::bindEmptyItem)
        })
    }.build()

    private fun createRouter(): Store<PassedOrdersAction, PassedOrdersState, PassedOrdersNews> = createPassedOrdersStore(this)

    override fun getScreenView(): View {
        return requireView()
    }

    /**
     * The Nothing? return type allows only null.
     */
    override fun getScreenTitle(): Nothing? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        binding.recyclerView.adapter = adapter

        // The store is bound to viewLifecycleOwner rather than the fragment, so state and news
        // handling is tied to the current view.
        store.bind(
            lifecycleOwner = viewLifecycleOwner,
            onState = ::render,
            onNews = ::handleNews
        )

        // Start and Stop follow the view's start and stop. For example, backgrounding the app
        // sends Stop, and returning sends Start again.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                store.send(PassedOrdersAction.Ui.Start)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                store.send(PassedOrdersAction.Ui.Stop)
            }
        })
    }

    private fun setupToolbar() {
        val toolbar = findToolbar()
        toolbar.setup(
            title = getString(CommonR.string.passed_orders_title),
            navigationOnClick = this::onTaxseeBackPressed,
            navigationIcon = R.drawable.ic_back
        )

        // The handler shares the toolbar and the fullscreen progress bar to show loading.
        val progressHandler = coreComponent(requireContext()).toolbarProgressHandler()
        progressHandler.attach(this, findToolbar(), binding.vFullscreenProgressbar)
    }

    private fun findToolbar(): Toolbar = binding.root.findViewById(NavigationR.id.toolbar)

    private fun render(s: PassedOrdersState) {
        // Every state that carries an error shows a message and sends Retry. If the retry fails
        // into another error state, the message appears again.
        s.orders().errorOrNull()?.let { error ->
            val messageRes = when (error) {
                is IOException -> CommonR.string.error_network
                else -> CommonR.string.error_unknown
            }
            showMessage(requireContext().getString(messageRes))
            store.send(PassedOrdersAction.Ui.Retry)
        }
        // This runs after the error branch, so the list is replaced on every state, error or not.
        adapter.replace(s.orders().data())
    }

    private fun handleNews(news: PassedOrdersNews) {
        when (news) {
            is PassedOrdersNews.Message ->
                component.openMessage(this, news.text, singleTop = false, clearHistory = true)

            is PassedOrdersNews.Error ->
                component.openError(this, news.text)
        }
    }


    private fun bindTitleItem(holder: ItemHolder, item: TitleItem) {
        val binding = ItemPassedOrdersTitleBinding.bind(holder.itemView)
        binding.title.text = item.text
    }

    /**
     * The click listener is set again on each bind so that it captures the order of the item now
     * shown. Recycled holders would otherwise send a stale order.
     */
    private fun bindOrderItem(holder: ItemHolder, item: OrderItem) {
        ItemPassedOrdersOrderBinding.bind(holder.itemView).also {
            it.bindOrder(item.order)
            it.root.setOnClickListener {
                store.send(PassedOrdersAction.Ui.OrderClick(item.order))
            }
        }
    }

    private fun bindEmptyItem(holder: ItemHolder, item: EmptyItem) {
        val binding = ItemPassedOrdersEmptyBinding.bind(holder.itemView)
        // The item carries nothing used here. A tap only sends EmptyClick.
        binding.root.setOnClickListener { onEmptyClick(it) }
    }

    private fun onEmptyClick(v: View) {
        store.send(PassedOrdersAction.Ui.EmptyClick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter drops the recycler's hold on the fragment-owned adapter, which
        // stays alive after this view is gone.
        binding.recyclerView.adapter = null
    }
}
