package com.quararo.preferences.audio

import android.os.Bundle
import com.priravik.driver.ui.activities.BaseActivity
import injection.Injector

/** Base of the settings screens: their fields are injected first; [dialogHost] keeps their dialogs. */
abstract class PreferencesBaseActivity : BaseActivity() {
    @JvmField
    protected val dialogHost: BaseActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        Injector.inject(this)
        super.onCreate(savedInstanceState)
    }
}
