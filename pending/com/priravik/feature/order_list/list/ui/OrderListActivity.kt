/*
 * Shows the orders of one zone group: launch packs the group into OrderListArgs, and the activity
 * builds a store from those arguments, draws each OrderListState in render and reacts to one-off
 * OrderListNews in handleNews. Search, order clicks, the new orders button, retry and the results
 * of the detail and onboarding screens are all turned into OrderListWish values dispatched to the
 * store. onCreate needs a fixed order: the binding comes first, because the toolbar, progress
 * indicator and list read it, then the store is bound, and only then is Init dispatched. When the
 * intent carries no usable arguments, the activity finishes without building its view.
 */
package com.priravik.feature.order_list.list.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.priravik.driver.feature.order.detail.OrderDetailActivity
import com.priravik.driver.feature.text.ScrollingTextView
import com.priravik.feature.order_list.advertising.ui.UniversalAdvertisingOnboardingActivity
import com.priravik.feature.order_list.databinding.ActivityOrderListBinding
import com.priravik.feature.order_list.list.presentation.OrderListArgs
import com.priravik.feature.order_list.list.presentation.OrderListMode
import com.priravik.feature.order_list.list.presentation.OrderListNews
import com.priravik.feature.order_list.list.presentation.OrderListState
import com.priravik.feature.order_list.list.presentation.OrderListWish
import com.priravik.feature.order_list.list.presentation.OrderWaitingTime
import com.priravik.feature.order_list.list.presentation.createOrderListStore
import com.priravik.tea.bind
import com.priravik.tea.errorOrNull
import com.priravik.tea.hasValue
import com.priravik.tea.isLoading
import com.priravik.tea.storeDelegate
import common.formatLocale
import drawables.tinted
import extensions.applyCornerRadius
import extensions.bindContentView
import extensions.errorMessage
import extensions.showToast
import indicator.InLineIndicatorBinder
import intents.intentOf
import listcontroller.orderListControllerFactory
import orders.OrderItem
import orders.createOrdersAdapter
import retry.RetryPayload
import snackbar.showRetrySnackbar
import toolbarmenu.MenuViewModel
import toolbarmenu.ProgressMenuViewModel
import toolbarmenu.setupMenu
import toolbarmenu.setupProgressMenu
import utils.applySearchStyle
import utils.dpToPx
import utils.dpToPxF
import zones.ZoneItem
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import common.R as CommonR
import designsystem.R as DesignR
import orderlist.R as OrderListR
import strings.R as StringsR
import uikit.R as UiKitR

class OrderListActivity : BaseActivity() {

