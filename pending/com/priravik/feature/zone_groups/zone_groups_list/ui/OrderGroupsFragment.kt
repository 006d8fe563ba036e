/*
 * Shows a list of order groups and their zones, driven by a store that takes UI events and emits
 * states and one-off news. Each state is rendered into a single-column RecyclerView whose adapter
 * has one delegate for group rows and one for zone rows, and each news value becomes navigation, a
 * message or a dialog. Four activity-scoped view models, shared with other screens of the same
 * activity, feed the sort, group, problem and system-problem views. Most taps in rows, the sort
 * item, the placeholder and the error dialog go back through store.dispatch, so rows change only
 * when a new state arrives.
 */
package com.priravik.feature.zone_groups.zone_groups_list.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import com.priravik.feature.zone_groups.R
import com.priravik.feature.zone_groups.databinding.ItemOrderGroupBinding
import com.priravik.feature.zone_groups.databinding.ItemZoneBinding
import com.priravik.feature.zone_groups.databinding.TabGroupsBinding
import com.priravik.feature.zone_groups.zone_groups_list.presentation.OrderGroupsEvent
import com.priravik.feature.zone_groups.zone_groups_list.presentation.OrderGroupsNews
import com.priravik.feature.zone_groups.zone_groups_list.presentation.OrderGroupsState
import com.priravik.feature.zone_groups.zone_groups_list.presentation.createOrderGroupsStore
import com.priravik.feature.zone_groups.zone_groups_sort.ui.SortZonesActivity
import com.priravik.tea.hasData
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate
import com.priravik.tea.subscribe
import connectivity.ConnectivityConditionsHelper
import core.prepareScreen
import decoration.ItemDecorationBuilder
import di.ComponentProvider
import dialog.AppDialog
import format.NumberFormatter
import indicator.InlineIndicatorHelper
import injection.appComponent
import listadapter.AdapterBuilder
import listadapter.DelegateAdapter
import listadapter.DelegateBuilder
import listadapter.DiffCallbackBuilder
import menu.MenuItemHelper
import messages.getErrorMessage
import messages.showMessage
import model.GroupListItem
import model.GroupType
import navigation.Navigator
import problem.ProblemViewModel
import problem.bindProblemView
import screen.doOnScreenOpened
import session.AccountProvider
import systemproblem.SystemProblemViewModel
import systemproblem.bindSystemProblemWarning
import toolbar.ToolbarHelper
import verification.VerificationDialog
import viewbinding.viewBinding
import zonegroups.GroupsViewModel
import zonegroups.SortViewModel
import zonegroups.observeGroups
import zonegroups.observeSort
import kotlin.math.roundToInt
import alerts.R as AlertsR
import common.R as CommonR
import core.R as CoreR
import design.R as DesignR

/**
 * Every view lookup goes through binding or its root, so these helpers work only while the view
 * exists.
 */
class OrderGroupsFragment: BaseFragment(R.layout.tab_groups) {

