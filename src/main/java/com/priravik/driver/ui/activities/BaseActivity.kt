package com.priravik.driver.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import app.appComponent
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.app.DataItem
import com.priravik.driver.app.ProfileHelper
import com.priravik.driver.app.RequestHost
import com.priravik.driver.app.RequestListener
import com.priravik.driver.app.RequestResult
import com.google.android.material.snackbar.Snackbar
import com.priravik.driver.common.ui.AppToolbarController
import com.priravik.driver.message.MessageBar
import com.priravik.driver.ui.interfaces.ToolbarCallbacks
import com.priravik.driver.network.api.client.requests.base.BaseRequest
import com.priravik.driver.ui.utils.DialogParams
import com.priravik.driver.widgets.PriravikActionBar

/**
 * Base of the driver screens: sets the content layout and finds its bars, keeps the busy
 * indicator, the requests and helpers the screen runs, its dialogs, and shows errors.
 *
 * The screens come from several versions of the app and use several names for one thing; each
 * name is kept and all of them share one body: the ready flag, the destroyed flag, the layout
 * setter, the busy indicator, helper registration, request execution, error display and the
 * toolbar field.
 */
abstract class BaseActivity : AppCompatActivity(), RequestListener, RequestHost {
    /** Set once the content layout is in place; the screen sets up nothing before that. */
    @JvmField protected var ready = false
    @JvmField protected var initialized = false
    @JvmField protected var isInitialized = false
    @JvmField protected var isReady = false
    @JvmField protected var viewReady = false
    @JvmField protected var created = false
    @JvmField protected var isAuthorized = false

    /** Set in onDestroy, so late replies leave the screen alone. */
    @JvmField var destroyed = false
    @JvmField protected var isDestroyed = false

    /**
     * The screen's toolbar controller under each name the screens use: one controller of the
     * layout's Toolbar (id toolbar), null when the layout has none.
     */
    @JvmField protected var toolbar: AppToolbarController? = null
    @JvmField protected var toolbarHelper: AppToolbarController? = null
    @JvmField protected var ToolbarHelper: AppToolbarController? = null
    @JvmField protected var toolbarController: AppToolbarController? = null

    /** The layout's action bar (id actionbar), or null. */
    @JvmField protected var actionBar: PriravikActionBar? = null

    /** The question the screen has open ([DialogCancelListener] and [dismissPopups] close it). */
    @JvmField protected var activeDialog: Dialog? = null

    /** The dialog the screen has open, for its listeners; [CancelClickListener] closes it. */
    @JvmField protected var dialog: DialogInterface? = null

    @JvmField var profileHelper: ProfileHelper? = null

    private var dataItem: DataItem? = null
    private val dataListener = object : DataItem.Listener {
        override fun onDataReady(data: DataItem) = this@BaseActivity.onDataReady(data)

        override fun onDataCleared(data: DataItem) = this@BaseActivity.onDataCleared(data)
    }
    private val helpers = LinkedHashSet<Any>()
    private val dialogs = ArrayList<Dialog>()
    private var busy = false

    private var toolbarCallbacks: ToolbarCallbacks? = null

    /** Creates the screen; [checkSession] is for screens that sign the driver in first, which these are not. */
    @Suppress("UNUSED_PARAMETER")
    protected fun onCreate(savedInstanceState: Bundle?, checkSession: Boolean) = super.onCreate(savedInstanceState)

    /** The screen's list callbacks: [ToolbarCallbacks.refresh] runs each time the driver comes back to the screen. */
    fun setToolbarCallbacks(callbacks: ToolbarCallbacks?) {
        toolbarCallbacks = callbacks
    }

    /** Shows the chat channel [id] (named [name], its last [limitMessages] messages, -1 all) instead of the current one. */
    open fun updateChannel(id: String, name: String?, limitMessages: Int, allowedSendLocation: Boolean) {}

    /** Reloads what the screen shows. */
    open fun refresh() {}

    override fun onRestart() {
        super.onRestart()
        toolbarCallbacks?.refresh()
    }

    override fun onStart() {
        super.onStart()
        AppState.startedScreens++
    }

    override fun onResume() {
        super.onResume()
        updateFilterState()
    }

    /** Applies what the driver's state allows to the screen's filters; the base has none. */
    open fun updateFilterState() {}

    /** The size class of the screen (Configuration.SCREENLAYOUT_SIZE_*), the mode screens keep their layout choices by. */
    fun getMode(): Int = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    /** Closes the screen's open dialogs. */
    fun dismissPopups() {
        activeDialog?.takeIf { it.isShowing }?.dismiss()
        activeDialog = null
        for (d in dialogs) if (d.isShowing) d.dismiss()
    }

