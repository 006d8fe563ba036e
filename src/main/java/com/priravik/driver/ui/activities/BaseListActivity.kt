package com.priravik.driver.ui.activities

import android.os.Bundle
import android.widget.ListAdapter
import android.widget.ListView
import com.priravik.driver.R

/**
 * A screen that is one list with a busy indicator. The subclass sets [adapter] on [listView] and
 * fills it from [loadSurveys], which it also calls to reload.
 */
abstract class BaseListActivity<A : ListAdapter> : BaseActivity() {
    @JvmField protected var listView: ListView? = null
    @JvmField protected var adapter: A? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (setContentLayout(R.layout.activity_base_list)) {
            listView = findViewById(R.id.base_list)
        }
    }

    /** Starts a reload; the base shows the busy indicator until the subclass's request answers. */
    protected open fun loadSurveys() {
        showProgress(true)
    }
}
