package com.priravik.driver

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.priravik.driver.ui.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionIndicatorsTest {
    @Test
    fun showsNoConnectionAndServerFaultOnlyForTheirErrors() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val noConnection = TextView(activity)
        val serverFault = TextView(activity)

        BaseActivity.showConnectionErrors(activity, false, noConnection, serverFault, true, "fault", R.string.CancelCaps, R.string.base_unknown_error)
        assertEquals(View.VISIBLE, noConnection.visibility)
        assertEquals(View.VISIBLE, serverFault.visibility)
        assertEquals(activity.getString(R.string.base_unknown_error), serverFault.text.toString())

        BaseActivity.showConnectionErrors(activity, false, noConnection, serverFault, false, false, R.string.CancelCaps, R.string.base_unknown_error)
        assertEquals(View.GONE, noConnection.visibility)
        assertEquals(View.GONE, serverFault.visibility)

        BaseActivity.showConnectionState(activity, noConnection, serverFault, false, true, R.string.CancelCaps, R.string.base_unknown_error)
        assertEquals(View.GONE, noConnection.visibility)
        assertEquals(View.VISIBLE, serverFault.visibility)
    }
}
