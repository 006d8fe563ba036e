/*
 * Reads the details screen's two string arguments from saved state. If either key is missing,
 * creation throws a NullPointerException.
 */
package com.quararo.announcements.details

import androidx.lifecycle.SavedStateHandle

/** The details' arguments: the organization and the announcement. */
class AnnouncementDetailsArgs(val organizationId: String, val announcementId: String) {
    companion object {
        fun fromSavedStateHandle(handle: SavedStateHandle) =
            AnnouncementDetailsArgs(handle.get<String>("organizationId")!!, handle.get<String>("announcementId")!!)
    }
}
