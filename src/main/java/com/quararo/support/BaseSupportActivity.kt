package com.quararo.support

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.priravik.driver.di.KoinViewModelFactory
import com.priravik.driver.ui.activities.BaseActivity
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin

/** Base of the support screen: its features set before it is created, its view models made by Koin. */
abstract class BaseSupportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (this is SupportActivity) {
            webFeature = get()
            feedbackFeature = get()
        }
        super.onCreate(savedInstanceState)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = KoinViewModelFactory(getKoin())
}
