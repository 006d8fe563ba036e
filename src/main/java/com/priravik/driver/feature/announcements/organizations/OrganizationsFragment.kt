/*
 * Displays a list of organizations and passes user actions to a presenter, which drives the screen
 * back through the OrganizationsView callbacks. The presenter is injected with this fragment as
 * its parameter. onViewCreated wires the toolbar and list, then asks the presenter to load once
 * the view lifecycle is started. Items arrive in showOrganizations, a row tap goes through
 * onOrganizationClick to the presenter, and the presenter may answer with openAnnouncements to
 * navigate.
 */
package com.priravik.driver.feature.announcements.organizations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.priravik.R
import com.priravik.driver.domain.model.announcements.OrganizationItem
import com.priravik.driver.ui.base.BaseFragment
import com.priravik.driver.util.setupList
import com.priravik.driver.util.setupToolbar
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemDefinition
import org.koin.core.parameter.parametersOf
import org.koin.android.ext.android.inject

class OrganizationsFragment : BaseFragment(), OrganizationsView {

    /**
     * Each access calls requireView, so these getters only work between onCreateView and
     * onDestroyView and throw outside that window.
     */
    private val contentLoadingProgress: ContentLoadingProgressBar get() = requireView().findViewById(R.id.contentLoadingProgress)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val vOrganizations: RecyclerView get() = requireView().findViewById(R.id.vOrganizations)

    private val presenter: OrganizationsPresenter by inject { parametersOf(this) }

    /**
     * Built with the fragment rather than the view, so the same adapter and its items are reused
     * if the view is recreated.
     */
    private val adapter = ItemAdapter<OrganizationItem, OrganizationHolder>().apply {
        registerItem(ItemDefinition(R.layout.item_organization, ::OrganizationHolder))
        setOnItemClickListener(::onOrganizationClick)
    }

    override fun showProgress() {
        contentLoadingProgress.show()
    }

    override fun hideProgress() {
        contentLoadingProgress.hide()
    }

    /**
     * The bar is hidden after base handling so it does not stay visible after a failed load.
     */
    override fun showError(e: Exception) {
        super.showError(e)
        contentLoadingProgress.hide()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_organizations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setupToolbar(R.string.Announcements, {
            requireActivity().onBackPressed()
        })

        vOrganizations.adapter = adapter
        vOrganizations.setupList()

        // Loading waits until the view is started and is requested again for each newly created
        // view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted { presenter.loadOrganizations() }
    }

    private fun onOrganizationClick(clickedView: View) {
        // Rows whose tag is not an OrganizationItem are ignored.
        val item = clickedView.tag as? OrganizationItem ?: return
        presenter.onOrganizationSelected(item)
    }

    override fun showOrganizations(organizations: List<OrganizationItem>) {
        adapter.setItems(organizations.toMutableList())
    }

    override fun openAnnouncements(organization: OrganizationItem, oneOrganization: Boolean) {
        val navController = findNavController()
        // Only navigate while the organization list is the current destination
        navController.currentDestination?.let { destination ->
            if (destination.id == R.id.organizationList) {
                navController.navigate(
                    OrganizationsFragmentDirections.actionOrganizationsToAnnouncements(
                        organization.id,
                        organization.name
                    ).setOneOrganization(oneOrganization)
                )
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super so requireView still succeeds, and the retained adapter stops
        // referencing the destroyed list.
        vOrganizations.adapter = null
        super.onDestroyView()
    }
}
