/*
 * Wires the announcement list. The presenter subscribes once, at construction, to
 * AnnouncementListViewModel's loading, items and error streams and passes them to the view.
 * loadAnnouncementsCoroutine only asks the model to load. AnnouncementItemHolder draws one row,
 * and the args and directions classes carry ids through bundles whose keys the details screen's
 * args read.
 */
package com.priravik.driver.feature.announcements.announcement_list

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.priravik.R
import com.priravik.driver.domain.model.announcements.AnnouncementItem
import com.priravik.driver.widget.adapter.ItemBinder
import com.quararo.announcements.list.AnnouncementListViewModel

/** An organization's announcements, as their presenter sees them. */
interface AnnouncementListView : LifecycleOwner {
    fun showProgress()
    fun hideProgress()
    fun showError(throwable: Exception)
    fun showAnnouncements(announcements: List<AnnouncementItem>)
}

/** Shows what [AnnouncementListViewModel] loads each time the list is shown. */
class AnnouncementListPresenter internal constructor(private val view: AnnouncementListView, private val viewModel: AnnouncementListViewModel) {
    /**
     * The observers are added here, once per presenter, so repeated loads reuse them and do not
     * add more.
     */
    init {
        viewModel.loading.observe(view) { if (it) view.showProgress() else view.hideProgress() }
        viewModel.items.observe(view) { view.showAnnouncements(it) }
        viewModel.errors.observe(view) { view.showError(it) }
    }

    /**
     * This only tells the model the list is shown; results come back through the observers set in
     * init.
     */
    fun loadAnnouncementsCoroutine() = viewModel.onShowView()
}

/** A row of the list: the header (bold while new) and the date. */
class AnnouncementItemHolder(view: View) : ItemBinder<AnnouncementItem> {
    private val header: TextView = view.findViewById(R.id.announcement_header)
    private val date: TextView = view.findViewById(R.id.announcement_date)

    override fun bind(item: AnnouncementItem) {
        header.text = item.header
        // A null typeface keeps the current font family and changes only the style, bold for a new
        // item.
        header.setTypeface(null, if (item.isNew) Typeface.BOLD else Typeface.NORMAL)
        date.text = item.date
    }
}

/**
 * fromBundle throws without organizationId; title defaults to empty and oneOrganization to false.
 */
class AnnouncementListFragmentArgs(val organizationId: String, val title: String, val oneOrganization: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            AnnouncementListFragmentArgs(bundle.getString("organizationId")!!, bundle.getString("title").orEmpty(), bundle.getBoolean("oneOrganization"))
    }
}

object AnnouncementListFragmentDirections {
    fun actionAnnouncementListToAnnouncementDetails(organizationId: String, announcementId: String, title: String): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_announcement_list_to_announcement_details

        // These keys match AnnouncementDetailsFragmentArgs.fromBundle, so renaming a key on one
        // side breaks the details screen.
        override fun getArguments(): Bundle = bundleOf("organizationId" to organizationId, "announcementId" to announcementId, "title" to title)
    }
}
