/*
 * Reads a Zone from the starting intent and fills one ZoneAdapter list, either from the saved
 * history string or from a server request. It then hands the tapped item back to the caller. A
 * missing zone or a failed layout ends the screen at once. The click handler is attached before
 * either fill path, so both lists share it.
 */
package com.priravik.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.priravik.driver.R
import com.priravik.driver.model.BindingItem
import com.priravik.driver.model.Zone
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.ui.adapters.ZoneAdapter

/**
 * The subzones of the zone of extra "zone" (`GET api/v1/zones/{id}/subzones`), or for the zone
 * "-1" the driver's recent choices (prefs "zoneshist", see ChangeZoneActivity.saveZoneHistory).
 * A chosen subzone ends the screen with result 100 and extra "subzone".
 */
class SubzonesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val zone = intent.getParcelableExtra<Zone>("zone")
        if (zone == null || !setContentLayout(R.layout.actionbar_list)) return finish()
        setScreenTitleText(if (zone.id == "-1") getString(R.string.History) else zone.name)
        val adapter = ZoneAdapter(this, -1)
        findViewById<ListView>(R.id.listview).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                setResult(100, Intent().putExtra("subzone", adapter.getItem(position)))
                finish()
            }
        }
        if (zone.id == "-1") {
            // The history is split into entries on '|', and each entry is split at its first '#'
            // into two parts; the limit of 2 keeps any later '#' inside the second part. Entries
            // without '#' are dropped, as are entries whose second part starts with "[ ". For
            // example, "a#b|c" yields one row built from a and b.
            getPrefs().getString("zoneshist", "").orEmpty().split('|').map { it.split('#', limit = 2) }
                .filter { it.size == 2 && !it[1].startsWith("[ ") }
                .forEach { adapter.items.add(BindingItem(it[0], it[1], "subzone")) }
            adapter.notifyDataSetChanged()
            return
        }
        setLoading(true)
        RequestRunner.run<Array<BindingItem>>(this, Array<BindingItem>::class.java, { it.send("GET", "api/v1/zones/${zone.id}/subzones") }) {
            // An answer that arrives after the screen is destroyed is ignored, so the adapter is
            // not touched then.
            if (destroyed) return@run
            setLoading(false)
            val items = it.data
            if (!it.result.success || items == null) return@run showError(it.result)
            items.forEach { item -> item.type = "subzone"; adapter.items.add(item) }
            adapter.notifyDataSetChanged()
        }
    }
}
