package com.priravik.driver.presentation.contract

/** The screen hosting the tabs: shows that a tab is loading. */
interface MainContainer {
    fun setLoading(loading: Boolean)
}
