/*
 * Builds a sum field and a send button in code. On a click it posts the parsed sum for the order
 * id on the IO dispatcher, then shows the server's Message or the failure's message and closes on
 * success. start puts the order id in the order_id extra that onCreate reads; without the extra
 * the id is 0.
 */
package com.priravik.driver.feature.moneytransfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.priravik.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.networkComponent

/**
 * Sends money from the driver's balance to the client of a closed order (change the client
 * didn't get): `POST api/v1/order/{id}/money-transfer {sum}`; the server's text is shown.
 */
class MoneyTransferToClientActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderId = intent.getLongExtra("order_id", 0)
        val sum = EditText(this).apply { setHint(R.string.money_transfer_sum) }
        val send = MaterialButton(this).apply { setText(R.string.money_transfer_send) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(sum)
            addView(send)
        })
        setTitle(R.string.order_action_money_transfer)
        send.setOnClickListener {
            // A sum that doesn't parse as a Double, such as empty text or "1,5", makes the click
            // do nothing, with no message.
            val amount = sum.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            // The button stays off while the call runs, so one click sends one transfer; it comes
            // back on after the answer, whether the call succeeded or failed.
            send.isEnabled = false
            lifecycleScope.launch {
                val answer = runCatching {
                    withContext(Dispatchers.IO) {
                        networkComponent(this@MoneyTransferToClientActivity).apiClient
                            .post("api/v1/order/$orderId/money-transfer", JsonObject().apply { addProperty("sum", amount) })
                    }
                }
                // runCatching also catches a cancellation; this stops the coroutine when the
                // activity's scope is cancelled, so the button and toast aren't touched after the
                // activity is destroyed.
                ensureActive()
                send.isEnabled = true
                Toast.makeText(this@MoneyTransferToClientActivity, answer.fold({ it.get("Message")?.asString.orEmpty() }, { it.message.orEmpty() }), Toast.LENGTH_LONG).show()
                if (answer.isSuccess) finish()
            }
        }
    }

    companion object {
        fun start(context: Context, orderId: Long) =
            context.startActivity(Intent(context, MoneyTransferToClientActivity::class.java).putExtra("order_id", orderId))
    }
}
