/*
 * Shows an editable list of waypoints "along the way" and connects that list to a store. State
 * comes back from the store through render, which fills a RecyclerView with header, waypoint and
 * add rows. Each click becomes an action passed to store.accept. News from the store runs one-off
 * side effects: it opens the waypoint picker through a component looked up from the context, shows
 * the remove dialog or a message, or finishes the activity. Picker results come back as
 * WaypointSelected actions. onViewCreated sets up the list before binding the store, so the first
 * render goes to an adapter that is already attached.
 */
package com.priravik.shared.feature.auto_assign_order.alongwayorder.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.shape.ShapeAppearanceModel
import com.priravik.shared.model.waypoints.Waypoint
import com.priravik.shared.feature.auto_assign_order.AlongWayOrderComponent
import com.priravik.shared.feature.auto_assign_order.Layouts
import com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation.AlongWayItem
import com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation.AlongWayOrderAction
import com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation.AlongWayOrderNews
import com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation.AlongWayOrderState
import com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation.alongWayOrderStore
import com.priravik.shared.feature.auto_assign_order.databinding.FragmentAlongWayOrderBinding
import com.priravik.shared.feature.auto_assign_order.databinding.ItemWaypointBinding
import com.priravik.tea.bind
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate
import common.ViewIds
import common.onTaxseeBackPressed
import core.BaseFragment
import decoration.cardGroupItemDecoration
import di.ComponentProvider
import dialog.AppDialog
import dimens.dp
import recycler.AdapterBuilder
import recycler.ContentItemBuilder
import recycler.DiffBuilder
import strings.Strings
import uikit.messageText
import uikit.setup
import uikit.showMessage
import viewbinding.viewBinding

class AlongWayOrderFragment : BaseFragment(Layouts.fragment_along_way_order) {

    /**
     * The store is built with the fragment's context. Every UI event reaches it through
     * store.accept, and its state comes back through render.
     */
    private val store by storeDelegate { alongWayOrderStore(requireContext()) }
    private val binding by viewBinding { FragmentAlongWayOrderBinding.bind(requireView()) }
    /**
     * Resolved on first access. It looks for a ComponentProvider on the fragment's context, then
     * on the application context. It throws if neither is a provider, or if the factory result is
     * missing or is not an AlongWayOrderComponent. It is only read from handleNews, which is why
     * it uses the non-synchronized lazy mode.
     */
    private val lazyComponent: AlongWayOrderComponent by lazy<AlongWayOrderComponent>(LazyThreadSafetyMode.NONE) {
        val context = requireContext()
        val provider = context as? ComponentProvider
            ?: context.applicationContext as? ComponentProvider
            ?: throw Exception("not found " + ComponentProvider::class.java)
        val component = provider.componentFactories[AlongWayOrderComponent::class.java]?.invoke()
        component as? AlongWayOrderComponent ?: throw Exception("$component is not " + AlongWayOrderComponent::class.java)
    }

    /**
     * Rows are matched to a layout by their AlongWayItem subclass, and the content block of each
     * type binds that row's view.
     */
    private val adapter = AdapterBuilder<AlongWayItem>(emptyList()).apply {
        add(ContentItemBuilder<AlongWayItem.Header>().apply {
            itemClass(AlongWayItem.Header::class.java)
            layout(Layouts.item_along_way_header)
            content { }
        })
        add(ContentItemBuilder<AlongWayItem.Waypoint>().apply {
            itemClass(AlongWayItem.Waypoint::class.java)
            layout(Layouts.item_waypoint)
            content { item -> bindItemView(item, itemView) }
        })
        add(ContentItemBuilder<AlongWayItem.Add>().apply {
            itemClass(AlongWayItem.Add::class.java)
            layout(Layouts.item_along_way_add)
            content { bindAddItemView(itemView) }
        })
        // Waypoint rows count as the same item when their ids match. An edited or re-checked
        // waypoint is then rebound in place instead of being swapped for a new row. All other rows
        // are compared by equality.
        diffCallback(DiffBuilder<AlongWayItem>().apply {
            areItemsTheSame { oldItem, newItem ->
                when {
                    oldItem is AlongWayItem.Waypoint && newItem is AlongWayItem.Waypoint -> oldItem.item.id == newItem.item.id
                    else -> oldItem == newItem
                }
            }
        }.build())
    }.build()

