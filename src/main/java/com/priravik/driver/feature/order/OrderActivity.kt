/*
 * Shows one order on screen and lets the driver act on it, based on the order id and flags carried
 * in the launching intent. onCreate shows a loading indicator and attaches the presenter. When the
 * order arrives, onOrderLoaded sets up the navigation graph, the title bar, the swipe button and
 * one of three action layouts, chosen by the order type. Each request, price, cancel or car choice
 * disables the controls and calls OrderPresenter; the presenter callbacks (onOrderRequested,
 * showError, showCarSelection, onFailure) enable them again. orderType, orderHash,
 * openedFromSearch and hasRequestMessage are set in onCreate and onOrderLoaded and read by the
 * later handlers, which also update the shared ApplicationContext hash collections.
 */
package com.priravik.driver.feature.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.R
import com.priravik.driver.app.AppConfig
import com.priravik.driver.app.ApplicationContext
import com.priravik.driver.app.ViewStyles
import com.priravik.driver.common.adapters.ActionsAdapter
import com.priravik.driver.common.panic.PanicController
import com.priravik.driver.common.ui.Toasts
import com.priravik.driver.domain.model.Car
import com.priravik.driver.domain.model.OrderType
import com.priravik.driver.exceptions.InvalidOrderException
import com.priravik.driver.extensions.finishWithResult
import com.priravik.driver.extensions.hide
import com.priravik.driver.extensions.isVisible
import com.priravik.driver.extensions.onTextChanged
import com.priravik.driver.extensions.safeLaunch
import com.priravik.driver.extensions.setTextOrHide
import com.priravik.driver.extensions.show
import com.priravik.driver.extensions.showKeyboard
import com.priravik.driver.feature.dialog.AppDialog
import com.priravik.driver.feature.moneytransfer.MoneyTransferToClientActivity
import com.priravik.driver.ui.activities.CancelOrderActivity
import com.priravik.driver.feature.pushmessages.IgnoreReason
import com.priravik.driver.feature.pushmessages.MessageIgnoreController
import com.priravik.driver.feature.ticketlist.TicketListFragment
import com.priravik.driver.interactors.review.InAppReviewInteractor
import com.priravik.driver.responses.OrderDetailsResponse
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.activities.RateClientActivity
import com.priravik.driver.ui.fragments.ActionsBottomSheet
import com.priravik.driver.widget.SwipeTouchListener
import com.priravik.driver.widget.edittext.FormatEditText
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.CancellationException

class OrderActivity : BaseActivity(), OrderScreen, OrderActionsView {

    private val reviewChecker: InAppReviewInteractor by inject()
    /**
     * Created lazily, on the first call into it from requestInAppReview.
     */
    private val reviewManager: ReviewManager by lazy {
        ReviewManagerFactory.create(this)
    }

    /**
     * overlayController and navigator are built from this activity and handed to the presenters as
     * Koin parameters when those presenters are first resolved.
     */
    private val overlayController = OverlayController(this)
    private val mainPresenter: OrderMainPresenter by inject { parametersOf(overlayController) }
    private val navigator = OrderNavigator(this)

    private val orderPresenter: OrderPresenter by inject { parametersOf(navigator) }
    /**
     * Receives the restore flag, the loaded order and the screen events, and is the object passed
     * to orderPresenter.attach.
     */
    private val orderViewModel: OrderAnalytics by inject()

    private var hasRequestMessage: Boolean = false
    /**
     * Stays null until onOrderLoaded. A null type matches none of the checks in canShowSwipeButton
     * or isRequestMessageOrder.
     */
    private var orderType: OrderType? = null
    private var openedFromSearch = false
    /**
     * Holds 0 until an order loads; onOrderRequested stores it against the order id.
     */
    private var orderHash = 0L

    /**
     * Each getter calls findViewById on every access with no caching, so it only works after
     * setContentView has succeeded in onCreate.
     */
    private val progress_fragment_load: View get() = findViewById(R.id.progress_fragment_load)
    private val swipe_button_right: View get() = findViewById(R.id.swipe_button_right)
    private val titleBar: Toolbar get() = findViewById(R.id.titleBar)
    private val group_actions: View get() = findViewById(R.id.group_actions)
    private val btn_main_action: Button get() = findViewById(R.id.btn_main_action)
    private val btn_actions: View get() = findViewById(R.id.btn_actions)
    private val cancel_request: Button get() = findViewById(R.id.cancel_request)
    private val request_order: Button get() = findViewById(R.id.request_order)
    private val ic_auction_info: View get() = findViewById(R.id.ic_auction_info)
    private val auction_info_text: TextView get() = findViewById(R.id.auction_info_text)
    private val group_auction_actions: View get() = findViewById(R.id.group_auction_actions)
    private val recommended_price: TextView get() = findViewById(R.id.recommended_price)
    private val custom_price: View get() = findViewById(R.id.custom_price)

