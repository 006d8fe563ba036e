/*
 * Shows one preview per screen from the intent's list and moves to the next preview on each button
 * press. The current position survives recreation through the saved state. Running past the last
 * preview, or having no previews at all, finishes with RESULT_OK.
 */
package com.priravik.onboardings

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.priravik.driver.R

/**
 * An onboarding: its previews one by one (label, title, description); the button of the last one
 * ends it with RESULT_OK, Back leaves it cancelled.
 */
class OnboardingActivity : AppCompatActivity() {
    /**
     * Position in previews of the preview on screen; a value equal to the list size means done.
     */
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // After recreation the saved position is restored; a fresh start begins at 0.
        index = savedInstanceState?.getInt(EXTRA_INDEX) ?: 0
        show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_INDEX, index)
    }

    /**
     * The list is read from the intent on each access. From API 33 the typed overload is used.
     */
    @Suppress("DEPRECATION")
    private val previews: List<OnboardingPreview>
        get() = (if (Build.VERSION.SDK_INT >= 33) intent.getParcelableArrayListExtra(EXTRA_PREVIEWS, OnboardingPreview::class.java)
        else intent.getParcelableArrayListExtra(EXTRA_PREVIEWS)).orEmpty()

    private fun show() {
        // With 3 previews, index 3 gives null here and finishes. An empty list finishes on the
        // first show().
        val preview = previews.getOrNull(index) ?: return finishWith(Activity.RESULT_OK)
        findViewById<TextView>(R.id.onboarding_label).text = preview.imageUrl
        findViewById<TextView>(R.id.onboarding_title).text = preview.title
        findViewById<TextView>(R.id.onboarding_description).text = preview.description
        findViewById<Button>(R.id.onboarding_next).apply {
            text = preview.nextButton
            // Each press advances by one and redraws the screen, so the press on the last preview
            // ends the onboarding.
            setOnClickListener {
                index++
                show()
            }
        }
    }

    private fun finishWith(result: Int) {
        setResult(result)
        finish()
    }

    companion object {
        const val EXTRA_PREVIEWS = "previews"
        private const val EXTRA_INDEX = "index"
    }
}
