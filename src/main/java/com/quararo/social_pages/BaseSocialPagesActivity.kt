package com.quararo.social_pages

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.priravik.driver.di.KoinViewModelFactory
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin

/** Base of the social pages screen: its web feature set before it is created, its view models made by Koin. */
abstract class BaseSocialPagesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (this is SocialPagesActivity) webFeature = get()
        super.onCreate(savedInstanceState)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = KoinViewModelFactory(getKoin())
}
