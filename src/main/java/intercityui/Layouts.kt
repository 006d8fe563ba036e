package intercityui

import com.priravik.driver.R

/** The shared intercity entry's layouts. */
object Layouts {
    val entrySharedIntercity = R.layout.entry_shared_intercity
}
