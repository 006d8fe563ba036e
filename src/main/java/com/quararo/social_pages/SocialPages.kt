package com.quararo.social_pages

import analytics.AnalyticsTracker
import vj.NavigationEvent

/** The social pages with the title above them. */
data class SocialPageGroup(val title: String = "", val items: List<SocialPage> = emptyList())

/**
 * A social page: its card (title, icon) and its link; [internal] links open in the app (or the
 * system), the others in the web screen.
 */
data class SocialPage(
    val id: String = "",
    val title: String = "",
    val icon: Icon = Icon(),
    val link: Link = Link(),
    val analyticsId: String = "",
    val internal: Boolean = false,
) {
    data class Icon(val url: String = "")

    data class Link(val address: Address = Address())

    data class Address(val value: String = "")

    val navigation: NavigationEvent
        get() = NavigationEvent(link.address.value, if (internal) NavigationEvent.NavigationType.Internal else NavigationEvent.NavigationType.External)
}

/** A row of the social pages: the title text, or a page's card. */
sealed class ListItem {
    abstract val id: String

    data class TextItem(val text: String) : ListItem() {
        override val id: String get() = "text:$text"
    }

    data class CardItem(val page: SocialPage) : ListItem() {
        override val id: String get() = page.id
    }
}

class SocialPagesAnalytics(private val tracker: AnalyticsTracker = AnalyticsTracker()) {
    fun trackClick(analyticsId: String) = tracker.track("social_page_click $analyticsId")
}
