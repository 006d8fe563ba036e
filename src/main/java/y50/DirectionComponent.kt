package y50

import android.content.Context
import android.content.Intent
import di.Component

/** Where an intercity direction's places are picked: the chooser under [title]; with [isNullLocation] "any place" may be picked. */
fun interface DirectionComponent : Component {
    fun chooseLocationIntent(context: Context, title: String, isNullLocation: Boolean): Intent
}
