package com.priravik.driver.ui.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.priravik.driver.R
import com.priravik.driver.common.ui.MessageHelper

/**
 * Adding funds from the profile: the balance top-up screen (feature/funds ReplenishActivity),
 * started by its registered name; its result comes back as this screen's.
 */
class AddFundsActivity : AppCompatActivity() {
    private val topUp = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        setResult(it.resultCode, it.data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            topUp.launch(Intent().setClassName(this, TOP_UP))
        } catch (e: ActivityNotFoundException) {
            MessageHelper.show(this, R.string.add_funds_unavailable, false)
            finish()
        }
    }

    private companion object {
        const val TOP_UP = "com.priravik.driver.feature.funds.ReplenishActivity"
    }
}
