/*
 * Shows one organization's details and cars in a list and lets the driver join or leave with
 * single cars or all of them. The activity reads the organization id from its launch intent and
 * builds the list adapter in onCreate. In onPostCreate it sets up the toolbar menu and asks the
 * presenter to load; the presenter answers through onOrganizationLoaded, which keeps the result
 * and fills the title and list. Click handlers read their data from the clicked view's tag and
 * call the presenter only after a confirmation dialog.
 */
package com.priravik.driver.feature.organization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.common.message.MessageHelper
import com.priravik.driver.domain.model.Car
import com.priravik.driver.domain.model.CarInOrganization
import com.priravik.driver.domain.model.CarStatusCode
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.SimpleListItem
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.feature.dialog.alert.AlertDialogBuilder
import com.priravik.driver.feature.funds.ReplenishActivity
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.activities.WebViewActivity
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.ViewUtils
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.item.CarItem
import com.priravik.driver.widget.item.HeaderItem
import com.priravik.driver.widget.item.ItemType
import com.priravik.driver.widget.item.setCarClickListener
import com.priravik.driver.widget.item.setCarItemType
import com.priravik.driver.widget.item.setHeaderClickListener
import com.priravik.driver.widget.item.setHeaderFactory
import com.priravik.driver.widget.item.setInfoClickListener
import com.priravik.driver.widget.item.setItemType
import com.priravik.driver.widget.model.ActionItem
import com.priravik.driver.widget.model.ActionItemFactory
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.priravik.tools.ui.SpacingItemDecoration

class OrganizationActivity : BaseActivity(), OrganizationView {

    /**
     * The presenter receives this activity as its view through the injection parameters and is
     * created on first use.
     */
    private val presenter: OrganizationPresenter by inject { parametersOf(this) }

    /**
     * Reads the id on every access; a missing extra gives 0.
     */
    override val organizationId: Long
        get() = intent.getLongExtra(ID_ORGANIZATION, 0)
    /**
     * Stays null until the presenter delivers a result, so handlers fall back to -1 or an empty
     * name before then.
     */
    private var loadedOrganization: Organization? = null
    /**
     * Until loading finishes, callers get a freshly built default Organization rather than null.
     */
    override val organization: Organization
        get() = loadedOrganization ?: Organization()
    private val adapter =
        ItemAdapter<ActionItem, ItemType>()

    /**
     * Any reported error closes the screen after the base handling has run.
     */
    override fun onError(e: Exception) {
        super.onError(e)
        finish()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The result code is not checked, so coming back from the web page reloads the
        // organization even when that page was cancelled.
        when (requestCode) {
            REQUEST_EDIT_CAR -> presenter.load()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the layout cannot be set up, the screen closes before the adapter is wired, and
        // nothing else in onCreate runs.
        if (!initLayout(R.layout.activity_organization)) {
            finish()
            return
        }

        // Registers the item types, the header factory and the three click handlers before any
        // items are set, so every row built later gets its listener.
        adapter.setItemType(ItemType)
        adapter.setHeaderClickListener(::clickOnHeader)
        adapter.setHeaderFactory(HeaderItem)
        adapter.setInfoClickListener(::clickOnInfo)
        adapter.setCarItemType(CarItem)
        adapter.setCarClickListener(::clickOnCar)
        findViewById<RecyclerView>(R.id.organization_info_list)
            .apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@OrganizationActivity.adapter
                addItemDecoration(SpacingItemDecoration(0, ViewUtils.dp(this@OrganizationActivity, 0), ViewUtils.dp(this@OrganizationActivity, 16)))
            }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The toolbar may be null, in which case no menu or click handling is installed.
        toolbar?.inflateMenu(R.menu.menu_organization)
        toolbar?.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener {
            return@OnMenuItemClickListener when (it.itemId) {
                R.id.action_replenish -> {
                    // Before the organization has loaded, -1 is passed instead of an id.
                    ReplenishActivity.start(this, loadedOrganization?.id ?: -1L)
                    return@OnMenuItemClickListener true
                }
                else -> return@OnMenuItemClickListener false
            }
        })

