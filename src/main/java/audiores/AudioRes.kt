package audiores

import com.priravik.driver.R

/** Resources of the sound settings screen. */
object AudioIds {
    @JvmField
    val container = R.id.sound_settings_container

    @JvmField
    val restore_defaults = R.id.restore_defaults
}

object AudioLayouts {
    @JvmField
    val activity_sound_preferences = R.layout.activity_sound_preferences
}

object AudioMenus {
    @JvmField
    val sound_preferences = R.menu.sound_preferences
}
