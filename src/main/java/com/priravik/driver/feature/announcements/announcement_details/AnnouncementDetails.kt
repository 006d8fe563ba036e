/*
 * Connects an announcement's details screen to AnnouncementDetailsViewModel. The presenter
 * observes the model's loading, announcement and error streams on the view's lifecycle and passes
 * each to the matching view method. The args class reads the bundle that the list screen's
 * directions build.
 */
package com.priravik.driver.feature.announcements.announcement_details

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavArgs
import com.priravik.driver.domain.model.announcements.AnnouncementDetails
import com.quararo.announcements.details.AnnouncementDetailsViewModel

/** One announcement, as its presenter sees it. */
interface AnnouncementDetailsView : LifecycleOwner {
    fun showProgress()
    fun hideProgress()
    fun showError(throwable: Exception)
    fun showAnnouncement(announcement: AnnouncementDetails)
}

/** Shows the announcement [AnnouncementDetailsViewModel] loads. */
class AnnouncementDetailsPresenter internal constructor(private val view: AnnouncementDetailsView, private val viewModel: AnnouncementDetailsViewModel) {
    fun loadDetailsCoroutine() {
        // Each call adds a new set of observers, so call it once per view.
        viewModel.loading.observe(view) { if (it) view.showProgress() else view.hideProgress() }
        // A null announcement is skipped, and the screen keeps what it already shows.
        viewModel.announcement.observe(view) { it?.let(view::showAnnouncement) }
        viewModel.errors.observe(view) { view.showError(it) }
    }
}

/**
 * fromBundle throws when either id is missing from the bundle; a missing title becomes empty.
 */
class AnnouncementDetailsFragmentArgs(val organizationId: String, val announcementId: String, val title: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            AnnouncementDetailsFragmentArgs(bundle.getString("organizationId")!!, bundle.getString("announcementId")!!, bundle.getString("title").orEmpty())
    }
}
