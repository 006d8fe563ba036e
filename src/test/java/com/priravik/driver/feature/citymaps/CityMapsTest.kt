/*
 * Covers the city maps screen opened from MainActivity in either offline or online mode. In
 * offline mode the test downloads a map and checks its file, filters the list through the toolbar
 * search and deletes the map after confirmation, then checks that the file is gone. In online mode
 * picking a provider stores it in the "city_maps" preferences and sets the result code. A storage
 * tree returned to onActivityResult becomes the folder for the maps. Polls move the looper clock
 * 50 ms at a time.
 */
package com.priravik.driver.feature.citymaps

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.R
import com.priravik.driver.ui.activities.MainActivity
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
import java.io.File
import java.time.Duration

/** City maps: the offline maps downloaded, searched and deleted; the online map provider chosen. */
@RunWith(RobolectricTestRunner::class)
class CityMapsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(50), condition)

    private fun open(offline: Boolean): CityMapsActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        CityMapsActivity.start(host, 5, offline)
        return Robolectric.buildActivity(CityMapsActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().visible().get()
    }

    /**
     * mapNotNull skips positions with no view holder, so only rows that are bound count.
     */
    private fun RecyclerView.rows(): List<View> = (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }

    /**
     * Section headers are read through the same map_title id, so section names appear among the
     * titles as "Available for download" or "Downloaded".
     */
    private fun RecyclerView.texts() = rows().map { it.findViewById<TextView>(R.id.map_title).text.toString() to it.findViewById<TextView>(R.id.map_state).text.toString() }

    private fun RecyclerView.row(title: String) = rows().first { it.findViewById<TextView>(R.id.map_title).text == title }

    @Test
    fun offlineMapIsDownloadedFoundAndDeleted() {
        val activity = open(true)
        val list = activity.findViewById<RecyclerView>(R.id.rv_offline_maps)
        // Three rows: one header, then Kazan and Samara.
        waitFor { list.rows().size == 3 }
        assertEquals(listOf("Available for download", "Kazan", "Samara"), list.texts().map { it.first })

        list.row("Kazan").performClick()
        // After the download, a "Downloaded" section heads the list, and Kazan, at index 1, shows
        // its size in the state text.
        waitFor { list.texts().firstOrNull()?.first == "Downloaded" }
        assertEquals("Downloaded, 19 MB", list.texts()[1].second)
        // The map file lies in the first external files directory under "maps".
        val file = File(app.getExternalFilesDirs("maps")[0], "kazan.map")
        assertEquals("map of Kazan", file.readText())

        val search = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as androidx.appcompat.widget.SearchView).apply { setQuery("s", false); setQuery("sam", false) }
        // Narrowing "s" to "sam" leaves Samara alone, with no section header shown.
        waitFor { list.texts().map { it.first } == listOf("Samara") }
        search.collapseActionView()
        // Collapsing the search brings back four rows: two headers and two maps.
        waitFor { list.texts().size == 4 }

        // Tapping a downloaded map asks before deleting, and the positive button moves it back
        // under "Available for download".
        list.row("Kazan").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.texts().firstOrNull()?.first == "Available for download" }
        assertFalse(file.exists())
    }

    @Test
    fun onlineMapProviderIsChosen() {
        val activity = open(false)
        val list = activity.findViewById<RecyclerView>(R.id.rv_online_maps)
        waitFor { list.rows().size == 2 }
        list.rows()[1].performClick()
        assertEquals("carto", app.getSharedPreferences("city_maps", 0).getString("online_map", null))
        // Picking a provider stores its key and also sets the activity's result code to 102.
        assertEquals(102, shadowOf(activity).resultCode)
        // The selected state is applied after the rows are bound again, so the test waits for it.
        waitFor { list.rows()[1].isSelected }
    }

    @Test
    fun aPickedStorageBecomesAPlaceForTheMaps() {
        val activity = open(true)
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_offline_maps).rows().size == 3 }
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")
        // onActivityResult is called directly with request code 123 and a tree URI for the primary
        // storage root. The stored folder is expected to equal the external storage directory's
        // path.
        activity.onActivityResult(123, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals(Environment.getExternalStorageDirectory().path, app.getSharedPreferences("city_maps", 0).getString("folder", null))
    }
}
