/*
 * Shows the user's intercity directions and keeps the screen in step with a store that takes UI
 * events and emits state and one-off news. Each state goes through render, which drives the
 * progress bar, error reporting, menu visibility, the list and the add-direction bottom sheet.
 * Each news item goes through handleNews, which navigates or opens system settings. Clicks on the
 * add button, the menu, rows and the dialog become store events. The store is bound in
 * onViewCreated and gets Started on every onStart. The dialog reference is shared by render, its
 * own listeners and onDestroyView.
 */
package com.priravik.shared.feature.order_notifications.directions.list.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator

import com.priravik.shared.feature.order_notifications.databinding.DirectionDialogBinding
import com.priravik.shared.feature.order_notifications.databinding.DirectionItemBinding
import com.priravik.shared.feature.order_notifications.databinding.FragmentOrderNotificationsBinding
import com.priravik.shared.feature.order_notifications.directions.list.presentation.IntercityDirectionsEvent
import com.priravik.shared.feature.order_notifications.directions.list.presentation.IntercityDirectionsNews
import com.priravik.shared.feature.order_notifications.directions.list.presentation.IntercityDirectionsState
import com.priravik.shared.feature.order_notifications.directions.list.presentation.IntercityDirectionsStores

import com.priravik.tea.Store
import com.priravik.tea.bind
import com.priravik.tea.exceptionOrNull
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate

import ba0.ErrorHandler
import common.ViewIds
import ba0.getErrorHandlers
import common.onTaxseeBackPressed

import directions.IntercityDirection

import navigation.navigate

import notifications.LayoutIds
import notifications.MenuIds
import notifications.ToolbarIcons

import recycler.RecyclerAdapter
import recycler.adapter

import screens.ScreenHost

import strings.ArrayIds
import strings.StringIds

import viewbinding.viewBinding

import notifications.setup

public class IntercityDirectionsFragment : Fragment(LayoutIds.fragmentOrderNotifications), ScreenHost {

    /**
     * Built by the delegate from the factory, which hands this fragment to
     * IntercityDirectionsStores.create.
     */
    private val store: Store<IntercityDirectionsEvent, IntercityDirectionsState, IntercityDirectionsNews> by storeDelegate(
        factory = {
            IntercityDirectionsStores.create(this)
        }
    )

    /**
     * The add-direction sheet while it is open, otherwise null; set and cleared by
     * inflateChooseButtons, the confirm button, the dismiss listener and onDestroyView.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Binds the fragment's current root view, so it is only usable while a view exists.
     */
    private val binding: FragmentOrderNotificationsBinding by viewBinding {
        FragmentOrderNotificationsBinding.bind(requireView())
    }

    /**
     * Starts empty and gets its rows from render.
     */
    private val adapter: RecyclerAdapter = adapter<IntercityDirection>(emptyList()) {
        // Rows match by id, and contents compare the whole direction, so any change rebinds a row.
        diff(
            areItemsTheSame = { item1, item2 -> item1.id == item2.id },
            areContentsTheSame = { item1, item2 -> item1 == item2 }
        )
        item<IntercityDirection> {
            layout(LayoutIds.directionItem)
            content { notification ->
                bindDirection(itemView, notification)
            }
        }
    }

    /**
     * Lazy, so the resource is read on first row bind, once the fragment is attached.
     */
    private val allDaysText by lazy { getString(StringIds.everyDay) }

    private val weekdayNames by lazy { resources.getStringArray(ArrayIds.weekdays) }

    private val errorLogger: ErrorHandler
        get() = requireContext().getErrorHandlers().getErrorHandler()

