/*
 * Shows the driver's profile as a list of items and sends a tap on each item to an editor dialog,
 * another screen, a share sheet or a web page. On every resume the presenter is asked to refresh,
 * and it answers through showActions, which fills the adapter, resets the divider and may open one
 * item named by an intent extra. A phone change takes two steps: the presenter's pending
 * confirmation is held in pendingConfirm, survives recreation through the saved-state bundle, and
 * is used up by the confirm-code dialog. Email editing can offer a picker of device accounts,
 * guarded by the GET_ACCOUNTS permission and a stored permission state.
 */
package com.priravik.driver.feature.driverinfo

import android.Manifest
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.priravik.R
import com.priravik.driver.app.PermissionPrefs
import com.priravik.driver.core.analytics.tracker.Analytics
import com.priravik.driver.domain.model.ChangePhoneResponse
import com.priravik.driver.domain.model.ConfirmRequest
import com.priravik.driver.domain.model.Email
import com.priravik.driver.domain.model.PhoneNumber
import com.priravik.driver.domain.model.SimpleListItem
import com.priravik.driver.feature.dialog.Dialog
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarActivity
import com.priravik.driver.feature.driverinfo.changeinn.ChangeInnActivity
import com.priravik.driver.feature.driverinfo.items.DriverInfoViewHolder
import com.priravik.driver.feature.driverinfo.items.DriverInfoViewHolderFactory
import com.priravik.driver.feature.photoreview.PhotoReviewListActivity
import com.priravik.driver.helpers.ActivityLauncher
import com.priravik.driver.helpers.ViewUtils
import com.priravik.driver.tools.developer.ActivityCallbacks
import com.priravik.driver.tools.developer.dialog.DeveloperDialogFragment
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.activities.ProfileDetailsRatingActivity
import com.priravik.driver.ui.activities.WebViewActivity
import com.priravik.driver.view.common.DividerItemDecoration
import com.priravik.driver.view.common.MessageHelper
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.edittext.FormatEditText
import kotlinx.android.synthetic.main.activity_driver_info.*
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.priravik.tools.SimpleTextWatcher
import ru.priravik.tools.permissions.PermissionHelpers

/**
 * Request code passed to launchForResult so the caller can match this screen's result;
 * finishWithResult sets result code 101.
 */
private const val REQUEST_CODE_PROFILE = 216

/**
 * Request code for the GET_ACCOUNTS permission, matched in onRequestPermissionsResult.
 */
private const val REQUEST_GET_ACCOUNTS = 0

/**
 * Bundle key under which pendingConfirm is saved in onSaveInstanceState and read back in onCreate.
 */
private const val BUNDLE_CONFIRM_PHONE_NUMBER = "bundle_confirm_phone_number"

