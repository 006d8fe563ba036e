package toolbar

import androidx.appcompat.widget.Toolbar
import com.priravik.driver.util.setup

/** A screen's toolbar: [title], and the back arrow that runs [onBackClick]. */
fun Toolbar.setUp(title: String, onBackClick: () -> Unit) = setup(title, onBackClick)
