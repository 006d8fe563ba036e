package com.priravik.driver.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.priravik.driver.R
import com.priravik.driver.app.RequestResult
import com.priravik.driver.presentation.contract.ContentSource
import com.priravik.driver.presentation.contract.MainContainer
import com.priravik.driver.ui.fragments.GroupsFragment
import com.priravik.driver.app.ApiListener
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.ui.fragments.BaseFragment
import com.priravik.driver.ui.fragments.NavigatorFragment
import com.priravik.driver.ui.interfaces.ProgressDisplay
import com.priravik.driver.app.AppState
import com.priravik.driver.common.contract.TabFragment
import com.priravik.driver.core.listeners.ContentSource as OrderSource
import com.priravik.driver.feature.main.CurrentOrderFragment
import com.priravik.driver.presentation.contract.ChannelHost
import com.priravik.driver.presentation.contract.ChatHost
import com.priravik.driver.ui.fragments.OtherFragment
import profile.profileComponent

/** The main screen: the action bar and the tab host of the orders, map and other tabs. */
class MainActivity : BaseActivity(), ApiListener, ProgressDisplay, MainContainer {
    private lateinit var tabs: TabLayout
    /** Whether the driver had a current order when the screen last looked: the Orders tab follows its change. */
    private var orderActive = AppState.isOrderActive

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppState.loggedIn = true
        com.priravik.driver.feature.commandinvoker.command.Updates.of(this).start(null)
        setContentView(R.layout.activity_main)
        tabs = findViewById(R.id.tabs)
        for (title in intArrayOf(R.string.tab_orders, R.string.tab_map, R.string.tab_other)) {
            tabs.addTab(tabs.newTab().setText(title))
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
                updateActionBar()
                AppState.tabOpenedManually = true
            }
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        profileComponent(this).profile.observe(this) {
            updateActionBar()
            dataReady()
        }
        // Back goes from a tab's inner screen (the Other tab's chat) to its list first.
        onBackPressedDispatcher.addCallback(this) {
            if ((supportFragmentManager.findFragmentById(R.id.tab_content) as? ChatHost)?.handleBack() != true) {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
        if (savedInstanceState == null) {
            tabs.getTabAt(intent.getIntExtra(EXTRA_TAB, 0))?.takeIf { it.position != 0 }?.select() ?: showOrdersTab()
            intent.getStringExtra(EXTRA_MESSAGE)?.let { AlertDialog.Builder(this).setMessage(it).setPositiveButton(android.R.string.ok, null).show() }
        }
    }

    /** The fragment each tab shows, by position (orders, map, other); null while a tab has none. */
    private fun tabFragment(position: Int): Fragment? = when (position) {
        0 -> if (AppState.isOrderActive) CurrentOrderFragment.newInstance(false) else GroupsFragment()
        1 -> NavigatorFragment()
        2 -> OtherFragment()
        else -> null
    }

    private fun showTab(position: Int) {
        val fragment = tabFragment(position) ?: return
        supportFragmentManager.beginTransaction().replace(R.id.tab_content, fragment).commitNow()
        (fragment as? TabFragment)?.onOrderTabRequested()
        (fragment as? com.priravik.driver.presentation.contract.TabFragment)?.trackOrderTabOpen()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) dataReady()
    }

    /** The Orders tab brought up for the driver (not tapped), showing what it shows now. */
    private fun showOrdersTab() {
        AppState.tabOpenedManually = false
        if (tabs.selectedTabPosition == 0) showTab(0) else tabs.getTabAt(0)?.select()
        AppState.tabOpenedManually = false
    }

    /** An order become current brings the Orders tab up with its panel; once it is over, the tab shows the groups again. */
    private fun followCurrentOrder() {
        if (orderActive == AppState.isOrderActive) return
        orderActive = AppState.isOrderActive
        if (orderActive || tabs.selectedTabPosition == 0) showOrdersTab()
    }

    override fun onResume() {
        super.onResume()
        followCurrentOrder()
    }

    /** Once the driver's session is loaded, the open tab loads its content. */
    private fun dataReady() {
        if (profileComponent(this).profile.value == null) return
        (supportFragmentManager.findFragmentById(R.id.tab_content) as? ContentSource)?.onDataReady(RequestResult(true, false, 200, null, null))
    }

    /** The open tab hears of each server answer too (the current order's panel, of the update); the map tab checks the GPS again. */
    override fun onApiResult(response: ApiResponse) {
        followCurrentOrder()
        val tab = supportFragmentManager.findFragmentById(R.id.tab_content)
        (tab as? BaseFragment)?.onApiResult(response)
        (tab as? OrderSource)?.onOrderArgsReceived(response)
        (tab as? NavigatorFragment)?.updateGpsIndicators()
    }

    /** Titles the bar with the open tab (or the chat it shows) and the driver's callsign. */
    fun updateActionBar() {
        supportActionBar?.title = (supportFragmentManager.findFragmentById(R.id.tab_content) as? ChannelHost)?.getChannelName()
            ?: tabs.getTabAt(tabs.selectedTabPosition)?.text
        supportActionBar?.subtitle = profileComponent(this).profile.value?.callsign
    }

    companion object {
        const val EXTRA_MESSAGE = "message"
        /** The tab to open (position), for MainScreenRouter. */
        const val EXTRA_TAB = "tab"

        /** The main screen, with the data and extras of the intent that started the app, in place of the screens under it. */
        @JvmStatic
        fun newIntent(context: Context, launchIntent: Intent?): Intent {
            val intent = Intent(context, MainActivity::class.java).setData(launchIntent?.data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            launchIntent?.extras?.let { intent.putExtras(it) }
            return intent
        }
    }
}
