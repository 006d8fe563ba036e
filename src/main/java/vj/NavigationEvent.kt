package vj

import actions.OpenRequest

/** A link to follow: [NavigationType.Internal] ones open in the app (or the system), External ones in the web screen. */
class NavigationEvent(val link: String, val type: NavigationType) : OpenRequest(link) {
    /** A call: its failure takes the alternative message. */
    val isAlternative: Boolean get() = isCall

    enum class NavigationType { Internal, External }
}
