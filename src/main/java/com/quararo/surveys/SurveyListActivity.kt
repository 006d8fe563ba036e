/*
 * Shows a SurveyFragment inside this activity's layout, giving it the title that start puts into
 * the launching intent under the key "title".
 */
package com.quararo.surveys

import android.content.Context
import android.os.Bundle
import binding.setContentBinding
import databinding.ActivitySurveyListBinding
import intents.intentOf

class SurveyListActivity: SurveyBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the binding call yields null, onCreate stops here and no fragment is added.
        val views = setContentBinding(ActivitySurveyListBinding::inflate, fitSystemWindows = false) ?: return

        // After a recreation, the fragment manager restores the existing fragment, so replacing it
        // again would build a duplicate.
        if (savedInstanceState == null) {
            val title = intent.getStringExtra("title").orEmpty()
            val fragment = SurveyFragment.newInstance(title)
            supportFragmentManager.beginTransaction()
                .replace(views.fragment.id, fragment)
                .commit()
        }
    }

    companion object {
        /**
         * Puts the title under the same key that onCreate reads back from the intent.
         */
        fun start(context: Context, title: String) {
            val intent = intentOf("title" to title)
            intent.setClass(context, SurveyListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