    private val toolbar: Toolbar
        get() = binding.root.findViewById(ViewIds.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(ViewIds.progress)

    private val optionsMenuItem: MenuItem
        get() = toolbar.menu.findItem(MenuIds.settings)

    /**
     * Permission opens system settings directly, while OpenAppSettings navigates to the in-app
     * settings destination.
     */
    private fun handleNews(news: IntercityDirectionsNews): Unit = when (news) {
        is IntercityDirectionsNews.Location -> navigate(IntercityDirectionsFragmentDirections.toLocation())
        is IntercityDirectionsNews.Permission -> openAppSettings()
        is IntercityDirectionsNews.Notifications -> navigate(IntercityDirectionsFragmentDirections.toNotifications())
        is IntercityDirectionsNews.OpenAppSettings -> navigate(IntercityDirectionsFragmentDirections.toSettings())
    }

    private fun render(state: IntercityDirectionsState) {
        if (state.result.isLoading) progressIndicator.show() else progressIndicator.hide()
        // After the error is passed to the handler, ErrorShown lets the store mark it as dealt
        // with.
        state.result.exceptionOrNull()?.let {
            errorLogger.handle(it)
            store.dispatch(IntercityDirectionsEvent.Ui.ErrorShown)
        }
        optionsMenuItem.isVisible = state.menuItemVisible
        adapter.submit(state.result.value)
        // The dialog is opened or closed to match the state's flag on every render.
        inflateChooseButtons(state.addDirectionDialogVisible)
    }

    private fun inflateChooseButtons(shouldBeVisible: Boolean) {
        // When the flag is false, the dismiss listener is removed first. Closing the sheet from
        // code then does not send DialogDismissed back to the store.
        if (shouldBeVisible.not()) {
            bottomSheetDialog?.setOnDismissListener(null)
            bottomSheetDialog?.dismiss()
            bottomSheetDialog = null
            return
        }
        // Repeated renders with the flag still true return here, so only one sheet is open at a
        // time.
        if (bottomSheetDialog?.isShowing == true) return

        val dialogBinding = DirectionDialogBinding.inflate(layoutInflater)
        // Confirm drops the dismiss listener before closing, so the store gets ConfirmAdd alone,
        // not also DialogDismissed.
        dialogBinding.btnConfirm.setOnClickListener {
            bottomSheetDialog?.setOnDismissListener(null)
            bottomSheetDialog?.dismiss()
            bottomSheetDialog = null
            store.dispatch(IntercityDirectionsEvent.Ui.ConfirmAdd)
        }
        bottomSheetDialog = BottomSheetDialog(requireContext()).apply {
            setContentView(dialogBinding.root)
            // Reached only when the user closes the sheet, since every dismissal from code removes
            // this listener first; it reports the dismissal so the flag can go false.
            setOnDismissListener {
                bottomSheetDialog = null
                store.dispatch(IntercityDirectionsEvent.Ui.DialogDismissed)
            }
            show()
        }
    }

    override fun getAddButton(): MaterialButton = binding.btnAddDirection

    override fun getRequiredView(): View = this.requireView()

    override fun onStart() {
        super.onStart()
        // Runs on each return to the foreground, not only on first creation.
        store.dispatch(IntercityDirectionsEvent.Ui.Started)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        binding.rvDirections.adapter = this.adapter
        binding.tvDescription.text = getString(StringIds.directionsDescription)
        binding.btnAddDirection.setOnClickListener { store.dispatch(IntercityDirectionsEvent.Ui.AddClick) }
        binding.btnAddDirection.visibility = View.VISIBLE
        // Tied to the view lifecycle, so state and news stop reaching this view once it is
        // destroyed.
        store.bind(
            viewLifecycleOwner,
            ::render,
            ::handleNews
        )
    }

    private fun setupToolbar() {
        toolbar.setup(
            title = getString(StringIds.intercityDirections),
            backNavigation = { onTaxseeBackPressed() },
            icon = ToolbarIcons.back
        )
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == MenuIds.settings) {
                store.dispatch(IntercityDirectionsEvent.Ui.MenuSettings)
            }
            // Every menu item click counts as handled, though only settings dispatches an event.
            return@setOnMenuItemClickListener true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed before the dismiss, so tearing down the view does not report
        // DialogDismissed to the store.
        bottomSheetDialog?.setOnDismissListener(null)
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        // Detaches the adapter, which outlives the view as a fragment field.
        binding.rvDirections.adapter = null
    }

    // Falls back to the app details screen when notification settings can't be opened
    private fun openAppSettings() {
        // If no activity can handle the notification-settings intent, startActivity throws and the
        // app details screen is opened instead.
        runCatching {
            startActivity(createNotificationSettingsIntent())
        }.onFailure {
            startActivity(createAppSettingsIntent())
        }
    }

    private fun bindDirection(view: View, direction: IntercityDirection) {
        DirectionItemBinding.bind(view).apply {
            // The listener captures the direction bound at this moment and is replaced on each
            // rebind.
            root.setOnClickListener {
                store.dispatch(IntercityDirectionsEvent.Ui.DirectionClick(direction))
            }
            tvTitle.text = getString(
                StringIds.directionRoute,
                direction.departure.name,
                direction.destination?.name ?: getString(StringIds.anyDestination)
            )

            tvSubtitle.text = buildString {
                val structureDays = when {
                    // Exactly seven days collapse to the every-day text. Otherwise each day is
                    // spelled out.
                    direction.days.count() == 7 -> {
                        allDaysText + " "
                    }

                    else -> {
                        direction.days.joinToString(separator = "") {
                            // dayOfWeek is 1-based. Days 1 and 3 read weekdayNames[0] and
                            // weekdayNames[2], each lowercased with a trailing space, and the time
                            // range follows.
                            val index = it.dayOfWeek - 1
                            (weekdayNames[index] + " ").lowercase()
                        }
                    }
                }
                append(structureDays + getString(StringIds.directionTime, direction.timeFrom, direction.timeTo))
            }

            // The switch only mirrors the enabled flag here, and this row layout hides the chevron
            // and remove icons.
            swValue.isChecked = direction.enabled
            swValue.visibility = View.VISIBLE
            ivChevron.visibility = View.GONE
            ivRemove.visibility = View.GONE
        }
    }

    /**
     * The package URI points the system screen at this app.
     */
    private fun createAppSettingsIntent() = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", requireContext().packageName, null))

    /**
     * EXTRA_APP_PACKAGE names this app for the notification settings screen.
     */
    private fun createNotificationSettingsIntent() = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
}