    companion object {
        /**
         * Copies the group's id, title, status flag, icon, waiting time and button title into
         * OrderListArgs, together with its preloaded orders, and starts the activity with them
         * under the same extra key that args reads back.
         */
        fun launch(context: Context, itemInfo: ZoneItem.Group) {
            val extra = "extra_zone_info" to OrderListArgs(
                OrderListArgs.OrderGroupInfo(
                    groupId = itemInfo.id,
                    title = itemInfo.details.title,
                    applyPreferredStatus = itemInfo.details.applyPreferredStatus,
                    icon = itemInfo.details.icon,
                    orderWaitingTimeInSec = itemInfo.details.orderWaitingTimeInSec,
                    buttonTitle = itemInfo.details.buttonTitle,
                ),
                preloadedOrders = itemInfo.details.preloadedOrders
            )
            val intent = intentOf(extra)
            intent.setClass(context, OrderListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved on first use through ComponentProvider, so a DependenciesHolder must be reachable
     * by then; LazyThreadSafetyMode.NONE adds no locking, so it must be touched from one thread
     * only.
     */
    private val feature by lazy(LazyThreadSafetyMode.NONE, ComponentProvider(this))

    /**
     * The factory ignores the requested class and builds a ProgressMenuViewModel that is handed
     * the activity itself; newsViewModel below does the same with MenuViewModel.
     */
    private val presenterViewModel by viewModels<ProgressMenuViewModel>(
        factoryProducer = {
            PrimaryViewModelFactoryProvider { ProgressMenuViewModel(this) }()
        }
    )

    private val newsViewModel by viewModels<MenuViewModel>(
        factoryProducer = {
            SecondaryViewModelFactoryProvider { MenuViewModel(this) }()
        }
    )

    /**
     * Reads the parcelable stored under the key that launch writes. API 33 and later use the typed
     * overload, while older versions cast the untyped result. The value is null when the extra is
     * absent or of another type, and onCreate treats that as a reason to finish.
     */
    private val args by lazy {
        if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("extra_zone_info", OrderListArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("extra_zone_info") as? OrderListArgs
        }
    }

    private val store by storeDelegate {
        // requireNotNull throws IllegalArgumentException when args or its groupInfo is null;
        // onCreate checks only args, so a null groupInfo still fails here.
        val info = requireNotNull(args?.groupInfo)
        createOrderListStore(
            this,
            info.groupId,
            info.applyPreferredStatus,
            info.icon,
            info.buttonTitle,
            OrderWaitingTime.from(info.orderWaitingTimeInSec)
        )
    }

    private val component by lazy { orderListControllerFactory(this).create() }
    /**
     * Caches the count format string, which render fills with newOrdersCount on every state
     * update.
     */
    private val resolveTitle by lazy { resolveTitleText() }

    private lateinit var binding: ActivityOrderListBinding

    /**
     * Created when the activity is constructed; the three callbacks forward item clicks, item
     * actions and search submissions from the list to the store.
     */
    private val ordersAdapter = createOrdersAdapter(
        { item -> onOrderClick(item) },
        { item -> onOrderAction(item) },
        { query -> onSearchSubmit(query) }
    )

    /**
     * Both animations replace the duration set in their resources with the platform's short
     * animation time.
     */
    private val showAnimation by lazy {
        AnimationUtils.loadAnimation(this, UiKitR.anim.appear).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }
    }
    private val hideAnimation by lazy {
        AnimationUtils.loadAnimation(this, UiKitR.anim.disappear).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val onboardingLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onNewOrderResult(it)
        }

    private val orderDetailLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onOrderDetailResult(it)
        }

    /**
     * Looked up on every access, so it works only after onCreate has assigned binding.
     */
    private val progressIndicator: BaseProgressIndicator<*>
        get() = binding.root.findViewById(CommonR.id.progress_indicator)

    private fun resolveTitleText(): String {
        return getString(StringsR.string.new_orders_count)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing here also means the store is never reached, since its initializer would throw
        // without arguments.
        if (args == null)
            finish()
        else {
            // bindContentView may return null; setup then stops and binding stays uninitialized,
            // so nothing below may run.
            val newBinding = bindContentView(this, ActivityOrderListBinding::inflate, false) ?: return
            binding = newBinding
            setupToolbar(toolbar)
            setupRecycler()
            setupNewOrdersButton()

            InLineIndicatorBinder.bind(this, newBinding.inLineIndicator)
            // Routes states to render and news to handleNews for this lifecycle owner; Init is
            // dispatched only after this binding is in place.
            bind(
                store, this,
                ::render,
                ::handleNews
            )
            store.dispatch(OrderListWish.Ui.Init)
        }
    }

    private val toolbar: Toolbar
        get() = binding.root.findViewById(CommonR.id.toolbar)

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(OrderListR.menu.order_list)
        val title: ScrollingTextView = toolbar.findViewById(UiKitR.id.toolbar_title)
        val searchView = toolbar.menu.findItem(OrderListR.id.search)
        // The item is force-unwrapped, so the inflated order_list menu must contain the search
        // item or this throws.
        setupSearch(searchView!!)
        setupMenu(this, newsViewModel, toolbar) { feature.onMenuAction(this) }
        setupProgressMenu(this, presenterViewModel, toolbar, binding.vFullscreenProgressbar) {
            feature.onProgressMenuAction(this)
        }
        title.text = args?.groupInfo?.title.orEmpty()
        setupNavigation(toolbar, title)
    }

