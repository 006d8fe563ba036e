/*
 * Loads the order's options on the main scope, fetching and parsing them on the IO dispatcher, and
 * adds one check box per option with its Id as the tag. The save button stays off until the list
 * has loaded, so a failed load leaves nothing to save. Saving posts the ids of the ticked boxes
 * and closes on success; both calls show the server's Message or the failure's message.
 */
package com.priravik.driver.feature.optionsEdit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.priravik.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.networkComponent

/**
 * The options of an order (child seat, luggage...), for the driver to correct before cancelling:
 * `GET api/v1/order/{id}/options` ([{Id, Name, Checked}]), saved with
 * `POST api/v1/order/{id}/options {ids}`.
 */
class OptionsEditActivity : AppCompatActivity() {
    /**
     * Created on first use, inside the load coroutine or a save click.
     */
    private val client by lazy { networkComponent(this).apiClient }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderId = intent.getLongExtra("order_id", 0)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val save = MaterialButton(this).apply { setText(R.string.options_save); isEnabled = false }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Width -1 (match parent), height 0 and weight 1 let the scroll view take the space
            // left above the save button.
            addView(ScrollView(context).apply { addView(list) }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(save)
        })
        setTitle(R.string.options_title)
        lifecycleScope.launch {
            val options = runCatching { withContext(Dispatchers.IO) { JsonParser.parseString(client.send("GET", "api/v1/order/$orderId/options")).asJsonArray } }
            // runCatching also catches cancellation; this stops the coroutine before it adds views
            // to a destroyed activity.
            ensureActive()
            options.getOrNull()?.forEach { option ->
                val item = option.asJsonObject
                list.addView(CheckBox(this@OptionsEditActivity).apply {
                    text = item.get("Name").asString
                    tag = item.get("Id").asString
                    isChecked = item.get("Checked").asBoolean
                })
            }
            save.isEnabled = options.isSuccess
            options.exceptionOrNull()?.let { toast(it.message) }
        }
        save.setOnClickListener {
            val ids = JsonArray().apply {
                // Every child of list is a check box added by the load, so the cast holds; the ids
                // keep the order of the server's list.
                for (i in 0 until list.childCount) (list.getChildAt(i) as CheckBox).takeIf { it.isChecked }?.let { add(it.tag as String) }
            }
            lifecycleScope.launch {
                val answer = runCatching { withContext(Dispatchers.IO) { client.post("api/v1/order/$orderId/options", JsonObject().apply { add("ids", ids) }) } }
                ensureActive()
                // A success without a Message field shows an empty toast.
                toast(answer.fold({ it.get("Message")?.asString }, { it.message }))
                if (answer.isSuccess) finish()
            }
        }
    }

    private fun toast(text: String?) = Toast.makeText(this, text.orEmpty(), Toast.LENGTH_LONG).show()

    companion object {
        @JvmStatic
        fun start(context: Context, orderId: Long) =
            context.startActivity(Intent(context, OptionsEditActivity::class.java).putExtra("order_id", orderId))
    }
}
