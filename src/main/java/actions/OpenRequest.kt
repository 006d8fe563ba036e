package actions

/** A link the screen opens outside itself: [target], a phone call when it is a tel: link. */
open class OpenRequest(val target: String) {
    val isCall: Boolean get() = target.startsWith("tel:")
}
