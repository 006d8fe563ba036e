package com.quararo.announcements.list

import androidx.lifecycle.SavedStateHandle

/** The list's argument: the organization whose announcements it shows. */
class AnnouncementListArgs(val organizationId: String) {
    companion object {
        fun fromSavedStateHandle(handle: SavedStateHandle) = AnnouncementListArgs(handle.get<String>("organizationId")!!)
    }
}