    /** Builds the screen again from its saved state. */
    open fun reload() = recreate()

    override fun onStop() {
        AppState.startedScreens--
        super.onStop()
    }

    override fun onDestroy() {
        destroyed = true
        isDestroyed = true
        for (helper in helpers) (helper as? BaseRequest<*>)?.cancel()
        helpers.clear()
        for (d in dialogs) if (d.isShowing) d.dismiss()
        dialogs.clear()
        dataItem?.removeListener(dataListener)
        super.onDestroy()
    }

    // ── Layout ──────────────────────────────────────────────────────────────────────────────

    /**
     * Sets the layout as the content view and finds its action bar and busy indicator. Returns
     * false, leaving the screen not ready, when the screen is already finishing.
     * [hasAppbarLayout] and [hasCoordinator] tell that the layout brings its own app bar and
     * coordinator; the layout is used as it is either way.
     */
    @JvmOverloads
    open fun setContentLayout(@LayoutRes layoutId: Int, hasAppbarLayout: Boolean = false, hasCoordinator: Boolean = false): Boolean {
        if (isFinishing) {
            markReady(false)
            return false
        }
        setContentView(layoutId)
        if (!hasCustomTitle()) supportActionBar?.hide()
        actionBar = findViewById<View>(R.id.actionbar) as? PriravikActionBar
        actionBar?.setTitle(title?.toString())
        val controller = (findViewById<View>(R.id.toolbar) as? Toolbar)?.let { AppToolbarController(this, it) }
        toolbar = controller
        toolbarHelper = controller
        ToolbarHelper = controller
        toolbarController = controller
        markReady(true)
        return true
    }

    /** False for a screen whose parts bring their own toolbars: the window's action bar is hidden. */
    protected open fun hasCustomTitle(): Boolean = true

    /** Sets the screen's result just before it closes. */
    open fun prepareResult() {}

    override fun finish() {
        prepareResult()
        super.finish()
    }

    @JvmOverloads
    fun setLayout(@LayoutRes layoutId: Int, hasAppbarLayout: Boolean = false): Boolean = setContentLayout(layoutId, hasAppbarLayout)

    fun initLayout(@LayoutRes layoutId: Int): Boolean = setContentLayout(layoutId)

    fun initContentLayout(@LayoutRes layoutId: Int, hasAppbarLayout: Boolean): Boolean = setContentLayout(layoutId, hasAppbarLayout)

    fun setContentLayoutWithOption(@LayoutRes layoutId: Int, hasAppbarLayout: Boolean): Boolean =
        setContentLayout(layoutId, hasAppbarLayout)

    fun setContentLayoutWithOptions(@LayoutRes layoutId: Int, hasAppbarLayout: Boolean, hasCoordinator: Boolean): Boolean =
        setContentLayout(layoutId, hasAppbarLayout, hasCoordinator)

    fun trySetContentView(@LayoutRes layoutId: Int): Boolean = setContentLayout(layoutId)

    /** The screen's coroutine scope, cancelled when it is destroyed; null once it is. */
    fun activityScope(): CoroutineScope? = if (destroyed) null else lifecycleScope

    fun getScope(): CoroutineScope? = activityScope()

    private fun markReady(value: Boolean) {
        ready = value
        initialized = value
        isInitialized = value
        isReady = value
        viewReady = value
        created = value
        isAuthorized = value
    }

    // ── Title ───────────────────────────────────────────────────────────────────────────────

    /** Titles the screen and its action bar. */
    fun setTitleRes(@StringRes titleId: Int) = setScreenTitleText(getString(titleId))

    fun setScreenTitle(@StringRes titleId: Int) = setTitleRes(titleId)

    fun setToolbarTitle(@StringRes titleId: Int) = setTitleRes(titleId)

    fun setScreenTitleText(title: String?) {
        setTitle(title)
        actionBar?.setTitle(title)
    }

    // ── Busy indicator ──────────────────────────────────────────────────────────────────────

