package strings

import com.priravik.driver.R

/** String ids the sound settings screen names through this object. */
object AppStrings {
    @JvmField val restore_defaults_title = R.string.restore_defaults_title
    @JvmField val restore_defaults_message = R.string.restore_defaults_message
    @JvmField val restore = R.string.restore
    @JvmField val Restored = R.string.Restored
    @JvmField val cancel = R.string.cancel
    @JvmField val sound_preferences_title = R.string.sound_preferences_title
}
