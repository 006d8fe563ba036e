/*
 * Shows one announcement: the presenter is built lazily from this view and the organization and
 * announcement ids in the navigation arguments. Loading starts in a coroutine tied to the view
 * lifecycle, and the presenter answers through the progress, content and error callbacks, which
 * read widgets from the live view.
 */
package com.priravik.driver.feature.announcements.announcement_details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.priravik.R
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.domain.model.announcements.AnnouncementDetails
import com.priravik.driver.ui.base.BaseFragment
import com.priravik.driver.util.setup
import com.priravik.driver.util.setupSelectableText
import com.priravik.driver.util.show
import com.priravik.driver.util.updateTitle
import org.koin.core.parameter.parametersOf
import org.koin.android.ext.android.inject

class AnnouncementDetailsFragment : BaseFragment(), AnnouncementDetailsView {

    /**
     * Each getter calls requireView, so touching a widget before onCreateView returns or after the
     * view is destroyed throws IllegalStateException.
     */
    private val contentLoadingProgress: ContentLoadingProgressBar get() = requireView().findViewById(R.id.contentLoadingProgress)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val vText: TextView get() = requireView().findViewById(R.id.vText)
    private val vDate: TextView get() = requireView().findViewById(R.id.vDate)
    private val announcementContainer: View get() = requireView().findViewById(R.id.announcementContainer)

    private val args by navArgs<AnnouncementDetailsFragmentArgs>()
    /**
     * Koin resolves this lazily, so the arguments are first read when the coroutine in
     * onViewCreated calls the presenter.
     */
    private val presenter by inject<AnnouncementDetailsPresenter> { parametersOf(this, args.organizationId, args.announcementId) }

    // Falls back to the generic title when no title was passed in
    private val toolbarTitle: String
        get() = args.title.ifEmpty { getString(R.string.Announcement) }

    override fun showProgress() {
        contentLoadingProgress.show()
    }

    override fun hideProgress() {
        contentLoadingProgress.hide()
    }

    /**
     * The toolbar keeps its onViewCreated title unless the header is non-empty; with an empty
     * title argument and header "Road works", it changes from the generic string to "Road works".
     */
    override fun showAnnouncement(announcement: AnnouncementDetails) {
        if (announcement.header.isNotEmpty()) {
            toolbar.updateTitle(announcement.header)
        }
        vText.text = announcement.text
        vText.setupSelectableText()
        vDate.text = announcement.date
        ViewHelper.setVisible(true, vText, vDate)
        announcementContainer.show()
    }

    /**
     * Stops the spinner after the base error handling, so a failed load does not leave progress
     * showing.
     */
    override fun showError(throwable: Exception) {
        super.showError(throwable)
        hideProgress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_announcement_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setup(title = toolbarTitle, onBackPressed = { requireActivity().onBackPressed() })

        // The block runs once the view lifecycle reaches CREATED and is cancelled when that view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            presenter.loadDetailsCoroutine()
        }
    }
}
