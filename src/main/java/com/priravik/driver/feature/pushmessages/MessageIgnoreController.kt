package com.priravik.driver.feature.pushmessages

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Which incoming push messages a visible screen holds back (see [MessageIgnoreController]). */
interface MessageIgnoreRule

/**
 * Keeps the rules of the screens now visible: a screen calls [attach] (also named [ignore] and
 * [register]) from onStart, and its rule holds until the screen stops.
 */
class MessageIgnoreController private constructor() {
    companion object {
        private val rules = mutableMapOf<LifecycleOwner, MessageIgnoreRule>()

        /** The rules of the screens now visible. */
        @JvmStatic
        val activeRules: Collection<MessageIgnoreRule>
            get() = rules.values.toList()

        @JvmStatic
        fun attach(screen: LifecycleOwner, rule: MessageIgnoreRule) {
            if (rules.put(screen, rule) != null) return
            screen.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStop(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    rules.remove(owner)
                }
            })
        }

        @JvmStatic
        fun ignore(screen: LifecycleOwner, rule: MessageIgnoreRule) = attach(screen, rule)

        @JvmStatic
        fun register(screen: LifecycleOwner, rule: MessageIgnoreRule) = attach(screen, rule)
    }
}

/** Messages a screen holds back, by filter. */
sealed class MessageFilter : MessageIgnoreRule {
    /** The messages a screen holds back by default. */
    object Default : MessageFilter()
}

/** Messages of one category. */
sealed class MessageCategory : MessageIgnoreRule {
    /** Photo review messages, held back while the driver is on the photo review screens. */
    object PhotoReview : MessageCategory()
}

sealed class MessageIgnoreMode : MessageIgnoreRule {
    /** Every message. */
    object All : MessageIgnoreMode()
}

sealed class IgnoreReason : MessageIgnoreRule {
    /** An order is open on the screen. */
    object OpenedOrder : IgnoreReason()
}

sealed class IgnoreScope : MessageIgnoreRule {
    /** The order list is open. */
    object OrderList : IgnoreScope()
}