    /**
     * The intent is read again on every access, so after onNewIntent the id follows the new
     * intent. The long extra "order_id" wins unless it is -1; otherwise the string extra "id" is
     * parsed. For example "id"="42" gives 42, while "abc" parses to null and throws
     * InvalidOrderException.
     */
    override val id: Long get() {
        // While the panic timer runs, every read of the id throws, including reads made from click
        // handlers.
        if (PanicController.isTimerStarted()) {
            throw UnsupportedOperationException(getString(R.string.errorPanicTimerStarted))
        }
        return intent.getLongExtra("order_id", -1L).takeIf { it != -1L }
                ?: intent.getStringExtra("id")?.let { runCatching { it.toLong() }.getOrNull() }
                ?: throw InvalidOrderException()
    }

    override val zoneId: String? get() = intent.getStringExtra("zone_id")

    /**
     * Falls back from "order_source" to "source", then to "UNKNOWN".
     */
    override val source: String get() = intent.getStringExtra("order_source") ?:
            intent.getStringExtra("source") ?: "UNKNOWN"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is true only when the activity is being recreated from saved state.
        orderViewModel.setRestored(savedInstanceState != null)
        // If the layout cannot be set, the activity finishes and returns before any view getter is
        // used.
        if (!trySetContentView(R.layout.activity_order)) {
            finish()
            return
        }

        hasRequestMessage = intent.getBooleanExtra("show_request_message", false)
        openedFromSearch = intent.getBooleanExtra("opened_from_search", false)

        // The indicator stays visible until onOrderLoaded hides it.
        progress_fragment_load.show()

        orderPresenter.attach(orderViewModel)
        // The order counts as newly opened only on a fresh start, never on recreation.
        mainPresenter.setOrderOpened(savedInstanceState == null)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Swiping right goes back to the info screen and swiping left opens the map. A plain click
        // on the same view also opens the map.
        val swipeListener = SwipeTouchListener(this)
        swipeListener.onSwipeRight(::showInfoFragment)
        swipeListener.onSwipeLeft(::showMapFragment)
        swipe_button_right.setOnTouchListener(swipeListener)

