package model

/** An organization that publishes announcements to the driver, with how many are new. */
data class Organization(val id: String = "", val name: String = "", val unread: Int = 0)

/** An announcement in an organization's list. */
data class AnnouncementItem(val organizationId: String = "", val id: String = "", val header: String = "", val date: String = "", val isNew: Boolean = false)

/** One announcement in full. */
data class AnnouncementDetails(val header: String = "", val text: String = "", val date: String = "")
