/*
 * Shows the user's intercity directions in a list that reuses the order notifications layout, with
 * a remove icon on each row. State from the store drives render: it shows or hides the progress
 * bar, passes any error to the core error handler and acknowledges it, then submits the direction
 * list to the adapter. Tapping a row only dispatches RemoveClick with that direction, and the
 * store decides what happens next. Close news navigates back. Through ScreenHost the fragment
 * offers its root view as the host and no anchor view.
 */
package com.priravik.shared.feature.order_notifications.directions.remove.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.shared.feature.order_notifications.R
import com.priravik.shared.feature.order_notifications.databinding.FragmentOrderNotificationsBinding
import com.priravik.shared.feature.order_notifications.databinding.ItemOrderNotificationBinding
import com.priravik.shared.feature.order_notifications.directions.remove.presentation.RemoveIntercityDirectionMessage
import com.priravik.shared.feature.order_notifications.directions.remove.presentation.RemoveIntercityDirectionNews
import com.priravik.shared.feature.order_notifications.directions.remove.presentation.RemoveIntercityDirectionState
import com.priravik.shared.feature.order_notifications.directions.remove.presentation.createRemoveIntercityDirectionStore
import com.priravik.tea.bindStore
import com.priravik.tea.errorOrNull
import com.priravik.tea.isLoading
import com.priravik.tea.lazyStore
import ba0.ErrorHandler
import core.coreComponent
import common.onTaxseeBackPressed
import common.R as CommonR
import directions.IntercityDirection
import localization.R as LocalizationR
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.DiffBuilder
import screenhost.ScreenHost
import toolbar.setUp
import viewbinding.viewBinding

internal class RemoveIntercityDirectionFragment :
    Fragment(R.layout.fragment_order_notifications),
    ScreenHost {

    private val store by lazyStore {
        createRemoveIntercityDirectionStore(this)
    }

    private val binding by viewBinding {
        FragmentOrderNotificationsBinding.bind(requireView())
    }

    /**
     * Both the every-day label and the weekdays array are read lazily, because resources need the
     * fragment attached, and they are then cached for later rows.
     */
    private val allDaysLabel by lazy {
        getString(LocalizationR.string.every_day)
    }

    private val weekdays by lazy {
        resources.getStringArray(LocalizationR.array.weekdays)
    }

    /**
     * The adapter is built when the fragment is constructed and outlives each view; onDestroyView
     * detaches it from the RecyclerView.
     */
    private val notificationAdapter = AdapterBuilder(listOf<IntercityDirection>()).apply {
        diff(
            DiffBuilder<IntercityDirection>().run {
                // Rows count as the same item when their ids match, so removing a direction is
                // diffed as the removal of one row.
                areItemsTheSame { item1, item2 ->
                    item1.id == item2.id
                }
                build()
            }
        )
        addItem(
            ContentItemBuilder<IntercityDirection>().apply {
                itemType(IntercityDirection::class.java)
                layout(R.layout.item_order_notification)
                content { notification ->
                    bindNotification(itemView, notification)
                }
            }
        )
    }.build()

    /**
     * Looked up on every access through binding, so this only works while the view exists; the
     * same holds for toolbar.
     */
    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(CommonR.id.progress_indicator)

    private val toolbar: Toolbar
        get() = binding.root.findViewById(CommonR.id.toolbar)

    /**
     * Fetched from the core component on each access rather than stored in a field.
     */
    private val errorHandler: ErrorHandler
        get() = coreComponent(requireContext()).errorHandler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        binding.recyclerView.adapter = notificationAdapter
        // The shared layout's subtitle has no use on this screen.
        binding.tvSubtitle.visibility = View.GONE

        bindStore(store, viewLifecycleOwner, ::render, ::handleNews)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops the long-lived adapter and the destroyed RecyclerView from
        // holding on to each other.
        binding.recyclerView.adapter = null
    }

    override fun getHostView(): View {
        return requireView()
    }

    /**
     * The Nothing? return type means this always returns null.
     */
    override fun getAnchorView(): Nothing? {
        return null
    }

    private fun setupToolbar() {
        toolbar.setUp(
            title = getString(LocalizationR.string.remove_intercity_direction_title),
            onBackClick = { onTaxseeBackPressed() }
        )
    }

    private fun handleNews(news: RemoveIntercityDirectionNews) {
        when (news) {
            is RemoveIntercityDirectionNews.Close -> {
                onTaxseeBackPressed()
            }
        }
    }

    private fun render(state: RemoveIntercityDirectionState) {
        if (state.directions.isLoading()) {
            progressIndicator.show()
        } else {
            progressIndicator.hide()
        }

        val error = state.directions.errorOrNull()
        // Render hands any error in the state to the handler. Dispatching ErrorShown acknowledges
        // it; if the state kept the error, every later render would report it again.
        if (error != null) {
            errorHandler.handle(error)
            store.dispatch(RemoveIntercityDirectionMessage.Ui.ErrorShown)
        }

        // The list is submitted whatever the loading or error status, so current data stays
        // visible under the progress bar.
        notificationAdapter.submitList(state.directions.data)
    }

    private fun bindNotification(view: View, notification: IntercityDirection) {
        val binding = ItemOrderNotificationBinding.bind(view)
        binding.root.setOnClickListener {
            onItemClick(notification)
        }
        // A null destination is shown with the "any destination" string.
        binding.titleView.text = getString(
            LocalizationR.string.intercity_direction_route,
            notification.departure.name,
            notification.destination?.name ?: getString(LocalizationR.string.any_destination)
        )

        // A direction active on every day of the week gets a single label
        val days = buildString {
            // With all seven days, a single label replaces the list. Otherwise each day's number
            // picks its name from the array, one-based. For example, days numbered 1 and 3 give
            // weekdays[0] and weekdays[2], each lowercased and followed by a space.
            if (notification.days.size == 7) {
                append(allDaysLabel)
                append(" ")
            } else {
                notification.days.forEach { day ->
                    append((weekdays[day.number - 1] + " ").lowercase())
                }
            }
        }

        // The days text comes before the formatted start–end time range, and the trailing space
        // from buildString separates them.
        binding.detailView.text = days + getString(
            LocalizationR.string.intercity_direction_time,
            notification.startTime,
            notification.endTime
        )

        // The shared row layout is adjusted so that only the remove icon is shown.
        binding.swValue.visibility = View.GONE
        binding.ivChevron.visibility = View.GONE
        binding.ivRemove.visibility = View.VISIBLE
    }

    private fun onItemClick(notification: IntercityDirection) {
        // The tap only reports the chosen direction to the store.
        store.dispatch(RemoveIntercityDirectionMessage.Ui.RemoveClick(notification))
    }

}
