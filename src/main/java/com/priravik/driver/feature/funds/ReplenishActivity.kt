/*
 * Screen for topping up funds: the user picks an organization, picks a payment binding, enters a
 * sum and sends the request through the presenter. onPostCreate loads organizations, and
 * showOrganizations fills the spinner. Each spinner selection clears the payment list and asks the
 * presenter for payments, which showPayments then displays and enables sending. The getters for
 * organization, sum and binding throw ValidationException when input is missing, and onError keeps
 * the screen open only for that type. A successful response either finishes at once or opens a
 * browser or WebViewActivity; the return from either one also finishes the screen with RESULT_OK.
 */
package com.priravik.driver.feature.funds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.widget.edittext.FormatEditText
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import com.priravik.R
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.data.settings.ClientSettings
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.PaymentBinding
import com.priravik.driver.domain.model.SimpleListItem
import com.priravik.driver.responses.CancelOptionInfo
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.activities.WebViewActivity
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.hide
import com.priravik.driver.util.show
import com.priravik.driver.validation.ValidationException
import com.priravik.driver.validation.ValidationType
import com.priravik.driver.view.helpers.MessageHelper
import com.priravik.driver.widget.adapter.OrganizationSpinner
import com.priravik.driver.widget.adapter.PaymentsAdapter
import com.priravik.driver.widget.item.PaymentItemViewHolder
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.UUID

class ReplenishActivity : BaseActivity(), ReplenishView {

    companion object {
        /**
         * The default of -1 means no organization is preselected; showOrganizations compares each
         * organization id against this value.
         */
        fun start(context: Context, organizationId: Long = -1) {
            ActivityLauncher.start(context, ReplenishActivity::class.java, "id_organization" to organizationId)
        }
    }

    /**
     * Each of these getters calls findViewById on every access instead of caching the view, so
     * they only work after setContentLayout in onCreate.
     */
    private val viewGroupContainer get() = findViewById<ViewGroup>(R.id.viewGroupContainer)
    private val recyclerViewPaymentMethods get() = findViewById<RecyclerView>(R.id.recyclerViewPaymentMethods)
    private val organizations get() = findViewById<Spinner>(R.id.organizations)
    private val buttonSend get() = findViewById<Button>(R.id.buttonSend)
    private val constraintLayoutPayments get() = findViewById<View>(R.id.constraintLayoutPayments)
    private val textViewHyperlink get() = findViewById<TextView>(R.id.textViewHyperlink)
    private val editTextSum get() = findViewById<FormatEditText>(R.id.editTextSum)

    /**
     * Koin passes this activity to the presenter as a parameter.
     */
    private val presenter: ReplenishPresenter by inject { parametersOf(this) }

    private val paymentsAdapter = PaymentsAdapter<PaymentBinding, PaymentItemViewHolder>()

    /**
     * Kept the same across failed sends and replaced only after a response with s == "1", so the
     * next request gets a new id.
     */
    private var requestId: String = UUID.randomUUID().toString()

    private var organizationId = -1L

    /**
     * Set only when an external browser is launched; onResume reads it to treat coming back as
     * completion.
     */
    private var browserOpened: Boolean = false

    private val errorHandler: ReplenishErrorHandler by inject()

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, but organizationId is read only in onCreate, so a new intent
        // does not change the preselected organization.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_replenish)
        ViewHelper.setTransitionsEnabled(true, viewGroupContainer)

        organizationId = intent.getLongExtra("id_organization", -1)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        toolbarHelper?.setTitle(R.string.AddFunds)
        paymentsAdapter.setHolderFactory(PaymentItemViewHolder.FACTORY)
        paymentsAdapter.setDeleteListener(this::deleteBinding)

        recyclerViewPaymentMethods.layoutManager = LinearLayoutManager(this)
        recyclerViewPaymentMethods.adapter = paymentsAdapter

        recyclerViewPaymentMethods.isNestedScrollingEnabled = false

        organizations.adapter = OrganizationSpinner(this)
        organizations.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every selection disables sending and empties the list until showPayments fills
                // it again, so a binding from the previous organization cannot be sent.
                buttonSend.isEnabled = false
                constraintLayoutPayments.hide()
                paymentsAdapter.setItems(mutableListOf())
                showProgress(true)
                presenter.loadPayments()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        buttonSend.setOnClickListener {
            // Disabled at once so a second tap cannot send twice; handleFundsResponse or onError
            // enables it again.
            it.isEnabled = false
            presenter.sendRequest()
        }