    /**
     * Each factory below ignores modelClass and always builds one type through an unchecked cast,
     * so each one is correct only with the property that asks for that same type.
     */
    companion object {

        private class ProblemViewModelFactory(private val context: Context): ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return ProblemViewModel(context) as T
            }
        }

        private class SortViewModelFactory(private val context: Context): ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return SortViewModel(context) as T
            }
        }

        private class GroupsViewModelFactory(private val context: Context): ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return GroupsViewModel(context) as T
            }
        }

        private class SystemProblemViewModelFactory(private val context: Context): ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return SystemProblemViewModel(context) as T
            }
        }
    }

    // looked up in the components registered by the context or the application
    private val navigator: Navigator by lazy(LazyThreadSafetyMode.NONE) {
        // Tries the fragment's context first and falls back to the application context; if neither
        // implements ComponentProvider, the first access throws. NONE mode means no locking, so
        // the first access must not race between threads.
        var context = requireContext()
        if (context !is ComponentProvider) {
            context = context.applicationContext
            if (context !is ComponentProvider) {
                throw Exception("not found " + ComponentProvider::class.java)
            }
        }
        // A missing entry gives null, which fails the check below with a message starting "null is
        // not".
        val component = (context as ComponentProvider).components[Navigator::class.java]?.invoke()
        if (component !is Navigator) {
            throw Exception("$component is not " + Navigator::class.java)
        }
        component
    }

    /**
     * The target of every UI event and the source of the states and news that subscribe wires up
     * in onViewCreated.
     */
    private val store by storeDelegate { createOrderGroupsStore(requireContext()) }

    /**
     * activityViewModels scopes this to the host activity, so the factory runs only when the
     * activity has no GroupsViewModel yet, and the instance outlives this fragment's view.
     */
    private val groupsViewModel: GroupsViewModel by activityViewModels {
        GroupsViewModelFactory(requireContext())
    }

    private val sortViewModel: SortViewModel by activityViewModels {
        SortViewModelFactory(requireContext())
    }

    private val problemViewModel: ProblemViewModel by activityViewModels {
        ProblemViewModelFactory(requireContext())
    }

    private val systemProblemViewModel: SystemProblemViewModel by activityViewModels {
        SystemProblemViewModelFactory(requireContext())
    }

    private val toolbarHelper by lazy(LazyThreadSafetyMode.NONE) { ToolbarHelper(this) }

    /**
     * The binder calls requireView, so it can only be built while the view exists.
     */
    private val binding by viewBinding { TabGroupsBinding.bind(requireView()) }
    /**
     * Held by the lazy for the fragment's whole life, so the same adapter is attached again in
     * onViewCreated each time the view is recreated.
     */
    private val adapter by lazy { createAdapter() }

    private fun getProgressIndicator(): com.google.android.material.progressindicator.o_2 =
        binding.root.findViewById(CoreR.id.progress_indicator)

    private fun getToolbar(): Toolbar = binding.root.findViewById(CoreR.id.toolbar)

    /**
     * Each news type maps to one action. OpenSort starts SortZonesActivity directly with the group
     * type, while the other screens go through navigator, and ShowError builds its text from the
     * error with getErrorMessage.
     */
    private fun handleNews(news: OrderGroupsNews) = when(news) {
        is OrderGroupsNews.ShowMessage -> showMessage(this, news.text)
        is OrderGroupsNews.OpenLink -> navigator.openLink(requireContext(), news.url)
        is OrderGroupsNews.OpenGroup -> navigator.openGroup(requireActivity(), news.groupId)
        is OrderGroupsNews.ShowError -> showMessage(this, getErrorMessage(requireContext(), news.error))
        OrderGroupsNews.OpenHome -> navigator.openHome(requireActivity())
        is OrderGroupsNews.OpenSort -> SortZonesActivity.start(requireContext(), news.groupType)
        OrderGroupsNews.OpenAuthorization -> navigator.openAuthorization(requireActivity())
        is OrderGroupsNews.ShowErrorDialog -> showErrorDialog()
    }

    /**
     * The dialog only reports the choice; what restart or later means is decided by the store when
     * it gets DialogPositiveClicked or DialogNegativeClicked.
     */
    private fun showErrorDialog() {
        AppDialog.Builder(requireContext())
            .title(getString(AlertsR.string.title))
            .message(AlertsR.string.message)
            .positiveButton(CommonR.string.restart)
            .onPositiveClick { store.dispatch(OrderGroupsEvent.Ui.DialogPositiveClicked) }
            .negativeButton(CommonR.string.later)
            .onNegativeClick { store.dispatch(OrderGroupsEvent.Ui.DialogNegativeClicked) }
            .show()
    }

    private fun createAdapter(): DelegateAdapter<GroupListItem> {
        val builder = AdapterBuilder<GroupListItem>(emptyList())

        val diffBuilder = DiffCallbackBuilder<GroupListItem>()
        // Group rows are matched by type and zone rows by zone id. A group and a zone are never
        // the same item, so a row that changes kind is removed and inserted rather than rebound.
        diffBuilder.areItemsTheSame { oldItem, newItem ->
            when {
                oldItem is GroupListItem.GroupItem && newItem is GroupListItem.GroupItem -> oldItem.type == newItem.type
                oldItem is GroupListItem.ZoneItem && newItem is GroupListItem.ZoneItem -> oldItem.zone.id == newItem.zone.id
                else -> false
            }
        }
        // Uses equality on the whole item: any change that equals detects rebinds the row, and
        // equal items are skipped.
        diffBuilder.areContentsTheSame { oldItem, newItem -> oldItem == newItem }
        builder.diffCallback(diffBuilder.build())

        // The delegate is chosen by item class, so GroupItem rows inflate item_order_group and
        // ZoneItem rows inflate item_zone; content runs on each bind with the holder's itemView.
        val groupDelegate = DelegateBuilder<GroupListItem.GroupItem>()
        groupDelegate.itemClass(GroupListItem.GroupItem::class.java)
        groupDelegate.layout(R.layout.item_order_group)
        groupDelegate.content { item -> bindOrderGroupView(itemView, item) }
        builder.addDelegate(groupDelegate)

        val zoneDelegate = DelegateBuilder<GroupListItem.ZoneItem>()
        zoneDelegate.itemClass(GroupListItem.ZoneItem::class.java)
        zoneDelegate.layout(R.layout.item_zone)
        zoneDelegate.content { item -> bindZoneGroupView(itemView, item) }
        builder.addDelegate(zoneDelegate)

        return builder.build()
    }

    /**
     * The progress indicator follows isLoading and the list follows hasData, and the two are
     * checked separately.
     */
    private fun render(state: OrderGroupsState) {
        if (state.content.isLoading()) {
            getProgressIndicator().r()
        } else {
            getProgressIndicator().j()
        }

        binding.tarrifList.visibility = if (state.content.hasData()) View.VISIBLE else View.GONE

        // When content has no data, the sort item, the placeholder and the list items keep
        // whatever the last state with data set.
        if (state.content.hasData()) {
            getToolbar().menu.findItem(R.id.action_sort).isVisible = !state.showPlaceholder

            binding.placeholder.root.visibility = if (state.showPlaceholder) View.VISIBLE else View.GONE

            //после commit восстанавливаем scroll
            val layoutManager = binding.tarrifList.layoutManager
            // The state is saved before setItems and applied in its commit callback, so the diff
            // being applied does not move the visible position.
            val recyclerViewState = layoutManager?.onSaveInstanceState()
            adapter.setItems(state.content.data) {
                layoutManager?.onRestoreInstanceState(recyclerViewState)
            }
        }
    }

    /**
     * A null or blank color hides the marker with INVISIBLE, not GONE, so it keeps its space in
     * the layout, and parseColor is reached only for non-blank strings.
     */
    private fun setMarkerColor(view: View, color: String?) {
        val isValid = !color.isNullOrBlank()

        view.visibility = if (isValid) View.VISIBLE else View.INVISIBLE

        if (isValid) {
            view.setBackgroundColor(Color.parseColor(color))
        }
    }

    /**
     * Zero or negative counts give null, which clears the text. Counts up to 9999 go through
     * normalize and are formatted, and larger counts are capped: 12000 becomes the formatted 9999
     * followed by "+".
     */
    private fun formatCount(count: Int): String? {
        if (count <= 0) {
            return null
        }
        val formatter = NumberFormatter()
        val parsed = Integer.parseInt(formatter.normalize(count.toString()))
        if (count <= 9999) {
            return formatter.format(parsed)
        }
        return formatter.format(9999) + "+"
    }

    /**
     * Multiplies by the screen density and rounds, for example 10 dp at density 3.0 gives 30 px
     * and at density 1.5 gives 15 px.
     */
    private fun dpToPx(dp: Int): Int {
        return if (dp == 0) 0 else resources.displayMetrics.density.times(dp).roundToInt()
    }

    /**
     * After the base call, detaches the lazily kept adapter from this view's list.
     */
    override fun J0() {
        super.J0()
        binding.tarrifList.adapter = null
    }

    /**
     * The placeholder wins over the inline indicator when both are visible; null is returned when
     * neither is.
     */
    override fun getMessageContainer(): FrameLayout? {
        return when {
            binding.placeholder.root.visibility == View.VISIBLE -> binding.placeholder.root
            binding.inLineIndicator.root.visibility == View.VISIBLE -> binding.inLineIndicator.root
            else -> null
        }
    }

    /**
     * After the base call, passes false to setVisible on the activity-scoped view model, so other
     * screens sharing that instance see the same value.
     */
    override fun Z0() {
        super.Z0()
        systemProblemViewModel.setVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prepareScreen(this)

        toolbarHelper.setup(getToolbar())
        getToolbar().y(R.menu.order_groups)
        MenuItemHelper.bind(this, getToolbar().menu.findItem(R.id.action_menu))
        InlineIndicatorHelper.bind(this, binding.inLineIndicator)
        // Returns true for every item, so all menu clicks count as handled here, yet only
        // action_sort sends an event.
        getToolbar().setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_sort -> store.dispatch(OrderGroupsEvent.Ui.SortClicked)
            }
            true
        }
        // The callbacks of observeSort and observeGroups open orders and home respectively.
        observeSort(this, sortViewModel, getToolbar()) { navigator.openOrders(requireActivity()) }
        observeGroups(
            this,
            groupsViewModel,
            getToolbar(),
            binding.vFullscreenProgressbar
        ) { navigator.openHome(requireActivity()) }

        bindProblemView(this, binding.root, viewLifecycleOwner, problemViewModel) {
            navigator.openProblem(requireActivity())
        }
        bindSystemProblemWarning(
            binding.systemProblemWarning,
            viewLifecycleOwner,
            systemProblemViewModel,
            systemProblemViewModel::onNavigateClicked,
            systemProblemViewModel::onCloseClicked
        )
        // Bound to viewLifecycleOwner, so the observer is dropped with each view and is not
        // stacked when the view is recreated.
        systemProblemViewModel.navigationEvent.observe(viewLifecycleOwner) {
            navigator.openOrders(requireActivity())
        }

        // Matches group rows at any position except 0, so a group at the top gets no gap while
        // later groups do; the same predicate sets zero top, right and bottom offsets.
        val predicate: (GroupListItem, Int) -> Boolean = { item, position ->
            item is GroupListItem.GroupItem && position != 0
        }
        val decoration = ItemDecorationBuilder(requireContext())
            .space(dpToPx(10), predicate)
            .offsets(top = 0, right = 0, bottom = 0, predicate = predicate)
            .build()

        binding.tarrifList.addItemDecoration(decoration)

        // A span count of 1 makes the grid a single column.
        binding.tarrifList.layoutManager = GridLayoutManager(requireContext(), 1)
        // With no item animator, diffs are applied without animation.
        binding.tarrifList.itemAnimator = null
        // Keeps 6 off-screen views ready for reuse before they go to the shared pool.
        binding.tarrifList.setItemViewCacheSize(6)
        binding.tarrifList.adapter = adapter

        // An existing but unverified account gets the verification dialog; no account, or a
        // verified one, sends PlaceholderClicked to the store.
        binding.placeholder.button.setOnClickListener {
            val account = AccountProvider(appComponent(this).accountStorage).get()
            if (account != null && !account.isVerified) {
                VerificationDialog.show(childFragmentManager)
            } else {
                store.dispatch(OrderGroupsEvent.Ui.PlaceholderClicked)
            }
        }

        ConnectivityConditionsHelper.bind(this, binding.connectivityConditions)

        // States go to render and news to handleNews, tied to the view's lifecycle.
        subscribe(store, viewLifecycleOwner, ::render, ::handleNews)

        // Started and Stopped follow the view's start and stop, so the store sees one pair for
        // each period the view is started.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                store.dispatch(OrderGroupsEvent.Ui.Started)
            }
            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                store.dispatch(OrderGroupsEvent.Ui.Stopped)
            }
        })

        doOnScreenOpened(this) {
            // Opened carries the class of the host activity.
            store.dispatch(OrderGroupsEvent.Ui.Opened(requireActivity()::class.java))
        }
    }

    //region ViewHolder
    private fun bindOrderGroupView(view: View, item: GroupListItem.GroupItem) {
        // Rows are rebound on recycle, so every listener is set again on each bind and captures
        // the current item.
        ItemOrderGroupBinding.bind(view).apply {
            title.text = item.title
            toggle.setImageResource(if (item.isSelected) DesignR.drawable.ic_checkbox_on else DesignR.drawable.ic_checkbox_off)
            toggle.setOnClickListener {
                // Sends the opposite of the current selection; the checkbox icon changes only when
                // a new state with the flipped isSelected is rendered.
                store.dispatch(OrderGroupsEvent.Ui.VisibilityChanged(item.type, !item.isSelected))
            }
            content.setOnClickListener {
                store.dispatch(OrderGroupsEvent.Ui.GroupClicked(item.type))
            }
            //редактируем пока что только группу по умолчанию - все заказы
            val isVisible = item.type == GroupType.ORDERS
            // When hidden, the button is GONE and takes no space in the row.
            btnEdit.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (isVisible) {
                btnEdit.setOnClickListener {
                    store.dispatch(OrderGroupsEvent.Ui.EditClicked)
                }
            }
        }
    }

    private fun bindZoneGroupView(view: View, item: GroupListItem.ZoneItem) {
        ItemZoneBinding.bind(view).apply {
            root.setOnClickListener {
                store.dispatch(OrderGroupsEvent.Ui.ZoneClicked(item))
            }
            // Inactive zones draw name and count at half opacity, while the markers stay fully
            // opaque.
            val alpha = if (item.zone.isActive) 1F else 0.5F
            name.alpha = alpha
            name.text = item.zone.name
            count.alpha = alpha
            // A zero count yields null from formatCount and clears the text.
            count.text = formatCount(item.zone.orderCount)
            setMarkerColor(leftMarker, item.zone.colors.left)
            setMarkerColor(rightMarker, item.zone.colors.right)
        }
    }
    //endregion

}
