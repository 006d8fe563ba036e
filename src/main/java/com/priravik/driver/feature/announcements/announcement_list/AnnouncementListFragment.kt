/*
 * Lists announcements for one organization and opens their details on tap. The presenter, built
 * from this view and the organization id argument, loads in a coroutine tied to the view lifecycle
 * and hands items to an adapter that lives as long as the fragment. The adapter's click handler
 * logs an analytics event and navigates. The oneOrganization argument both forces the generic
 * toolbar title and enables a back callback that finishes the activity.
 */
package com.priravik.driver.feature.announcements.announcement_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.priravik.R
import com.priravik.driver.core.analytics.Analytics
import com.priravik.driver.core.analytics.AnalyticsEvent
import com.priravik.driver.domain.model.announcements.AnnouncementItem
import com.priravik.driver.ui.base.BaseFragment
import com.priravik.driver.util.setup
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemDefinition
import org.koin.core.parameter.parametersOf
import org.koin.android.ext.android.inject

class AnnouncementListFragment : BaseFragment(), AnnouncementListView {

    private val contentLoadingProgress: ContentLoadingProgressBar get() = requireView().findViewById(R.id.contentLoadingProgress)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val vAnnouncements: RecyclerView get() = requireView().findViewById(R.id.vAnnouncements)

    private val args by navArgs<AnnouncementListFragmentArgs>()
    private val presenter by inject<AnnouncementListPresenter> { parametersOf(this, args.organizationId) }

    private val hasActiveFilter: Boolean
        get() = args.oneOrganization

    /**
     * For example, a title of "North depot" is shown as is when oneOrganization is false, but
     * becomes the generic Announcements string when it is true or when the title is empty.
     */
    private val toolbarTitle: String
        get() = args.title.let { if (it.isEmpty() || hasActiveFilter) getString(R.string.Announcements) else it }

    /**
     * Created with the fragment, not the view, so it outlives each view; the RecyclerView lets go
     * of it in onDestroyView.
     */
    private val adapter = ItemAdapter<AnnouncementItem, AnnouncementItemHolder>().apply {
        addDefinition(ItemDefinition(R.layout.item_announcement, ::AnnouncementItemHolder))
        setOnItemClick(this@AnnouncementListFragment::onAnnouncementClick)
    }

    // Closes the activity on back press while enabled
    private val onBackPressedCallback by lazy {
        // The enabled flag is read from the arguments once, on first access of this lazy, and the
        // same callback object is re-added for each new view lifecycle.
        object : OnBackPressedCallback(hasActiveFilter) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        }
    }

    private fun onAnnouncementClick(view: View) {
        (view.tag as? AnnouncementItem)?.run {
            val event = AnalyticsEvent.of("name", header)
            event.add("st", if (isNew) "new" else "old")
            Analytics.instance.log("\u0441Announcement", event)
            val navController = findNavController()
            // Navigates only while the list is still the current destination
            if (navController.currentDestination?.id == R.id.announcementList) {
                // Without the check above, a late second tap would fire a list action from the
                // details destination, which Navigation rejects with an exception; details
                // receives the item id as announcementId and its header as title.
                navController.navigate(AnnouncementListFragmentDirections.actionAnnouncementListToAnnouncementDetails(args.organizationId, id, header))
            }
        }
    }

    override fun showProgress() {
        contentLoadingProgress.show()
    }

    override fun showAnnouncements(announcements: List<AnnouncementItem>) {
        adapter.setItems(announcements.toMutableList())
    }

    override fun hideProgress() {
        contentLoadingProgress.hide()
    }

    override fun showError(throwable: Exception) {
        super.showError(throwable)
        hideProgress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_announcement_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setup(title = toolbarTitle, onBackPressed = { requireActivity().onBackPressed() })

        vAnnouncements.adapter = adapter
        vAnnouncements.setup()

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            presenter.loadAnnouncementsCoroutine()
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onDestroyView() {
        // Detaching before super keeps requireView valid for this lookup and unhooks the
        // long-lived adapter from the view being destroyed.
        vAnnouncements.adapter = null
        super.onDestroyView()
    }
}