    /** Shows or hides the layout's progress view (id progress) and the action bar's busy state. */
    open fun setProgressVisible(visible: Boolean) {
        busy = visible
        findViewById<View>(R.id.progress)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun showLoading(visible: Boolean) = setProgressVisible(visible)

    open fun setLoading(visible: Boolean) = setProgressVisible(visible)

    open fun showProgress(visible: Boolean) = setProgressVisible(visible)

    protected open fun setBusy(visible: Boolean) = setProgressVisible(visible)

    open fun setWaitIndicatorVisible(visible: Boolean) = setProgressVisible(visible)

    open fun hideProgress() = setProgressVisible(false)

    open fun showLoading() = setProgressVisible(true)

    open fun hideLoading() = setProgressVisible(false)

    fun isBusy(): Boolean = busy

    // ── Requests and helpers ────────────────────────────────────────────────────────────────

    /** Keeps the helper (a request, loader...) for the screen's lifetime; the list is dropped on destroy. */
    fun register(helper: Any) {
        helpers.add(helper)
    }

    fun addHelper(helper: Any) = register(helper)

    fun trackRequest(helper: Any) = register(helper)

    fun registerRequest(helper: Any) = register(helper)

    fun registerHelper(helper: Any) = register(helper)

    fun unregister(helper: Any) {
        helpers.remove(helper)
    }

    fun removeHelper(helper: Any) = unregister(helper)

    fun untrackRequest(helper: Any) = unregister(helper)

    fun unregisterRequest(helper: Any) = unregister(helper)

    fun unregisterHelper(helper: Any) = unregister(helper)

    /** Registers the request and starts it; it is cancelled when the screen goes. */
    fun execute(request: BaseRequest<*>) {
        register(request)
        request.execute(this)
    }

    fun executeRequest(request: BaseRequest<*>) = execute(request)

    fun sendRequest(request: BaseRequest<*>) = execute(request)

    // ── Errors ──────────────────────────────────────────────────────────────────────────────

    /** Shows the failure in a message dialog, unless the screen has gone. */
    open fun showError(e: Exception) = showErrorMessage(errorText(e))

    open fun onError(e: Exception) = showError(e)

    /** A failed request result, a text or an exception. */
    open fun showError(result: Any?) = showErrorMessage(errorText(result))

    open fun handleError(result: Any?) = showError(result)

    open fun handleFailure(result: Any?) = showError(result)

    open fun onError(result: Any?) = showError(result)

    /** A screen's data could not be loaded. */
    open fun onLoadFailed(e: Exception) = showError(e)

    open fun showLoadError(e: Exception) = onLoadFailed(e)

    fun showUnknownError() = showErrorMessage(getString(R.string.base_unknown_error))

    private fun errorText(result: Any?): String = when (result) {
        is CharSequence -> result.toString()
        is RequestResult -> result.message ?: getString(R.string.base_unknown_error)
        is Throwable -> result.localizedMessage ?: getString(R.string.base_unknown_error)
        else -> getString(R.string.base_unknown_error)
    }

    private fun showErrorMessage(text: String) {
        if (destroyed || isFinishing) return
        trackDialog(AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, null).show())
    }

    /** Warns about installed mock-location apps; the view is the GPS error indicator, shown as well. */
    fun showMockLocationDialog(indicator: View?) {
        showIndicator(this, false, indicator, true, R.string.base_mock_location_apps)
        showErrorMessage(getString(R.string.base_mock_location_apps))
    }

    // ── Dialogs ─────────────────────────────────────────────────────────────────────────────

    /** Shows a message dialog of [params]; its OK runs the params' listener. */
    fun showDialog(params: DialogParams) {
        if (destroyed || isFinishing) return
        trackDialog(AlertDialog.Builder(this).setTitle(params.title).setMessage(params.message).setCancelable(false)
            .setPositiveButton(android.R.string.ok, params.okListener).show())
    }

    /** Keeps the dialog so it is dismissed with the screen. */
    fun trackDialog(dialog: Dialog) {
        dialogs.add(dialog)
    }