class DriverInfoActivity : BaseActivity(), DriverInfoView, ActivityCallbacks {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // The context must be an Activity, because the cast is unchecked and the result is
            // delivered to that activity.
            ActivityLauncher.launchForResult(context as Activity, DriverInfoActivity::class.java, REQUEST_CODE_PROFILE)
        }
    }

    /**
     * Koin resolves the presenter lazily on first access and passes this activity to it as the
     * view.
     */
    private val presenter: DriverInfoPresenter by inject { parametersOf(this) }

    /**
     * Assigned only in initAdapter, so showActions must not run before onCreate has got past
     * setContentLayout.
     */
    private lateinit var infoAdapter: ItemAdapter<SimpleListItem, DriverInfoViewHolder>

    /**
     * Non-null from the time the presenter reports a phone change until the user submits or
     * cancels the confirm-code dialog.
     */
    private var pendingConfirm: ChangePhoneResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the layout cannot be set, the adapter and any restored confirmation are skipped.
        if (!setContentLayout(R.layout.activity_driver_info, hasAppbarLayout = true, hasCoordinator = true))
            return

        initAdapter()

        // A confirmation kept across recreation reopens the code dialog, so the user can still
        // finish the phone change.
        savedInstanceState?.getParcelable<ChangePhoneResponse>(BUNDLE_CONFIRM_PHONE_NUMBER)?.let {
            pendingConfirm = it
            showConfirmCodeDialog()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent lets whenContainsExtra read the extras of the newest launch rather
        // than the first one.
        setIntent(intent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbarHelper.setTitle(R.string.profile)
    }

    private fun initAdapter() {
        infoAdapter = ItemAdapter<SimpleListItem, DriverInfoViewHolder>().apply {
            holderFactory = DriverInfoViewHolderFactory
            // Both listeners get the clicked view and read its SimpleListItem from the view's tag.
            onItemClickListener = ::onInformationClick
            onItemLongClickListener = ::onInformationLongClick
            header = createHeader()
        }

        info_list.layoutManager = LinearLayoutManager(this)
        info_list.adapter = infoAdapter
    }

    private fun updateDivider(hasFooter: Boolean) {
        // Removes the previous divider first, so repeated refreshes don't stack decorations. This
        // assumes index 0 holds the divider added below.
        if (info_list.itemDecorationCount > 0) {
            info_list.removeItemDecorationAt(0)
        }
        info_list.addItemDecoration(DividerItemDecoration(this, R.drawable.divider_flat, paddingStart = 2, haveFooter = hasFooter))
    }

    /**
     * Maps the first matching extra key to an item type and removes the extra, so the action runs
     * only once even though showActions runs on every refresh. Key order sets priority: "phone"
     * wins over "car". For example, drv_promo = "5" gives the type "DRIVER_PROMOCODE_5". When no
     * item has that type, nothing opens, but the extra is already gone.
     */
    private fun whenContainsExtra(list: List<SimpleListItem>) {
        if (intent.extras != null) {
            val types = when {
                intent.hasExtra("phone") -> {
                    intent.removeExtra("phone")
                    "Driver_PhoneNumber"
                }
                intent.hasExtra("car") -> {
                    intent.removeExtra("car")
                    "Driver_Car"
                }
                intent.hasExtra("rating") -> {
                    intent.removeExtra("rating")
                    "Driver_rating"
                }
                intent.hasExtra("email") -> {
                    intent.removeExtra("email")
                    "Driver_Email"
                }
                intent.hasExtra("sber") -> {
                    intent.removeExtra("sber")
                    "Driver_BankPhone"
                }
                intent.hasExtra("drv_promo") -> {
                    val toutEventNum = intent.getStringExtra("drv_promo")
                    intent.removeExtra("drv_promo")
                    "DRIVER_PROMOCODE_$toutEventNum"
                }
                else -> null
            } ?: return
            val item = list.find { it.type == types } ?: return
            // A detached View carries the item as its tag, because onInformationClick reads the
            // item only from the tag.
            val view = View(context)
            view.tag = item
            onInformationClick(view)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Loading stays on until showActions or onFailure clears it. Refreshing on every resume
        // picks up changes made on screens opened from here.
        setLoading(true)
        presenter.refresh()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_GET_ACCOUNTS -> {
                // Granted, or denied with no rationale left to show, stores -1. A denial that may
                // still show a rationale stores 0, which showEmailEditor uses to hide the Select
                // button. A denial returns to the presenter's email-edit request.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    PermissionPrefs.setAccountsPermissionState(this, -1)
                    showEmailPicker()
                } else {
                    PermissionPrefs.setAccountsPermissionState(this, if (PermissionHelpers.shouldShowRationale(this, Manifest.permission.GET_ACCOUNTS)) 0 else -1)
                    presenter.onEmailEditRequested()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun showActions(actions: List<SimpleListItem>, hasFooter: Boolean) {
        setLoading(false)
        // toList gives the adapter its own list, apart from the caller's.
        infoAdapter.items = actions.toList()
        updateDivider(hasFooter)
        // Runs after the items are set, so an item opened from an extra is one that is currently
        // displayed.
        whenContainsExtra(actions)
    }

    override fun onPhoneConfirmed(confirm: ChangePhoneResponse) {
        // Stores the response before opening the dialog, because the dialog's Accept handler
        // builds the request from pendingConfirm.
        MessageHelper.show(this, confirm.message, false)
        pendingConfirm = confirm
        showConfirmCodeDialog()
    }

    override fun finishWithResult() {
        // runCatching keeps a failure in stopping the controller from blocking the result and
        // finish.
        runCatching {
            getAppController()?.stop()
        }
        setResult(101)
        finish()
    }

    override fun onRefreshFinished() {
        presenter.setRefreshing(false)
    }

    override fun editEmail(email: Email) {
        showEmailEditor(email)
    }

    /**
     * Types are checked in order. Anything unmatched, including a missing tag or an OUTSIDE_LINK
     * with an empty value, falls through to the web view, with the item's value as the URL and its
     * title as the title.
     */
    private fun onInformationClick(view: View) {
        val item = view.tag as? SimpleListItem
        if (item?.isLogin() == true) {
            Analytics.getInstance().logEvent("bLogin")
            confirmLogout()
        } else if (item?.type == "is_developer") {
            DeveloperDialogFragment.create().show(supportFragmentManager, "is_developer")
        } else if (item?.type == "photo_review") {
            PhotoReviewListActivity.launch(this, item.value, item.title)
        } else if (item?.type == "Driver_PhoneNumber") {
            showPhoneEditor(item)
        } else if (item?.type == "Driver_BankPhone") {
            showPhoneEditor(item)
        } else if (item?.type == "Driver_Inn") {
            ChangeInnActivity.launch(this)
        } else if (item?.type == "Driver_Email") {
            presenter.onEmailEditRequested()
        } else if (item?.type?.startsWith("DRIVER_PROMOCODE") == true) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, item?.value)
            startActivity(Intent.createChooser(intent, context.getString(R.string.chooseProgramDialogTitle)))
        } else if (item?.type == "Driver_Car") {
            ActivityLauncher.launch(this, ChangeCarActivity::class.java)
        } else if (item?.type == "Driver_rating") {
            ActivityLauncher.launch(this, ProfileDetailsRatingActivity::class.java)
        } else if (item?.type == "OUTSIDE_LINK" && !item.value.isNullOrEmpty()) {
            presenter.openUrl(item.value!!)
        } else {
            ActivityLauncher.launch(this, WebViewActivity::class.java, "web_url" to item?.value, "web_tittle" to item?.title)
        }
    }

    private fun onInformationLongClick(view: View) {
        val item = view.tag as? SimpleListItem ?: return
        // A long press on the login item goes to the presenter. Any other item shows its hint if
        // it has one, and otherwise does nothing.
        when {
            item.isLogin() -> presenter.onLoginClick()
            item.hint.isNotEmpty() -> MessageHelper.show(this, item.hint, true)
        }
    }

    /**
     * Logout runs only from the positive button. The negative button just closes the dialog.
     */
    private fun confirmLogout() {
        Dialog.Builder(context).apply {
            setTitle(R.string.profile)
            setMessage(R.string.ForgetLoginText)
            setPositiveButton(R.string.Yes)
            setOnPositiveClickListener { presenter.logout() }
            setNegativeButton(R.string.No)
            setTag("bLoginOk")
        }.show()
    }

    @SuppressLint("InflateParams")
    private fun showPhoneEditor(phone: SimpleListItem) {
        // The code field is filled, and gets the keyboard, only when the stored code is not blank.
        // A limit of 0 means no length filter, while a limit of 10 caps the number at 10
        // characters.
        val phoneData = PhoneNumber.createFrom(phone)
        val view = layoutInflater.inflate(R.layout.edit_text, null)
        val code = view.findViewById<View>(R.id.label) as EditText
        val number = view.findViewById<View>(R.id.edit_text) as EditText
        if (!phoneData.code.isBlank()) {
            code.setText(phoneData.code)
            ViewUtils.showKeyboard(code)
        }
        if (phoneData.limit != 0)
            number.filters = arrayOf(InputFilter.LengthFilter(phoneData.limit))
        number.setText(phoneData.number)
        number.requestFocus()

        Dialog.Builder(context).apply {
            setTitleText(phone.title)
            setView(view)
            setPositiveButton(R.string.Save)
            setOnPositiveClickListener {
                // Only the number field's text goes into the copy, and the code keeps phoneData's
                // value. If the copy equals the original, nothing is sent.
                val generatePhone = phoneData.copy(number = number.text.toString())
                if (phoneData == generatePhone)
                    return@setOnPositiveClickListener
                // The driver's own phone goes to savePhoneNumber, and the bank phone goes to
                // savePhone.
                if (phone.type == "Driver_PhoneNumber") {
                    presenter.savePhoneNumber(generatePhone)
                } else {
                    presenter.savePhone(generatePhone)
                }
            }
            setNegativeButton(R.string.Cancel)
        }.display()
    }

    @SuppressLint("InflateParams")
    private fun showConfirmCodeDialog() {
        // Declared before the watcher so the watcher can reach the dialog. It stays null until
        // display returns, so earlier text changes touch no button.
        var dialog: Dialog? = null
        val view = layoutInflater.inflate(R.layout.dialog_confirmation_code, null)
        val shortCode = view.findViewById<View>(R.id.short_code) as FormatEditText
        shortCode.requestFocus()
        shortCode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Accept stays disabled while the entered code is blank.
                s?.let { dialog?.setPositiveButtonDisabled(it.isBlank()) }
            }
        })

        dialog = Dialog.Builder(context).apply {
            setTitle(R.string.enterConfirmationCode)
            setView(view)
            setPositiveButton(R.string.AcceptCaps)
            setOnPositiveClickListener {
                val request = ConfirmRequest.from(shortCode.rawText, pendingConfirm)
                // Cleared before the request is sent, so a later recreation won't reopen this
                // dialog. Cancel clears it too.
                pendingConfirm = null
                presenter.confirmPhone(request)
            }
            setCancelable(true)
            setNegativeButton(R.string.Cancel)
            setOnNegativeClickListener { pendingConfirm = null }
        }.display()
    }

    @SuppressLint("InflateParams")
    private fun showEmailEditor(email: Email) {
        var dialog: Dialog? = null

        val view = layoutInflater.inflate(R.layout.edit_text, null)
        val editText = view.findViewById<View>(R.id.edit_text) as EditText

        editText.apply {
            // Send on the keyboard and the Save button, which fires IME_ACTION_SEND, share one
            // validation path.
            imeOptions = EditorInfo.IME_ACTION_SEND or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setText(email.toString())
            selectAll()
            setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val text = v.text.toString()
                    val email = Email(text)
                    // Empty text is accepted and saved, so the email can be cleared. Non-empty
                    // invalid text shows an error and leaves the dialog open.
                    if (!email.isCorrect() && email.value.isNotEmpty())
                        MessageHelper.showRes(this@DriverInfoActivity.context, R.string.IncorrectEmail, false)
                    else {
                        presenter.saveEmail(email)
                        dialog?.dismiss()
                    }
                }
                // Returning false lets the default editor-action handling carry on.
                false
            }
        }

        dialog = Dialog.Builder(context).apply {
            setTitle(R.string.EnterEmail)
            setView(view)
            setPositiveButton(R.string.Save)
            setOnPositiveClickListener { editText.onEditorAction(EditorInfo.IME_ACTION_SEND) }
            setNegativeButton(R.string.CancelCaps)
            // With state 0, Select appears only if the permission has since been granted, and the
            // state is then set to -1. Any other state always shows Select.
            when (PermissionPrefs.accountsPermissionState) {
                0 -> {
                    if (PermissionHelpers.isGranted(this@DriverInfoActivity, Manifest.permission.GET_ACCOUNTS)) {
                        PermissionPrefs.setAccountsPermissionState(this@DriverInfoActivity, -1)
                        setNeutralButton(R.string.SelectCaps)
                        setOnNeutralClickListener { showEmailPicker() }
                    }
                }
                else -> {
                    setNeutralButton(R.string.SelectCaps)
                    setOnNeutralClickListener { showEmailPicker() }
                }
            }
        }.show()
    }

    private fun showEmailPicker() {
        // While the permission is denied, it is requested and the picker waits for
        // onRequestPermissionsResult, which calls this method again when access is granted.
        if (PermissionHelpers.isDenied(this, Manifest.permission.GET_ACCOUNTS)) {
            PermissionHelpers.request(this, Manifest.permission.GET_ACCOUNTS, REQUEST_GET_ACCOUNTS)
            return
        }

        Dialog.Builder(context).apply {
            setTitle(R.string.SelectExistingEmail)

            val emails = loadAccountEmails()
            if (emails.isNotEmpty()) {
                setNegativeButton(R.string.CancelCaps)
                setItems(emails.map { it.value })
                // Each row's tag holds its index into emails, and choosing a row reopens the
                // editor with that address.
                setOnItemClickListener(View.OnClickListener { showEmailEditor(emails[it.tag as Int]) })
            } else {
                setMessage(R.string.ListIsEmpty)
            }
        }.show()
    }

    private fun loadAccountEmails(): List<Email> {
        val accountManager = AccountManager.get(context)
        val list = accountManager.accounts
        // Account names that do not form a correct Email are dropped.
        return list.map { Email(it.name) }.filter { it.isCorrect() }
    }

    override fun showMessage(message: String) {
        MessageHelper.show(this, message, false)
        // Every message is followed by a refresh, so the list shows the saved change.
        presenter.refresh()
    }

    /**
     * Clears the loading state that onResume set, so a failed refresh does not leave the spinner
     * showing.
     */
    override fun onFailure(e: Exception) {
        super.onFailure(e)
        setLoading(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only while a confirmation is pending. onCreate reopens the code dialog from it.
        pendingConfirm?.let {
            outState.putParcelable(BUNDLE_CONFIRM_PHONE_NUMBER, it)
        }
    }
}
