package com.priravik.driver.domain.model.announcements

/* The announcements' models under the names the screens use. */
typealias OrganizationItem = model.Organization
typealias AnnouncementItem = model.AnnouncementItem
typealias AnnouncementDetails = model.AnnouncementDetails
