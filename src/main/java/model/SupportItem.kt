package model

/**
 * A row of the support screen: a question with its answer page ([link]), or a section
 * ([isSection]) that leads to writing to support. [isInternal] and [isRedirect] links open in the
 * app (or the system), the others in the web screen.
 */
data class SupportItem(
    val id: String = "",
    val title: String? = null,
    val subtitle: String? = null,
    val isSection: Boolean = false,
    val link: String? = null,
    val isInternal: Boolean = false,
    val isRedirect: Boolean = false,
)
