/*
 * Shows one car photo review passed in the intent: its title becomes the screen's title, and a
 * padded TextView shows its status and remark. Callers open it through start, which puts the
 * review under the extra key and starts the screen for a result.
 */
package com.priravik.driver.ui.activities

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.priravik.driver.model.AutoReview

/** One car photo review: what it is of, its state and the reviewer's remark. */
class AutoReviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val review = intent.getParcelableExtra<AutoReview>(EXTRA_ITEM)
        title = review?.title
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            // Null parts are dropped before joining, so a lone status shows without a blank line,
            // and a missing review leaves the text empty.
            text = listOfNotNull(review?.status, review?.message).joinToString("\n")
        })
    }

    companion object {
        private const val EXTRA_ITEM = "item"

        @JvmStatic
        fun start(activity: Activity, review: AutoReview, requestCode: Int) =
            activity.startActivityForResult(android.content.Intent(activity, AutoReviewActivity::class.java).putExtra(EXTRA_ITEM, review), requestCode)
    }
}