        showProgress(true)
        presenter.loadOrganizations()
    }

    // The delete button of a payment item carries its binding in the view tag
    private fun deleteBinding(view: View) {
        // Casting the tag fails if it holds anything other than a PaymentBinding.
        presenter.deletePayment(view.tag as PaymentBinding)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 207 is the request code passed to startForResult below; only result 107 closes the
        // screen, and any other result leaves it open.
        if (requestCode == 207 && resultCode == 107) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showMessage(message: String) {
        MessageHelper.show(this, message, false)
    }

    @Suppress("DEPRECATION")
    override fun showPolicy(policy: SimpleListItem) {
        val fromHtml: Spanned
        if (Build.VERSION.SDK_INT >= 24) {
            // The href is a placeholder that only gives the title link styling; the click listener
            // below opens policy.value instead.
            fromHtml = Html.fromHtml("<a href=http://>" + policy.title + "</a>", Html.FROM_HTML_MODE_COMPACT)
            textViewHyperlink.text = fromHtml
        } else {
            fromHtml = Html.fromHtml("<a href=http://>" + policy.title + "</a>")
            textViewHyperlink.text = fromHtml
        }

        textViewHyperlink.show()

        textViewHyperlink.setOnClickListener { ActivityLauncher.start(context, WebViewActivity::class.java,
                "web_url" to policy.value,
                "web_tittle" to policy.title)
        }
    }

    override fun handleFundsResponse(response: CancelOptionInfo) {
        buttonSend.isEnabled = true

        // Only "1" counts as success; in every other case the text in v is shown and the screen
        // stays open.
        if (response.s == "1") {

            requestId = UUID.randomUUID().toString()

            if (!response.d.isNullOrBlank()) {

                val isFamarket = ClientSettings.getInstance().getClientId() == "famarket"

                // A browser is used only below API 21 when there are no post params. For example,
                // SDK 19 with c null opens the browser, while SDK 19 with c "a=1" opens the web
                // view with web_post_params.
                val isBroswer = Build.VERSION.SDK_INT < 21 && response.c.isNullOrBlank()

                if (isBroswer || isFamarket) {
                    browserOpened = true
                    // Whatever happens in the browser, returning here makes onResume finish with
                    // RESULT_OK.
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(response.d)), getString(R.string.choose_browser)))
                } else {
                    val params = arrayListOf<Pair<String, Any>>("web_url" to response.d,
                            "web_tittle" to getString(R.string.AddFunds))

                    if (!response.c.isNullOrBlank()) {
                        params.add("web_post_params" to response.c)
                    }

                    ActivityLauncher.startForResult(this, WebViewActivity::class.java,
                            207, *params.toTypedArray())
                }

            } else {
                // A success without a URL needs no further step, so the message is shown and the
                // screen closes.
                MessageHelper.show(this, response.v, false)
                setResult(Activity.RESULT_OK)
                finish()
            }

        } else {
            MessageHelper.show(this, response.v, false)
        }
    }

    override fun getRequestId(): String {
        return requestId
    }

    override fun getSelectedOrganization(): Organization {
        // selectedItem is null while the spinner is empty; organizations are requested again and
        // the thrown ValidationException keeps the screen open through onError.
        if (organizations.selectedItem != null) {
            return organizations.selectedItem as Organization
        } else {
            presenter.loadOrganizations()
            throw ValidationException(getString(R.string.selectOrganization), ValidationType.SERVICE_FORMAT)
        }
    }

    override fun getEnteredSum(): String {
        // A blank or whitespace-only raw text throws instead of returning.
        val sum = editTextSum.rawText.takeIf { !it.isBlank() } ?:
            throw ValidationException(getString(R.string.SpecifySumm), ValidationType.SUM_FORMAT)
        return sum
    }

    override fun setSumHint(limits: String) {
        editTextSum.hint = limits
    }

    override fun onError(e: Exception) {
        super.onError(e)
        errorHandler.handle(e)
        buttonSend.isEnabled = true
        showProgress(false)
        // Any error other than ValidationException closes the screen after it has been handled.
        if (e !is ValidationException) finish()
    }

    override fun showOrganizations(list: List<Organization>) {
        showProgress(false)
        val adapter = organizations.adapter as OrganizationSpinner
        // Each organization is appended to the adapter, and the one whose id equals organizationId
        // is selected; if several match, the last one wins.
        list.forEachIndexed { i, organization ->
            adapter.add(organization)
            if (organizationId == organization.id) {
                organizations.setSelection(i)
            }
        }

        viewGroupContainer.show()
    }

    override fun getSelectedPaymentBinding(): PaymentBinding {
        // A null result means no binding is selected, which throws instead of returning.
        return paymentsAdapter.getSelectedBinding() ?:
            throw ValidationException(getString(R.string.ErrorTryAgain), ValidationType.PAYMENT_METHOD_FORMAT)
    }

    override fun showPayments(payments: List<PaymentBinding>) {
        // toList passes the adapter a copy, so later changes to the caller's list do not reach it.
        paymentsAdapter.setItems(payments.toList())
        buttonSend.isEnabled = true
        showProgress(false)
        constraintLayoutPayments.show()
    }

    override fun onResume() {
        super.onResume()
        if (browserOpened) {
            // The flag is cleared before finishing, so completion is handled only once per browser
            // launch.
            browserOpened = false
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
