/*
 * Exercises the auto-assign filter screens as driver1 against a fresh DispatchServer: the list,
 * the editor, the reorder list and the option items picker. Each screen is started on its own.
 * Most moves between screens are checked by reading the extras of the started intent, not by
 * following them. The item picker is built from the editor's started intent, and its result intent
 * is handed back to the editor by hand. Reorder and delete changes are checked by opening the list
 * again, so they must have been stored.
 */
package com.priravik.driver.autoassign

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.google.android.material.textfield.TextInputLayout
import com.priravik.driver.R
import com.priravik.driver.feature.autoassignfilters.editfilter.EditFilterActivity
import com.priravik.driver.feature.autoassignfilters.editfilterslist.EditFiltersListActivity
import com.priravik.driver.feature.autoassignfilters.filterslist.FiltersListActivity
import com.priravik.driver.feature.autoassignfilters.optionitems.SelectOptionItemsActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.DispatchServer

/** The auto-assign filter screens against the stub server, as driver1. */
@RunWith(RobolectricTestRunner::class)
class AutoAssignFiltersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(condition = condition)

    /**
     * A null intent leaves the activity on its default intent, used for a new filter in the
     * editor.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Measuring and laying out in a fixed box makes the RecyclerView bind its rows without a
     * window.
     */
    private fun rows(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(activity: Activity) = rows(activity, R.id.rvFilters).map { it.findViewById<TextView>(R.id.tvFilterName).text.toString() }

    @Test
    fun listDeletesAndOpensTheEditor() {
        val list = start(FiltersListActivity::class.java)
        waitFor { names(list) == listOf("Default", "Airport") }
        // the default filter is viewed read-only, another is edited
        rows(list, R.id.rvFilters)[0].performClick()
        // getIntExtra defaults to 0, so a missing id fails the comparison instead of throwing. The
        // default filter, id 1, opens read-only.
        shadowOf(list).nextStartedActivity.let { assertEquals(1, it.getIntExtra("filter_id", 0)); assertTrue(it.getBooleanExtra("read_only", false)) }
        rows(list, R.id.rvFilters)[1].performClick()
        assertEquals(2, shadowOf(list).nextStartedActivity.getIntExtra("filter_id", 0))
        // In this list the delete icon removes the filter with no confirmation dialog.
        rows(list, R.id.rvFilters)[1].findViewById<View>(R.id.ivFilterDelete).performClick()
        waitFor { names(list) == listOf("Default") }
    }

    @Test
    fun reordersAndRemovesAfterConfirmation() {
        start(EditFilterActivity::class.java).let { editor ->
            waitFor { editor.findViewById<View>(R.id.btnSaveFilter).isEnabled }
            editor.findViewById<TextView>(R.id.ietFilterName).text = "Night"
            // Ticking the first option meets the rule, checked in the last test, that a filter
            // needs one.
            rows(editor, R.id.rvFilterOptions)[0].performClick()
            editor.findViewById<View>(R.id.btnSaveFilter).performClick()
            waitFor { editor.isFinishing }
        }
        val order = start(EditFiltersListActivity::class.java)
        // The new filter is added after the two existing ones.
        waitFor { names(order) == listOf("Default", "Airport", "Night") }
        // In the reorder list a delete asks first, and only the positive button removes Airport.
        rows(order, R.id.rvFilters)[1].findViewById<View>(R.id.ivFilterDelete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { names(order) == listOf("Default", "Night") }
        order.findViewById<View>(R.id.btnSaveOrder).performClick()
        waitFor { order.isFinishing }
        val list = start(FiltersListActivity::class.java)
        // The list opened afresh shows Default and Night, so the saved order and the removal were
        // both stored.
        waitFor { names(list) == listOf("Default", "Night") }
    }

    @Test
    fun aTapOnAReorderRowAsksNoRemoval() {
        val order = start(EditFiltersListActivity::class.java)
        waitFor { names(order) == listOf("Default", "Airport") }
        rows(order, R.id.rvFilters)[0].performClick()
        // getLatestDialog may be null when no dialog was ever shown, so the check is written as
        // "not showing, or none".
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun editsTimeAndSetOptions() {
        val editor = start(EditFilterActivity::class.java, Intent(app, EditFilterActivity::class.java).putExtra("filter_id", 2))
        waitFor { editor.findViewById<TextView>(R.id.ietFilterName).text.toString() == "Airport" }
        // Each call re-reads the rows, so it sees rows that were bound again after a change.
        val option = { i: Int -> rows(editor, R.id.rvFilterOptions)[i].findViewById<TextView>(R.id.tvOptionValue).text.toString() }
        assertEquals("06:30", option(1))
        assertEquals("Economy, Comfort", option(2))
        // the set option's items: at most three of them
        rows(editor, R.id.rvFilterOptions)[2].performClick()
        val pick = shadowOf(editor).nextStartedActivity
        val items = start(SelectOptionItemsActivity::class.java, pick)
        assertEquals("Choose from 1 to 3", items.findViewById<TextView>(R.id.tv_requirements_hint).text.toString())
        // Starting from Economy and Comfort, ticking rows 2 and 3 makes four items, above the
        // limit of three, so saving is disabled. Unticking row 0 then leaves Comfort, Business and
        // Minivan.
        rows(items, R.id.rv_items).let { it[2].performClick(); it[3].performClick() }
        assertFalse(items.findViewById<View>(R.id.btn_save_items).isEnabled)
        rows(items, R.id.rv_items)[0].performClick()
        items.findViewById<View>(R.id.btn_save_items).performClick()
        // The two activities are built separately, so the picker's result intent is passed to the
        // editor here.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(items).resultIntent)
        assertEquals("Comfort, Business, Minivan", option(2))
        // the time option's picker
        rows(editor, R.id.rvFilterOptions)[1].performClick()
        (ShadowDialog.getLatestDialog() as android.app.TimePickerDialog).run {
            updateTime(22, 5)
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling lets the editor rebind the time row before it is read, shown as "22:05" with the
        // minute zero-padded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("22:05", option(1))
    }

    @Test
    fun aFilterNeedsANameAndAnOption() {
        val editor = start(EditFilterActivity::class.java)
        waitFor { editor.findViewById<View>(R.id.btnSaveFilter).isEnabled }
        // An empty name fails first and leaves an error on the name field.
        editor.findViewById<View>(R.id.btnSaveFilter).performClick()
        assertEquals("Enter the filter name", editor.findViewById<TextInputLayout>(R.id.tilFilterName).error)
        editor.findViewById<TextView>(R.id.ietFilterName).text = "Empty"
        editor.findViewById<View>(R.id.btnSaveFilter).performClick()
        // With a name but no option ticked, the editor stays open and shows a toast instead.
        assertFalse(editor.isFinishing)
        assertEquals("Set at least one option", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