    /** Forgets the dialog held in [dialog] when it is cancelled. */
    inner class DialogCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(d: DialogInterface) {
            if (dialog === d) dialog = null
            if (activeDialog === d) activeDialog = null
        }
    }

    /** Whether the screen's back button is on; the base says no. */
    open fun isBackEnabled(): Boolean = false

    /** Brings the screen up to the driver's latest state; a screen that shows live data reloads it. */
    open fun refreshState() {}

    /** How long loaded lists stay valid (ms), also how often they are loaded again. */
    open fun getCacheDuration(): Long = 10_000

    /** Whether the screen offers the side menu; a screen without one says false. */
    protected open fun shouldShowDrawer(): Boolean = true

    /** A bar at the bottom with [text] and the [action]'s button; [duration] as Snackbar's (0 long). */
    fun showSnackbar(text: CharSequence, duration: Int, action: MessageBar.Action?, callback: Any?) {
        val bar = Snackbar.make(findViewById(android.R.id.content), text, duration)
        action?.let { a -> bar.setAction(a.title) { a.action() } }
        bar.show()
    }

    /** Cancels the dialog held in [dialog] and forgets it. */
    inner class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, which: Int) {
            d.cancel()
            if (dialog === d) dialog = null
        }
    }

    // ── Data, preferences, context ─────────────────────────────────────────────────────────

    /** The shared value this screen shows; [onDataReady] and [onDataCleared] follow it. */
    fun getDataItem(): DataItem? = dataItem

    fun setDataItem(item: DataItem?) {
        dataItem?.removeListener(dataListener)
        dataItem = item
        item?.addListener(dataListener)
    }

    protected open fun onDataReady(data: DataItem) {}

    protected open fun onDataCleared(data: DataItem) {}

    fun getProfileHelper(): ProfileHelper? = profileHelper

    fun getPrefs(): SharedPreferences = appComponent(this).prefs

    fun getAppPrefs(): SharedPreferences = getPrefs()

    fun getSettingsKey(): SharedPreferences = getPrefs()

    /** The screen itself, as the context its helpers and dialogs use. */
    val context: Context get() = this

    fun getActivityContext(): Context = this

    /** The context the app's background work (its settings, the alarm) is kept with. */
    fun getService(): Context = applicationContext

    fun getDialogContext(): Context = this

    fun getExtra(name: String): String? = intent.getStringExtra(name)

    fun startScreen(intent: Intent) = startActivity(intent)

    /** Before a dialog asks for input: the focused search field loses its focus and the keyboard goes. */
    fun clearSearchState() {
        val focused = currentFocus ?: return
        getSystemService(android.view.inputmethod.InputMethodManager::class.java)?.hideSoftInputFromWindow(focused.windowToken, 0)
        focused.clearFocus()
    }

    /** Opens the route editor with the intent (a picked point in "result", its index in "point"). */
    fun openEditPoints(intent: Intent) = startActivity(intent)

    /** The next step of a setup flow the screen belongs to; a screen without one ends with its result. */
    open fun proceedToNext() = finishWithResult()

    /** Closes the screen with RESULT_OK. */
    open fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Attaches the base context; with [withAppScale] the app's text scale (AppConfig.textScale)
     * multiplies the system font scale. Screens call it from attachBaseContext instead of super.
     */
    fun applyBaseContext(base: Context, withAppScale: Boolean) {
        super.attachBaseContext(if (withAppScale) com.priravik.driver.utils.AppContextWrapper.wrap(base) else base)
    }

    companion object {
        /**
         * Shows the no-connection view when the connection failed and the server-fault view when
         * the server reported an error (a non-null error other than false).
         */
        @JvmStatic
        fun showConnectionErrors(
            activity: Activity?, animate: Boolean, noConnectionView: View?, serverFaultView: View?,
            connectionError: Boolean, serverError: Any?, @StringRes connectionText: Int, @StringRes serverFaultText: Int
        ) {
            showIndicator(activity, animate, noConnectionView, connectionError, connectionText)
            showIndicator(activity, animate, serverFaultView, serverError != null && serverError != false, serverFaultText)
        }

        @JvmStatic
        fun showConnectionState(
            activity: Activity?, noConnectionView: View?, serverFaultView: View?,
            connectionError: Boolean, serverError: Boolean, @StringRes connectionText: Int, @StringRes serverFaultText: Int
        ) = showConnectionErrors(activity, false, noConnectionView, serverFaultView, connectionError, serverError, connectionText, serverFaultText)

        /**
         * Shows the indicator view with the text (when it is a TextView), or hides it. With
         * [animate] the view fades in.
         */
        @JvmStatic
        fun showIndicator(activity: Activity?, animate: Boolean, view: View?, show: Boolean, @StringRes textId: Int) {
            if (activity == null || view == null) return
            if (!show) {
                view.visibility = View.GONE
                return
            }
            if (view is TextView) view.setText(textId)
            if (animate && view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1f).start()
            } else {
                view.visibility = View.VISIBLE
            }
        }
    }
}

/** The driver's signals by their code (6: the orders of the open list changed); no audio here, so they go to the log. */
class Signals {
    fun signal(code: Int, repeat: Boolean) {
        timber.log.Timber.d("signal %d%s", code, if (repeat) " repeated" else "")
    }
}
