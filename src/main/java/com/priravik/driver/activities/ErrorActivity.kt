package com.priravik.driver.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.priravik.driver.R

/** Tells the driver why the server turns them away; closing it goes back to the login flow. */
class ErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        findViewById<TextView>(R.id.tvErrorText).text = intent.getStringExtra(EXTRA_TEXT)
        findViewById<TextView>(R.id.btnClose).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_TEXT = "error_text"

        fun newIntent(context: Context, text: String): Intent =
            Intent(context, ErrorActivity::class.java).putExtra(EXTRA_TEXT, text)
    }
}
