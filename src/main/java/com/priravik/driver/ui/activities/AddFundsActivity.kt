package com.priravik.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.priravik.driver.feature.funds.ReplenishActivity

/** Adding funds from the profile: the balance top-up screen ([ReplenishActivity]), whose result comes back as this screen's. */
class AddFundsActivity : AppCompatActivity() {
    private val topUp = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        setResult(it.resultCode, it.data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        topUp.launch(Intent(this, ReplenishActivity::class.java))
    }
}
