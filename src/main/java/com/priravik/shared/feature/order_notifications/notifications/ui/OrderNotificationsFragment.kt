/*
 * Shows a list of order-notification settings and keeps it in step with a store: the store's
 * states drive the progress bar, error handling, toolbar title and list, and its news triggers
 * navigation. Each row either shows an on/off switch or a value with a chevron, and tapping a row
 * sends the item to the store. The store is bound to the view's lifecycle in onViewCreated, and
 * the adapter is detached again in onDestroyView.
 */
package com.priravik.shared.feature.order_notifications.notifications.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ba0.ErrorHandler
import ba0.ErrorHandlers
import common.ViewIds
import ba0.navigateBack
import com.priravik.tea.bind as bindView
import com.priravik.tea.errorOrNull
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate as storeFactory
import com.google.android.material.progressindicator.LinearProgressIndicator
import f80.R
import n60.NotificationItem
import o60.OrderNotificationsIntent
import o60.OrderNotificationsNews
import o60.OrderNotificationsState
import o60.OrderNotificationsStoreFactory
import com.priravik.driver.util.setup as setupNavigation
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.DiffBuilder
import sv.NavigationUtils
import wj.ScreenHost
import viewbinding.viewBinding
import y50.LayoutIds
import z50.FragmentOrderNotificationsBinding
import z50.ItemNotificationBinding

internal class OrderNotificationsFragment : Fragment(LayoutIds.fragment_order_notifications), ScreenHost {

    /**
     * Created through the store delegate, so the fragment never builds the store directly.
     */
    private val store by storeFactory {
        OrderNotificationsStoreFactory.create(this)
    }

    private val binding by viewBinding { FragmentOrderNotificationsBinding.bind(requireView()) }

    /**
     * The adapter is a fragment field and outlives each view, which is why onDestroyView detaches
     * it.
     */
    private val adapter = AdapterBuilder(emptyList<NotificationItem>()).apply {
        diff(DiffBuilder<NotificationItem>().apply {
            useItemsId { item1, item2 -> item1.id == item2.id }
            // Rows with the same id are redrawn only when their rating differs, so a change to
            // title or isChecked alone does not rebind a row.
            useItemsContent { item1, item2 -> item1.rating == item2.rating }
        }.build())
        add(ContentItemBuilder<NotificationItem>().apply {
            items(NotificationItem::class.java)
            layout(LayoutIds.item_notification)
            content { notification -> bindNotification(itemView, notification) }
        })
    }.build()

    /**
     * Resolved lazily on first bind, when a context is attached, and then reused for every row.
     */
    private val highlightColor: Int by lazy { requireContext().getColor(R.color.highlight) }
    private val defaultColor: Int by lazy { requireContext().getColor(R.color.inactive) }

    /**
     * Looked up through the binding on each access, so it is only valid while the view exists.
     */
    private val progress: LinearProgressIndicator
        get() = binding.root.findViewById(ViewIds.progress)

    private val errorHandler: ErrorHandler
        get() = ErrorHandlers.from(requireContext()).errorHandler()

    private val toolbar: Toolbar
        get() = binding.root.findViewById(ViewIds.toolbar)

    private val toolbarTitle: TextView
        get() = toolbar.findViewById(ViewIds.toolbar_title)

    override fun screenView(): View = requireView()

    override fun screenArgs(): Nothing? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title starts empty and is filled in by render from the state.
        toolbar.setupNavigation("", { navigateBack() })

        with(binding.rvNotifications) {
            adapter = this@OrderNotificationsFragment.adapter
        }

        binding.tvNotificationsTitle.text = requireContext().getString(R.string.order_notifications_description)

        // Renders every state and handles news for as long as the view lifecycle lasts.
        store.bindView(viewLifecycleOwner, ::render, ::handleNews)
    }

    override fun onStop() {
        super.onStop()
        // Tells the store whenever the screen leaves the foreground.
        store.dispatch(OrderNotificationsIntent.Ui.Stopped)
    }

    private fun bindNotification(view: View, item: NotificationItem) {
        val bindingItem = ItemNotificationBinding.bind(view)
        bindingItem.apply {
            root.setOnClickListener {
                store.dispatch(OrderNotificationsIntent.Ui.ItemClicked(item))
            }
            this.tvTitle.text = item.title
            // Switch items show their on/off state; the others show the current value and a chevron.
            if (item.isChecked) {
                // The switch is on only for rating 1, so a rating of 0, 2 or null shows it off.
                swValue.isChecked = item.rating == 1
            } else {
                tvSubtitle.apply {
                    // A positive rating shows its value in the highlight colour, e.g. rating 3 is
                    // formatted into the value string as "3". Zero, negative or null shows "not
                    // set" in the inactive colour.
                    val (text, color) = item.rating?.let {
                        if (it > 0) {
                            requireContext().getString(R.string.order_notification_value, it.toString()) to
                                    highlightColor
                        } else {
                            requireContext().getString(R.string.order_notification_not_set) to defaultColor
                        }
                    } ?: (requireContext().getString(R.string.order_notification_not_set) to defaultColor)
                    setTextColor(color)
                    setText(text)
                }
            }
            // All visibilities are set on every bind because recycled rows keep the previous
            // item's settings.
            tvSubtitle.setVisibility(if (!item.isChecked) View.VISIBLE else View.GONE)
            swValue.setVisibility(if (item.isChecked) View.VISIBLE else View.GONE)
            ivChevron.setVisibility(if (item.isChecked) View.GONE else View.VISIBLE)
            ivRemove.setVisibility(View.GONE)
        }

    }

    private fun render(state: OrderNotificationsState) {
        if (state.rating.isLoading) {
            progress.show()
        } else {
            progress.hide()
        }

        // Each error is handled once, then dismissed so that the next state does not report it
        // again.
        state.rating.errorOrNull()?.let {
            errorHandler.handle(it)
            store.dispatch(OrderNotificationsIntent.Ui.ErrorDismissed)
        }

        // An empty title is shown until the notifications data arrives.
        toolbarTitle.text = state.notifications.data ?: ""

        // The list comes from the rating data, not from the notifications field used for the
        // title.
        adapter.items(state.rating.data)
    }

    private fun handleNews(news: OrderNotificationsNews) {
        when (news) {
            is OrderNotificationsNews.ShowWebView -> {
                NavigationUtils.navigate(this, OrderNotificationsDestination.create())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching lets the old RecyclerView be released while the adapter field lives on.
        binding.rvNotifications.adapter = null
    }
}
