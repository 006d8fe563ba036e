package settings

import android.content.Context
import app.appComponent

/** The sound settings (setting key to ringtone URI; none set: the app's own sound). */
object SoundSettings {
    const val ORDER_SOUND = "sound_order"
    const val MESSAGE_SOUND = "sound_message"
    val keys = listOf(ORDER_SOUND, MESSAGE_SOUND)

    /** Drops every chosen sound, so each plays its default again. */
    @JvmStatic
    fun restoreDefaults(context: Context) {
        val editor = appComponent(context).prefs.edit()
        keys.forEach(editor::remove)
        editor.commit()
    }
}
