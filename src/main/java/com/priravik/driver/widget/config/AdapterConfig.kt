package com.priravik.driver.widget.config

/** How an item list behaves (see [com.priravik.driver.widget.adapter.ItemAdapter.setConfig]). */
sealed class AdapterConfig {
    /** Rows can be selected. */
    object Selectable : AdapterConfig()

    /** Rows can't be selected; a click only reaches the click listener. */
    object Unselectable : AdapterConfig()
}