    /**
     * Registered when the fragment is constructed, because the Activity Result API requires
     * registration before the fragment is started. Each result goes to onWaypointResult.
     */
    private val waypointPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onWaypointResult(it) }

    private fun getProgressIndicator(): LinearProgressIndicator = binding.root.findViewById(ViewIds.progress)

    private fun getToolbar(): Toolbar = binding.root.findViewById(ViewIds.toolbar)

    /**
     * The waypoint's address is formatted into the message. Both buttons report back to the store,
     * so it learns whether the removal was confirmed or dropped.
     */
    private fun confirmRemove(item: AlongWayItem.Waypoint) {
        val message = getString(Strings.along_way_remove_message, item.item.address)
        AppDialog.Builder(requireContext())
            .message(message)
            .negativeButton(Strings.negative_button)
            .onNegative { onRemoveCancelled() }
            .positiveButton(Strings.positive_button)
            .onPositive { onRemoveRequested(item) }
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getToolbar().setup(Strings.along_way_title, this::onTaxseeBackPressed)
        binding.bSearch.setOnClickListener { onSearchClick(it) }
        setupList()
        // Binding to viewLifecycleOwner means render and handleNews run only while this view
        // exists.
        store.bind(viewLifecycleOwner, ::render, ::handleNews)
    }

    private fun render(state: AlongWayOrderState) {
        // The progress bar follows the loading status of state.data, and the list always shows the
        // items state.data currently holds.
        getProgressIndicator().isVisible = state.data.isLoading()
        binding.bSearch.isVisible = state.canSearch
        adapter.submitList(state.data.invoke())
    }

    private fun handleNews(news: AlongWayOrderNews) {
        when (news) {
            is AlongWayOrderNews.NeedsComponent -> {
                // Компонент не разрешается: обращение к нему завершается исключением
                lazyComponent
                requireContext()
                // The component builds the picker intent, and the picked waypoint comes back
                // through onWaypointResult.
                waypointPicker.launch(lazyComponent.waypointPickerIntent(requireContext()))
            }
            is AlongWayOrderNews.ShowRemoveDialog -> confirmRemove(news.item)
            is AlongWayOrderNews.Finish -> requireActivity().finish()
            is AlongWayOrderNews.ShowMessage -> {
                val context = requireContext()
                showMessage(context.messageText(news.message))
            }
        }
    }

    private fun bindAddItemView(view: View) {
        view.setOnClickListener { onAddItemClick(it) }
    }

    private fun onAddItemClick(view: View) {
        store.accept(AlongWayOrderAction.Ui.AddItem)
    }

    private fun onSearchClick(view: View) {
        store.accept(AlongWayOrderAction.Ui.Search)
    }

    private fun bindItemView(item: AlongWayItem.Waypoint, view: View) {
        val binding = ItemWaypointBinding.bind(view)
        // Only the outer corners of a group of waypoint cards are rounded with this radius.
        // Corners that are not set keep the builder's default size of zero.
        val radius = requireContext().dp(16).toFloat()
        binding.root.apply {
            shapeAppearanceModel = ShapeAppearanceModel.Builder()
                .apply {
                    // A waypoint that is both first and last gets all four corners rounded. A
                    // waypoint in the middle stays square.
                    if (item.isFirst) {
                        setTopRightCornerSize(radius)
                        setTopLeftCornerSize(radius)
                    }
                    if (item.isLast) {
                        setBottomRightCornerSize(radius)
                        setBottomLeftCornerSize(radius)
                    }
                }
                .build()
        }
        binding.checkboxView.isChecked = item.checked
        binding.textAddress.text = item.item.address
        // Listeners are set again on every bind so that they capture the item now shown in this
        // recycled view.
        binding.imageEdit.setOnClickListener { onItemEditClick(item) }
        view.setOnClickListener { onItemCardClick(item) }
    }

    private fun onItemEditClick(item: AlongWayItem.Waypoint) {
        store.accept(AlongWayOrderAction.Ui.EditItem(item))
    }

    private fun onItemCardClick(item: AlongWayItem.Waypoint) {
        store.accept(AlongWayOrderAction.Ui.OpenItem(item))
    }

    private fun onWaypointResult(result: ActivityResult) {
        // Cancelled results, and results with no data intent, are ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                val waypoint = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra("extra_waypoint", Waypoint::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>("extra_waypoint") as? Waypoint
                }
                waypoint?.let {
                    val address = waypoint.mainAddress
                    // A waypoint without a position sends no action.
                    waypoint.position?.let { position ->
                        val lat = position.latitude
                        val lon = position.longitude
                        store.accept(AlongWayOrderAction.Ui.WaypointSelected(address, lat, lon))
                    }
                }
                // The driver app's address search (AddressSearchActivity) returns a driver.responses.WaypointResponse.
                @Suppress("DEPRECATION")
                (intent.getParcelableExtra<Parcelable>("extra_waypoint") as? com.priravik.driver.responses.WaypointResponse)?.run {
                    // mainAddress falls back to displayAddress. If either coordinate is null, the
                    // return leaves onWaypointResult without sending anything.
                    store.accept(AlongWayOrderAction.Ui.WaypointSelected(mainAddress ?: displayAddress, latitude ?: return, longitude ?: return))
                }
            }
        }
    }

    private fun onRemoveCancelled() {
        store.accept(AlongWayOrderAction.Ui.RemoveCancelled)
    }

    private fun onRemoveRequested(item: AlongWayItem.Waypoint) {
        store.accept(AlongWayOrderAction.Ui.RemoveRequested(item))
    }

    private fun setupList() {
        binding.listWaypoints.adapter = adapter
        // With no item animator, changes from submitList are drawn at once without animation.
        binding.listWaypoints.itemAnimator = null
        // All three rules check the row at position - 1, so each decision depends on the item that
        // comes before the current one.
        binding.listWaypoints.addItemDecoration(cardGroupItemDecoration(requireContext()) {
            // Всегда декорировать элементы
            offset(-requireContext().dp(8)) { _, _ ->
                true
            }
            // На границе групп добавляем отступ
            space(requireContext().dp(16)) { item, position ->
                item is AlongWayItem.Add && adapter.items[position - 1] is AlongWayItem.Waypoint
            }
            // Между соседними точками маршрута
            divider(insetStart = requireContext().dp(32), insetEnd = requireContext().dp(16)) { item, position ->
                item is AlongWayItem.Waypoint && adapter.items[position - 1] is AlongWayItem.Waypoint
            }
        })
    }
}
