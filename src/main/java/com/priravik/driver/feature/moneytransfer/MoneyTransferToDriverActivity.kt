/*
 * Runs a screen where the user picks an organization, enters a login and a sum, and has the
 * presenter send the money. Koin builds the presenter with this activity as its view, and the
 * presenter calls back into it. It loads the list through setOrganizations, reads the input
 * through the three getters, and reports through showSuccess or onError. Each getter throws
 * ValidationException when its input is missing. A send click locks the form until showSuccess or
 * onError unlocks it.
 */
package com.priravik.driver.feature.moneytransfer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.R
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.common.analytics.tracker.Analytics
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.presentation.ui.MessageHelper
import com.priravik.driver.tracking.listeners.text.TextChangeWatcher
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.validation.ValidationException
import com.priravik.driver.validation.ValidationType.LOGIN_FORMAT
import com.priravik.driver.validation.ValidationType.SERVICE_FORMAT
import com.priravik.driver.validation.ValidationType.SUM_FORMAT
import com.priravik.driver.widget.adapter.OrganizationSpinner
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class MoneyTransferToDriverActivity : BaseActivity(), MoneyTransferView {
    companion object Launcher {
        fun start(context: Context) {
            ActivityLauncher.startActivity(context, MoneyTransferToDriverActivity::class.java)
        }
    }

    /**
     * The activity itself is passed as the presenter's parameter, so the presenter can call the
     * view methods below.
     */
    private val presenter: MoneyTransferPresenter by inject(named("toDriverPresenter")) { parametersOf(this) }
    private val analytics: MoneyTransferAnalytics by inject(named("toDriverAnalytics"))

    /**
     * Each of these getters calls findViewById on every access, so they work only after onCreate
     * has set the layout.
     */
    private val content get() = findViewById<View>(R.id.content)
    private val organizations get() = findViewById<Spinner>(R.id.organizations)
    private val login get() = findViewById<EditText>(R.id.login)
    private val data get() = findViewById<FormatEditText>(R.id.data)
    private val send get() = findViewById<View>(R.id.send)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_money_transfer_to_driver)
        ViewHelper.configureLayout(true, content)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!isReady) return

        toolbarController?.setTitle(R.string.MoneyTransfer)

        // The adapter must be set before loadOrganizations, because setOrganizations casts the
        // current adapter to OrganizationSpinner.
        organizations.adapter = OrganizationSpinner(this)
        presenter.loadOrganizations()

        login.addTextChangedListener(TextChangeWatcher("cMoneyLogin"))
        data.addTextChangedListener(TextChangeWatcher("\u0441MoneySum"))

        send.setOnClickListener { it ->
            Analytics.getInstance().logEvent("bTans")
            presenter.sendMoney()

            // The button and login field stay disabled until enableForm runs from showSuccess or
            // onError; the sum field stays editable.
            it.isEnabled = false
            login.isEnabled = false
            showProgress(true)
        }
    }

    override fun setOrganizations(list: List<Organization>) {
        (this.organizations.adapter as OrganizationSpinner).apply {
            // Items are appended to what the adapter already holds, without clearing it first.
            list.forEach { add(it) }
        }
    }

    override fun getSelectedOrganization(): Organization {
        // With nothing selected, for example before the list has loaded, this asks for the list
        // again and throws, so the send attempt stops with SERVICE_FORMAT.
        if (organizations.selectedItem == null) {
            presenter.loadOrganizations()
            throw ValidationException(getString(R.string.selectOrganization), SERVICE_FORMAT)
        }

        return organizations.selectedItem as Organization
    }

    override fun getLogin(): String {
        val result = login.text.toString()
        if (result.isEmpty()) {
            throw ValidationException(getString(R.string.SpecifyLogin), LOGIN_FORMAT)
        }

        return result
    }

    override fun getSumText(): String {
        // The check uses rawText, not the displayed text, to decide whether a sum was entered.
        val result = data.rawText
        if (result.isEmpty()) {
            throw ValidationException(getString(R.string.SpecifySumm), SUM_FORMAT)
        }

        return result
    }

    override fun showSuccess(message: String) {
        MessageHelper.show(this, message, false)
        enableForm()
        finish()
    }

    override fun onError(e: Exception) {
        super.onError(e)
        // The base class handles the error first, then it is tracked, and the form is unlocked so
        // the user can retry.
        analytics.trackError(e)
        enableForm()
    }

    private fun enableForm() {
        send.isEnabled = true
        login.isEnabled = true
        showProgress(false)
    }
}
