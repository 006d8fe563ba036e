package com.priravik.driver.data.settings

/** The build's client settings: [clientId] names the taxi service a branded build is made for (empty for this plain build). */
class ClientSettings private constructor() {
    private var clientId: String = ""

    fun getClientId(): String = clientId

    companion object {
        private val shared = ClientSettings()

        @JvmStatic
        fun getInstance(): ClientSettings = shared
    }
}