        swipe_button_right.setOnClickListener {
            showMapFragment()
        }
    }

    /**
     * Reading the id inside runCatching turns a panic-timer or invalid-id exception into a toast
     * and finish() instead of a crash. setGraph replaces the whole graph, so each call restarts
     * navigation at the start destination with the order id as argument.
     */
    private fun openOrderFromIntent() {
        val orderId = runCatching { id }.getOrNull()
        val args = orderId?.let {
            OrderInfoFragmentArgs.Builder().setOrderId(it).build()
        }
        if (args != null) {
            Navigation.findNavController(this, R.id.nav_host_fragment)
                    .setGraph(R.navigation.order_navigation, args.toBundle())
        } else {
            Toasts.showRes(this, R.string.InvalidOrderTryOpeningItAgain, false)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first so that id, zoneId and source read the new extras.
        setIntent(intent)
        openOrderFromIntent()
    }

    override fun onOrderLoaded(orderInfo: OrderDetailsResponse) {
        // The hash is kept for onOrderRequested, which records it under the order id.
        orderHash = orderInfo.hash
        progress_fragment_load.hide()
        // The navigation graph is only set once order data exists, and it is set again on every
        // load.
        openOrderFromIntent()

        orderViewModel.update(orderInfo)
        orderViewModel.notifyRouteUpdated()

        orderType = OrderType.fromZoneId(orderInfo.order.zoneId)
        // For the driver's own closed or advance orders, the hash passed in the intent is dropped
        // from the ignored set (0 when absent) and the id is removed from the requested map. Every
        // other type adds the loaded hash to the ignored set.
        if (orderType == OrderType.MY_CLOSED || orderType == OrderType.MY_ADVANCE) {
            val requestHash = intent.getLongExtra("order_hash", 0L)
            ApplicationContext.ignoredOrdersHash.remove(requestHash)
            ApplicationContext.requestedOrderHashes.remove(id)
        } else {
            ApplicationContext.ignoredOrdersHash.add(orderInfo.hash)
        }

        // UNFORMED orders use the tariff name, or else the UnformedOrder string, even when a
        // pricelist name exists. Other types try the pricelist name, then the tariff name, then
        // CurrentOrder.
        val title = if (orderType == OrderType.UNFORMED && !orderInfo.order.tariffName.isNullOrBlank()) {
            orderInfo.order.tariffName
        } else if (orderType == OrderType.UNFORMED) {
            getString(R.string.UnformedOrder)
        } else if (!orderInfo.pricelist.name.isNullOrBlank()) {
            orderInfo.pricelist.name
        } else if (!orderInfo.order.tariffName.isNullOrBlank()) {
            orderInfo.order.tariffName
        } else {
            getString(R.string.CurrentOrder)
        }
        titleBar.setTitle(title)
        // With order addresses "A" and pricelist addresses "B" the subtitle is "A, B". A blank
        // order list leaves only "B".
        val addressDescription = if (orderInfo.order.addressList.isNullOrBlank()) {
            orderInfo.pricelist.addressList
        } else {
            "${orderInfo.order.addressList}, ${orderInfo.pricelist.addressList}"
        }
        titleBar.setSubtitle(addressDescription)

        // A CURRENT order gets the swipe button only when the first pricelist address is a
        // business address; every other allowed type always does. updateSwipeButton still shows
        // the button only on the info destination.
        if (canShowSwipeButton()) {
            if (orderType == OrderType.CURRENT) {
                orderInfo.pricelist?.addressesList?.firstOrNull()?.let {
                    if (it.isBusinessAddress())
                        updateSwipeButton()
                }
            } else {
                updateSwipeButton()
            }
        }

        // Any type other than MY_CLOSED and MY_ADVANCE, null included, gets the request/cancel
        // layout.
        when (orderType) {
            OrderType.MY_CLOSED -> showClosedOrderActions(orderInfo)
            OrderType.MY_ADVANCE -> showAdvanceOrderActions(orderInfo)
            else -> showRequestActions(orderInfo)
        }

        // Intents built with requestOrder = true start the request as soon as the order loads.
        if (isRequestOrderIntent()) {
            startOrderRequest()
        }
    }

    // The request flag comes either as a boolean extra or as the legacy "request" string extra
    private fun isRequestOrderIntent(): Boolean {
        return intent.getBooleanExtra("request_order", false) || intent.getStringExtra("request") == "1"
    }

    /**
     * The main button calls startAdvanceOrder without the confirmation flag;
     * confirmStartAdvanceOrder calls it with true.
     */
    private fun showAdvanceOrderActions(orderInfo: OrderDetailsResponse) {
        group_actions.show()
        btn_main_action.setText(R.string.start_advance_order)
        btn_main_action.setOnClickListener {
            orderPresenter.startAdvanceOrder()
        }
        ViewStyles.applyStyle(btn_main_action, btn_actions)

        // One sheet instance is built per load. The isAdded check keeps a second tap from adding
        // the same fragment again while it is showing.
        val actions = OrderActionsFactory.create(this, orderInfo, orderPresenter)
        val fragment = ActionsBottomSheet()
        fragment.setItems(ActionsAdapter(actions))
        btn_actions.setOnClickListener {
            fragment.takeIf { !it.isAdded }?.let {
                orderViewModel.showActions()
                it.show(supportFragmentManager, ActionsBottomSheet.TAG)
            }
        }
    }

    /**
     * Closed orders reuse request_order, relabelled, as the button that opens the actions sheet.
     */
    private fun showClosedOrderActions(orderInfo: OrderDetailsResponse) {
        cancel_request.hide()
        request_order.show()
        request_order.setText(R.string.ActionsCaps)
        ViewStyles.applyStyle(request_order)

        val actions = OrderActionsFactory.create(this, orderInfo, orderPresenter)
        val fragment = ActionsBottomSheet()
        fragment.setItems(ActionsAdapter(actions))
        request_order.setOnClickListener {
            fragment.takeIf { !it.isAdded }?.let {
                orderViewModel.showActions()
                it.show(supportFragmentManager, ActionsBottomSheet.TAG)
            }
        }
    }

    private fun showRequestActions(orderInfo: OrderDetailsResponse) {
        // The auction text is shown only when it is non-blank.
        orderInfo.auctionInfo?.text?.takeUnless { it.isBlank() }?.let {
            ic_auction_info.show()
            auction_info_text.show()
            auction_info_text.text = it
            ViewStyles.applyTextStyle(auction_info_text)
        }

        // Once the order is already requested (isBusy), only the cancel button appears, and it
        // asks for confirmation first.
        if (orderInfo.isBusy) {
            cancel_request.setOnClickListener {
                showCancelOrderDialog()
            }
            request_order.hide()
            cancel_request.show()
            ViewStyles.applyStyle(cancel_request)
        } else {
            // Without auction info the label is plain DoRequest. With auction info it includes the
            // formatted pricelist price.
            request_order.text = if (orderInfo.auctionInfo == null) {
                getString(R.string.DoRequest)
            } else {
                getString(R.string.DoRequestForPrice, orderInfo.pricelist.price.formattedAmount)
            }

            request_order.setOnClickListener {
                startOrderRequest()
            }

            orderInfo.auctionInfo?.recommendedPrices?.takeUnless { it.isEmpty() }?.let {
                showRecommendedPrices(it)
            }

            cancel_request.hide()
            request_order.show()
            ViewStyles.applyStyle(request_order)
        }
    }

    /**
     * The first price is the one-tap offer and the second, if present, pre-fills the custom price
     * dialog. For ["500","450"], a tap requests 500.0 and the dialog opens holding "450". This
     * replaces the auction text set in showRequestActions with SuggestPrice.
     */
    private fun showRecommendedPrices(prices: Array<String>) {
        ic_auction_info.hide()
        auction_info_text.show()
        auction_info_text.text = getString(R.string.SuggestPrice)
        group_auction_actions.show()

        recommended_price.setTextOrHide(ApplicationContext.getSumString(prices.first()))
        recommended_price.setOnClickListener {
            setActionsEnabled(false)
            orderPresenter.requestOrder(price = prices[0].toDouble(), showAdditionalDialog = openedFromSearch)
        }
        custom_price.setOnClickListener {
            showCustomPriceDialog(prices.getOrNull(1))
        }
        ViewStyles.applyStyle(auction_info_text)
        ViewStyles.applyStyle(recommended_price, custom_price)
    }

    /**
     * A null orderType passes this check, so the result then depends only on the config flag.
     */
    private fun canShowSwipeButton(): Boolean {
        return AppConfig.isOrderMapEnabled && orderType != OrderType.MY_CLOSED && orderType != OrderType.UNFORMED
    }

    /**
     * The button is hidden on any destination other than info, and shown there only when allowed.
     * After a back press from the map this runs again and brings the button back.
     */
    private fun updateSwipeButton() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val currentDestination = navController.currentDestination
        if (currentDestination?.id == R.id.fragment_info) {
            if (canShowSwipeButton())
                swipe_button_right.show()
        } else {
            swipe_button_right.hide()
        }
    }

    private fun showCustomPriceDialog(price: String?) {
        // dialog is captured by the text listener before it is assigned, so text changes made
        // before show() do not reach any dialog.
        var dialog: AppDialog? = null
        val content = layoutInflater.inflate(R.layout.view_enter_sum, null)
        val priceInput: FormatEditText = content.findViewById(R.id.et_sum)
        priceInput.onTextChanged {
            dialog?.changeControlsState(it.isBlank())
        }
        val builder = AppDialog.Builder(this)
        builder.title(R.string.SpecifyPrice)
        builder.attachView(content)
        builder.negative(R.string.Cancel)
        builder.positive(R.string.Offer)
        builder.cancelOnTouchOutside(true)
        builder.onPositive {
            // Raw text that is not a number gives null, so nothing is sent and the controls stay
            // enabled.
            val inputPrice = priceInput.rawText.toDoubleOrNull()
            if (inputPrice != null) {
                setActionsEnabled(false)
                orderPresenter.requestOrder(price = inputPrice, showAdditionalDialog = openedFromSearch)
            }
        }
        dialog = builder.show()
        // The price is filled in only after show(), once dialog is set, so the text listener can
        // reach the dialog.
        priceInput.rawText = price ?: ""
        priceInput.requestFocus()
        priceInput.showKeyboard()
    }

    override fun onOrderRequested(msg: String) {
        setActionsEnabled(true)
        val orderId = id
        // Records which hash was requested for this order id; onOrderLoaded removes the entry
        // again for closed or advance orders.
        ApplicationContext.requestedOrderHashes.put(orderId, orderHash)
        val message = msg.takeUnless { it.isBlank() }

        // Screens opened for a result from a list return the id and the message ("" when blank) to
        // the caller. Otherwise a toast with the message, or the default text, is shown and the
        // activity finishes.
        if (isRequestMessageOrder()) {
            finishWithResult("requested_order_id" to orderId, "requested_order_message" to (message ?: ""))
        } else {
            Toasts.showText(this, message ?: getString(R.string.SuccessfullRequest), true)
            finish()
        }
    }

    private fun isRequestMessageOrder(): Boolean {
        // Needs the show_request_message extra, which startActivityResult always sets, and a
        // CURRENT, ADVANCE or UNFORMED type.
        return hasRequestMessage && (orderType == OrderType.CURRENT || orderType == OrderType.ADVANCE || orderType == OrderType.UNFORMED)
    }

    override fun onFailure(e: Exception) {
        super.onFailure(e)
        // Controls are enabled again after the base failure handling, so a failed request can be
        // retried.
        setActionsEnabled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        updateSwipeButton()
    }

    private fun showCancelOrderDialog() {
        val builder = AppDialog.Builder(this)
        builder.title(R.string.WarningExcl)
        builder.text(R.string.CancelRequestQst)
        builder.positive(R.string.Yes)
        builder.onPositive {
            // Controls stay disabled until the presenter reports a result or an error.
            setActionsEnabled(false)
            orderPresenter.cancelRequest()
        }
        builder.negative(R.string.No)
        builder.show()
    }

    override fun showTicketList() {
        TicketListFragment.show(supportFragmentManager, id)
    }

    override fun showResult(result: String, finishActivity: Boolean) {
        Toasts.showText(this, result, false)
        if (finishActivity) {
            finish()
        }
    }

    /**
     * Unlike showResult, this enables the controls again before the toast.
     */
    override fun showError(msg: String, finishActivity: Boolean) {
        setActionsEnabled(true)
        Toasts.showText(this, msg, false)
        if (finishActivity) {
            finish()
        }
    }

    override fun showCarSelection(cars: List<Car>) {
        // Controls are enabled so the list can be used, then disabled again once a car is picked.
        // A null autoName shows as an empty row.
        setActionsEnabled(true)
        val builder = AppDialog.Builder(this)
        builder.title(R.string.selectCar)
        builder.items(cars.map { it.autoName ?: "" })
        builder.onItemClick(View.OnClickListener { view ->
            setActionsEnabled(false)
            // The item view's tag holds the index of the selected car
            val car = cars[view.tag as Int]
            orderPresenter.selectCar(car, showAdditionalDialog = openedFromSearch)
        })
        builder.negative(R.string.Cancel)
        builder.showList()
    }

    override fun confirmDeclineOrder() {
        val builder = AppDialog.Builder(this)
        builder.title(R.string.Order)
        builder.text(R.string.DeclineOrderQst)
        builder.positive(R.string.Yes)
        builder.onPositive {
            // Only the progress indicator is turned on here; the request buttons keep their
            // current enabled state.
            orderPresenter.cancelOrder(true)
            showProgress(true)
        }
        builder.negative(R.string.No)
        builder.show()
    }

    override fun confirmFiscalize() {
        val builder = AppDialog.Builder(this)
        builder.text(R.string.fiscalize_confirm_message)
        builder.positive(R.string.Yes)
        builder.onPositive {
            orderPresenter.fiscalize(true)
        }
        builder.negative(R.string.No)
        builder.show()
    }

    override fun confirmStartAdvanceOrder() {
        val builder = AppDialog.Builder(this)
        builder.title(R.string.Order)
        builder.text(R.string.confirm_start_advance_order)
        builder.positive(R.string.Yes)
        builder.onPositive {
            orderPresenter.startAdvanceOrder(true)
            showProgress(true)
        }
        builder.negative(R.string.No)
        builder.show()

        // The analytics event fires when the dialog is shown, not when it is confirmed.
        orderViewModel.showMainActionConfirm()
    }

    override fun openCancelOrder() {
        CancelOrderActivity.start(this, id.toString())
    }

    override fun showOrderOptions(orderInfo: OrderDetailsResponse, autoSelectedPrice: Double?) {
        setActionsEnabled(true)

        // The dialog text is the options title, a newline, then the order's options string.
        val dialogText = StringBuilder(getString(R.string.order_options_title)).append("\n").append(orderInfo.orderOptionsString())
                .toString()
        val builder = AppDialog.Builder(this)
        builder.title(R.string.WarningExcl)
        builder.plainText(dialogText)
        builder.positive(R.string.Continue)
        builder.onPositive {
            setActionsEnabled(false)
            orderViewModel.finalizeOrderConfirmation()
            // The request is repeated with force = true and the price chosen earlier, which may be
            // null.
            orderPresenter.requestOrder(
                    force = true,
                    price = autoSelectedPrice,
                    showAdditionalDialog = openedFromSearch
            )
        }
        builder.negative(R.string.Cancel)
        builder.show()

        orderViewModel.showOrderOptions()
    }

    override fun setActionsEnabled(enabled: Boolean) {
        // Progress is shown exactly while the controls are disabled. btn_main_action and
        // btn_actions are not changed here.
        showProgress(!enabled)

        request_order.isEnabled = enabled
        cancel_request.isEnabled = enabled
        recommended_price.isEnabled = enabled
        custom_price.isEnabled = enabled
    }

    override fun openRateClient() {
        RateClientActivity.launch(this, id)
    }

    override fun openMoneyTransfer() {
        MoneyTransferToClientActivity.start(this, id)
    }

    override fun onActionClicked(id: String) {
        performAction(id)
    }

    private fun showInfoFragment() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val currentDestination = navController.currentDestination
        // Only acts from the map destination: it pops back to info and shows the button again.
        if (currentDestination?.id == R.id.fragment_map) {
            navController.popBackStack()
            swipe_button_right.show()
        }
    }

    private fun showMapFragment() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val currentDestination = navController.currentDestination
        // Only acts from the info destination: it navigates to the map with the current id and
        // hides the button.
        if (currentDestination?.id == R.id.fragment_info) {
            navController.navigate(OrderInfoFragmentDirections.actionInfoToMap(id))
            swipe_button_right.hide()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only on the first one.
        MessageIgnoreController.ignore(this, IgnoreReason.OpenedOrder)
    }

    private fun startOrderRequest() {
        setActionsEnabled(false)
        orderPresenter.requestOrder(showAdditionalDialog = openedFromSearch)
        // Analytics is told whether the swipe button is visible at the time of the request.
        orderViewModel.showAdditionalDialog(swipe_button_right.isVisible())
    }

    private fun requestInAppReview() {
        // Nothing runs when activityScope() returns null or no review is needed.
        // CancellationException is rethrown so coroutine cancellation still propagates; other
        // errors are recorded in Crashlytics. The inner try covers launchReviewFlow, which runs
        // later inside the task's success listener.
        activityScope()?.safeLaunch {
            if (reviewChecker.isNeedReview()) {
                try {
                    reviewManager.requestReviewFlow().addOnSuccessListener {
                        try {
                            reviewManager.launchReviewFlow(this@OrderActivity, it)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    companion object Launcher {

        fun start(
            context: Context,
            orderId: Long,
            orderSource: String,
            newTask: Boolean = false,
            requestOrder: Boolean = false
        ) {
            context.startActivity(createIntent(context, orderId, orderSource, newTask, requestOrder))
        }

        fun createIntent(
            context: Context,
            orderId: Long,
            orderSource: String,
            newTask: Boolean,
            requestOrder: Boolean
        ): Intent {
            return Intent(context, OrderActivity::class.java).apply {
                putExtra("request_order", requestOrder)
                if (newTask) {
                    // With newTask, any existing task is cleared and this activity starts a new
                    // one.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                putExtra("order_id", orderId)
                putExtra("order_source", orderSource)
            }
        }

        @JvmStatic
        fun startActivityResult(activity: Activity, orderId: Long, zoneId: String, orderHash: Long, requestCode: Int, openedFromSearch: Boolean) {
            // This path always sets show_request_message and the "LIST" source, so a successful
            // request returns a result instead of showing a toast for the matching types.
            val intent = Intent(activity, OrderActivity::class.java).apply {
                putExtra("order_id", orderId)
                putExtra("zone_id", zoneId)
                putExtra("order_hash", orderHash)
                putExtra("show_request_message", true)
                putExtra("opened_from_search", openedFromSearch)
                putExtra("order_source", "LIST")
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 208 the review flow starts only when the extra rate_client_review is 1.
        // resultCode is not checked. Every other request code goes to the base class.
        if (requestCode == 208) {
            if (data?.getIntExtra("rate_client_review", 0) == 1) {
                requestInAppReview()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
