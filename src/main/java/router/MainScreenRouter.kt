package router

import android.content.Context
import android.content.Intent
import com.priravik.driver.ui.activities.MainActivity

/** Opens the main screen, on its orders tab or on the map tab. */
class MainScreenRouter(private val context: Context) {
    fun openMainScreen() = open(0)

    fun openMapSelection() = open(1)

    private fun open(tab: Int) = context.startActivity(
        Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, tab).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    )
}
