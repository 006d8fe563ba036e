package com.priravik.driver.app

/** Item lists the app's dialogs offer. */
object DialogStrings {
    /** The servers a developer may point the app at, by index ("current_developer_service"). */
    @JvmField
    val developerServices: Array<CharSequence> = arrayOf("Production", "Staging", "Local")
}