        // Loading starts only after onCreate has attached the adapter, so the result always has a
        // list to fill.
        presenter.load()
    }

    override fun onOrganizationLoaded(organization: Organization) {
        this.loadedOrganization = organization
        ViewUtils.hide(findViewById<ProgressBar>(R.id.progress_bar_loading))

        toolbar?.setTitle("${organization.name} (${organization.balanceFormatted})")
        // The replenish action is visible only when the organization allows adding funds.
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_replenish)?.isVisible =
            organization.isAddFunds

        // Replaces the whole list, passing the localized section titles to the factory.
        adapter.setItems(ActionItemFactory.create(organization, getString(R.string.Information), getString(R.string.Cars)))
    }

    override fun showStatusError(status: StatusResponse) {
        MessageHelper.showError(this, status.message, false)
    }

    /**
     * The row tag must be a Pair; the car-in-organization half is used for leaving and the car
     * half for joining.
     */
    private fun clickOnCar(view: View) {
        @Suppress("UNCHECKED_CAST")
        val data = view.tag as Pair<CarInOrganization, Car>
        val car = data.first
        val auto = data.second
        when (car.statusCode) {
            CarStatusCode.FREE_RIDE -> {
                showConfirmDialog(getString(R.string.joinTheOrganization, auto.autoName.toString(), loadedOrganization?.name ?: "")) {
                    presenter.join(auto)
                }
            }
            // Cars that are in work or active are both offered the same leave action.
            CarStatusCode.IN_WORK -> {
                showConfirmDialog(getString(R.string.abandonTheOrganization, auto.autoName.toString(), loadedOrganization?.name ?: "")) {
                    presenter.leave(car)
                }
            }
            CarStatusCode.ACTIVE -> {
                showConfirmDialog(getString(R.string.abandonTheOrganization, auto.autoName.toString(), loadedOrganization?.name ?: "")) {
                    presenter.leave(car)
                }
            }
        }
    }

    private fun clickOnHeader(view: View) {
        // 0 joins all cars, 1 abandons all cars
        when ((view.tag as ActionItem?)?.type) {
            0 ->
                showConfirmDialog(getString(R.string.actionAllJoinMessage, loadedOrganization?.name ?: "")) {
                    presenter.joinAll()
                }
            1 ->
                showConfirmDialog(getString(R.string.actionAllAbandonMessage, loadedOrganization?.name ?: "")) {
                    presenter.abandonAll()
                }
        }
    }

    /**
     * Opens the item's value as a web page for a result, using the same request code as car edits,
     * so returning triggers a reload.
     */
    private fun clickOnInfo(view: View) {
        val data = view.tag as SimpleListItem
        ActivityLauncher.startForResult(this, WebViewActivity::class.java, REQUEST_EDIT_CAR, "web_url" to data?.value, "web_tittle" to data?.title)
    }

    /**
     * onConfirm runs only when the positive button is pressed.
     */
    private fun showConfirmDialog(message: String, onConfirm: () -> Unit) {
        AlertDialogBuilder(this)
            .setTitle(R.string.ConfirmAction)
            .setMessage(message)
            .setPositiveButton(R.string.AcceptCaps)
            .setPositiveListener { onConfirm.invoke() }
            .setNegativeButton(R.string.CancelCaps)
            .show()
    }

    companion object {

        private const val ID_ORGANIZATION = "ID_ORGANIZATION"
        /**
         * Shared by the web page launch and onActivityResult; both must use this value for the
         * reload to happen.
         */
        private const val REQUEST_EDIT_CAR = 207

        /**
         * Entry point for other screens; the id is stored under ID_ORGANIZATION, where
         * organizationId reads it.
         */
        fun start(context: Context, id: Long) {
            ActivityLauncher.start(context, OrganizationActivity::class.java, ID_ORGANIZATION to id)
        }

    }
}
