/*
 * Builds MainActivity from its own newIntent with no message and checks its three tabs. Selecting
 * the second tab switches the action bar title from Orders to Map. No stub server is started here.
 */
package com.priravik.driver

import com.google.android.material.tabs.TabLayout
import com.priravik.driver.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensWithItsBarAndTabHost() {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        assertEquals("Orders", main.supportActionBar!!.title)
        tabs.getTabAt(1)!!.select()
        assertEquals("Map", main.supportActionBar!!.title)
    }
}