    private fun setupSearch(item: MenuItem) {
        val searchView = item.actionView as? SearchView ?: return
        // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.queryHint = getString(StringsR.string.search_hint)

        applySearchStyle(searchView)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Only a submitted query reaches the store, with null turned into an empty string;
                // text changes return false and are left to the SearchView.
                store.dispatch(OrderListWish.Ui.Search(query.orEmpty()))
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Collapses the search field on back press while it is expanded.
            private val backCallback = object : OnBackPressedCallback(false) {
                override fun handleOnBackPressed() {
                    item.collapseActionView()
                }
            }.also { onBackPressedDispatcher.addCallback(it) }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                store.dispatch(OrderListWish.Ui.SearchExpanded)
                // The back callback is enabled only while search is open, so at other times back
                // presses take their usual path.
                backCallback.isEnabled = true
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                store.dispatch(OrderListWish.Ui.SearchCollapsed)
                backCallback.isEnabled = false
                return true
            }

        })
    }

    private fun setupNavigation(toolbar: Toolbar, title: View) {
        val icon = ContextCompat.getDrawable(this, DesignR.drawable.ic_navigation)
        toolbar.setNavigationIcon(
            tinted(
                icon,
                ColorStateList.valueOf(getColor(DesignR.color.navigation_icon))
            )
        )
        // Tapping either the navigation icon or the title closes the screen.
        toolbar.setNavigationOnClickListener { finish() }
        title.setOnClickListener { finish() }
    }


    private fun setupRecycler() {
        binding.rvOrders.apply {
            adapter = ordersAdapter
            // With no item animator, the lists passed to setItems appear without change
            // animations; the view cache keeps six off-screen rows ready to bind again.
            itemAnimator = null
            setItemViewCacheSize(6)
        }
    }

    private fun setupNewOrdersButton() {
        binding.newOrdersButton.setOnClickListener { store.dispatch(OrderListWish.Ui.NewOrdersClick) }
        applyCornerRadius(binding.newOrdersButton, dpToPxF(this, 16))
    }

    private fun render(state: OrderListState) {
        if (state.orders.isLoading())
            progressIndicator.show()
        else
            progressIndicator.hide()

        when {
            // The first case shows the button only for a positive count in Default mode; for
            // example, a count of 3 fills the format string with 3 in the default locale.
            // Otherwise a visible button is hidden with an animation, and in every other case only
            // the bottom padding is reset to zero.
            state.newOrdersCount > 0 && state.mode is OrderListMode.Default -> {
                binding.newOrdersButton.text = String.format(
                    formatLocale(Locale.getDefault()),
                    resolveTitle,
                    state.newOrdersCount,
                )
                // The show animation runs only when the button changes from hidden to visible, not
                // on every render.
                if (binding.newOrdersButton.visibility != View.VISIBLE) {
                    binding.newOrdersButton.startAnimation(showAnimation)
                    binding.newOrdersButton.visibility = View.VISIBLE
                }
                // Keeps the last list items reachable above the new orders button.
                binding.newOrdersButton.post {
                    // Posted so that the button has been laid out and its height is known; if it
                    // is 48 px tall and 30 dp converts to 90 px, the padding becomes 138 px.
                    val bottomPadding = binding.newOrdersButton.height + dpToPx(this, 30)
                    binding.rvOrders.setPadding(
                        binding.rvOrders.paddingLeft,
                        binding.rvOrders.paddingTop,
                        binding.rvOrders.paddingRight,
                        bottomPadding
                    )
                }
            }

            binding.newOrdersButton.visibility == View.VISIBLE -> {
                binding.rvOrders.setPadding(
                    binding.rvOrders.paddingLeft,
                    binding.rvOrders.paddingTop,
                    binding.rvOrders.paddingRight,
                    0
                )
                binding.newOrdersButton.startAnimation(hideAnimation)
                binding.newOrdersButton.visibility = View.GONE
            }
            else -> {
                binding.rvOrders.setPadding(
                    binding.rvOrders.paddingLeft,
                    binding.rvOrders.paddingTop,
                    binding.rvOrders.paddingRight,
                    0
                )
            }
        }

        // The list is hidden while the orders hold no value, but setItems still receives
        // state.orders.value on every render.
        binding.rvOrders.visibility = if (state.orders.hasValue()) View.VISIBLE else View.GONE
        ordersAdapter.setItems(state.orders.value)
        // An error shows as a toast, and ErrorShown is then dispatched to report to the store that
        // it has been displayed.
        state.orders.errorOrNull()?.let { rzError ->
            showToast(this, errorMessage(this, rzError))
            store.dispatch(OrderListWish.Ui.ErrorShown)
        }
    }

    private fun handleNews(news: OrderListNews) {
        when (news) {
            is OrderListNews.Close -> finish()
            is OrderListNews.ShowMessage -> {
                showToast(this, news.message)
            }

            is OrderListNews.ShowError -> showError(news.message, news.payload)
            is OrderListNews.OpenOrderDetail -> openOrderDetail(news.orderId)
            is OrderListNews.OpenFeatureScreen -> feature.openFeatureScreen(this)
            is OrderListNews.OpenAdvertisingOnboarding -> openOnboarding()
            is OrderListNews.ScrollToPosition -> setSpanCount(news.position)
        }
    }

    private fun openOrderDetail(orderId: Long) {
        // Passes this list's groupId to the detail screen; its result comes back through
        // orderDetailLauncher into onOrderDetailResult.
        val info = requireNotNull(args?.groupInfo)
        orderDetailLauncher.launch(
            OrderDetailActivity.createIntent(
                context = this,
                fromScreen = "LIST",
                orderId = orderId,
                orderListInfo = info.groupId,
                prepaymentEnabled = false
            )
        )
    }

    /**
     * The argument is used as an adapter position and placed at the start of the list with zero
     * offset; the cast throws if rvOrders uses a layout manager other than GridLayoutManager.
     */
    private fun setSpanCount(spanCount: Int) {
        (binding.rvOrders.layoutManager as GridLayoutManager).scrollToPositionWithOffset(spanCount, 0)
    }

    private fun showError(errorMessage: String, error: RetryPayload) {
        var message = errorMessage
        // A blank message from the store falls back to the default error string.
        if (message.isBlank()) {
            message = getString(StringsR.string.error_default)
        }
        // A running component is paused first; the first argument is five seconds converted to
        // 5000 ms.
        if (component.isRunning()) {
            component.pause(TimeUnit.SECONDS.toMillis(5L), 0L)
        }

        // The retry action holds only weak references, so it does not keep the store or component
        // reachable. Tapping it resumes the component and dispatches Retry with the original
        // payload.
        val storeRef = WeakReference(store)
        val componentRef = WeakReference(component)
        o1().showRetrySnackbar(component.snackbarAnchor(), message, {
            componentRef.get()?.resume()
            storeRef.get()?.dispatch(OrderListWish.Ui.Retry(error))
        })
    }

    private fun openOnboarding() {
        val intent = intentOf()
        intent.setClass(this, UniversalAdvertisingOnboardingActivity::class.java)
        onboardingLauncher.launch(intent)
    }

    private fun onOrderClick(item: OrderItem) {
        store.dispatch(OrderListWish.Ui.OrderClick(item))
    }

    private fun onOrderAction(item: OrderItem) {
        store.dispatch(OrderListWish.Ui.OrderActionClick(item))
    }

    private fun onSearchSubmit(query: String) {
        store.dispatch(OrderListWish.Ui.TextAction(query))
    }

    private fun onNewOrderResult(result: ActivityResult) {
        // Any result other than OK, cancellation included, is reported to the store as an
        // OnboardingError.
        if (result.resultCode != RESULT_OK) {
            store.dispatch(OrderListWish.Ui.OnboardingError(Exception()))
        }
    }

    private fun onOrderDetailResult(result: ActivityResult) {
        val data = result.data
        // The id is read only when its key is present, so the 0 default of getLongExtra never
        // stands in for a missing id; a missing message becomes an empty string.
        if (result.resultCode == RESULT_OK && data != null && data.hasExtra("requested_order_id")) {
            val orderId = data.getLongExtra("requested_order_id", 0L)
            val message = data.getStringExtra("requested_order_message")
            store.dispatch(OrderListWish.Ui.OrderRequested(orderId, message.orEmpty()))
        }
    }
}
