/*
 * Drives the organizations screen from AnnouncementOrganizationsViewModel. From construction, the
 * presenter observes the model's loading, list, selection and error streams and passes them to the
 * view. Loads and taps go back to the model. A selection arrives as an organization with a flag,
 * and openAnnouncements receives that flag as oneOrganization. The holder draws a row, and the
 * directions class builds the bundle that AnnouncementListFragmentArgs reads.
 */
package com.priravik.driver.feature.announcements.organizations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavDirections
import com.priravik.R
import com.priravik.driver.domain.model.announcements.OrganizationItem
import com.priravik.driver.widget.adapter.ItemBinder
import com.quararo.announcements.organizations.AnnouncementOrganizationsViewModel

/** The organizations screen, as its presenter sees it. */
interface OrganizationsView : LifecycleOwner {
    fun showProgress()
    fun hideProgress()
    fun showError(e: Exception)
    fun showOrganizations(organizations: List<OrganizationItem>)
    fun openAnnouncements(organization: OrganizationItem, oneOrganization: Boolean)
}

/** Shows what [AnnouncementOrganizationsViewModel] has: the organizations, or the only one opened at once. */
class OrganizationsPresenter internal constructor(private val view: OrganizationsView, private val viewModel: AnnouncementOrganizationsViewModel) {
    init {
        viewModel.loading.observe(view) { if (it) view.showProgress() else view.hideProgress() }
        viewModel.organizations.observe(view) { view.showOrganizations(it) }
        // A tap reaches the view only through this stream, since onOrganizationSelected just
        // informs the model; the pair's flag becomes oneOrganization.
        viewModel.organizationSelection.observe(view) { (organization, auto) -> view.openAnnouncements(organization, auto) }
        viewModel.errors.observe(view) { view.showError(it) }
    }

    fun loadOrganizations() = viewModel.onShownView()

    /**
     * This does not open anything itself; opening follows when organizationSelection emits.
     */
    fun onOrganizationSelected(item: OrganizationItem) = viewModel.onItemClick(item)
}

/** A row of the organizations: the name and how many announcements are new. */
class OrganizationHolder(view: View) : ItemBinder<OrganizationItem> {
    private val name: TextView = view.findViewById(R.id.organization_name)
    private val unread: TextView = view.findViewById(R.id.organization_unread)

    override fun bind(item: OrganizationItem) {
        name.text = item.name
        // A count of zero or less clears the badge text instead of showing 0.
        unread.text = if (item.unread > 0) item.unread.toString() else null
    }
}

object OrganizationsFragmentDirections {
    /** To the organization's announcements; [setOneOrganization]: it is the only one, so Back leaves the screen. */
    class ActionOrganizationsToAnnouncements(private val organizationId: String, private val title: String) : NavDirections {
        /**
         * Stays false unless setOneOrganization is called.
         */
        private var oneOrganization = false

        /**
         * Returns the same directions object, so the call can be chained before navigating.
         */
        fun setOneOrganization(value: Boolean) = apply { oneOrganization = value }

        override fun getActionId(): Int = R.id.action_organizations_to_announcements

        /**
         * These keys match AnnouncementListFragmentArgs.fromBundle, so they must change together.
         */
        override fun getArguments(): Bundle = bundleOf("organizationId" to organizationId, "title" to title, "oneOrganization" to oneOrganization)
    }

    fun actionOrganizationsToAnnouncements(organizationId: String, title: String) = ActionOrganizationsToAnnouncements(organizationId, title)
}
