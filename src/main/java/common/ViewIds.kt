package common

import com.priravik.driver.R

/** Ids of the views the shared layouts have (the toolbar, the progress indicator). */
object ViewIds {
    val toolbar = R.id.toolbar
    val progress = R.id.progress
    val toolbar_title = R.id.toolbar_title
}
