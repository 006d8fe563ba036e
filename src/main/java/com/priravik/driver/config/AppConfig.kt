package com.priravik.driver.config

/** The app's build facts: its application id, which the app's own links are sent to. */
class AppConfig private constructor() {
    fun getAppId(): String = "com.priravik.driver"

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
