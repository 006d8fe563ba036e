package com.priravik.driver.message

/** A message bar's parts: an [Action] is the button with its [title] and what it does. */
object MessageBar {
    class Action(val title: String, val action: () -> Unit)
}
