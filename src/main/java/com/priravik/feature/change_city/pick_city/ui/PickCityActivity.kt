/*
 * Hosts a city-picking fragment and hands back whatever that fragment publishes under the
 * "pick-city" key as this activity's result. The intent extras built by createIntent become the
 * fragment's arguments. The listener copies the result bundle into an OK result and then finishes.
 */
package com.priravik.feature.change_city.pick_city.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import changecity.Ids
import changecity.Layouts
import citylist.PickCityFragment
import intents.intentOf
import locale.LocaleContextWrapper

class PickCityActivity : AppCompatActivity(Layouts.activityPickCity) {

    override fun attachBaseContext(newBase: Context) {
        val context = LocaleContextWrapper.wrap(newBase)
        // The locale override is applied before super.attachBaseContext, because an override
        // configuration can only be set before the context's resources are created.
        applyOverrideConfiguration(LocaleContextWrapper.overrideConfiguration())
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is registered on every onCreate with this activity as lifecycle owner, so
        // it is active again after recreation and fires only while the activity is started.
        supportFragmentManager.setFragmentResultListener("pick-city", this) { requestKey, result ->
            finishWithResult(
                requestKey = requestKey,
                result = result
            )
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // here would create a duplicate.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                Ids.fragmentContainer,
                PickCityFragment::class.java,
                intent.extras,
                null
            )
            transaction.commit()
        }
    }

    private fun finishWithResult(requestKey: String, result: Bundle) {
        setResult(Activity.RESULT_OK, Intent().putExtras(result))
        finish()
    }

    companion object {
        /**
         * The "title" and "should_add_all_directions" extras reach PickCityFragment unchanged as
         * its arguments.
         */
        fun createIntent(
            context: Context,
            title: String,
            shouldAddAllDirections: Boolean
        ): Intent {
            return intentOf(
                "title" to title,
                "should_add_all_directions" to shouldAddAllDirections
            ).setClass(
                context,
                PickCityActivity::class.java
            )
        }
    }
}
