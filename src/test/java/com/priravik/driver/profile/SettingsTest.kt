/*
 * Covers two settings screens. On the font scale screen, the test moves the bar to position 3,
 * checks the label and a larger preview, and saves 1.3 to AppConfig and to the preferences. On the
 * sound screen, a stored ringtone URI the device does not have shows ringtone_unknown. Restoring
 * the defaults asks for confirmation: cancelling keeps the stored sound, and confirming removes
 * it, empties ServiceManager's sounds and finishes the screen with a toast.
 */
package com.priravik.driver.profile

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import app.appComponent
import com.priravik.driver.R
import com.priravik.driver.app.AppConfig
import com.priravik.driver.feature.appsetting.FontScaleActivity
import com.priravik.driver.service.ServiceManager
import com.quararo.preferences.audio.SoundPreferencesActivity
import com.quararo.preferences.widget.RingtonePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.SoundSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ProfileTestBase() {
    @Test
    fun textSizePreviewsAndSaves() {
        val screen = Robolectric.buildActivity(FontScaleActivity::class.java).setup().get()
        val label = screen.findViewById<TextView>(R.id.tvFontScaleDescription)
        assertEquals("Normal", label.text.toString())
        val preview = screen.findViewById<TextView>(R.id.tvPreviewTitle)
        val before = preview.textSize
        val bar = screen.findViewById<SeekBar>(R.id.sbFontScale)
        // Position 3 gives the label "Largest" and, once saved, the scale 1.3.
        bar.progress = 3
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 3, true) // as the driver drags it
        assertEquals("Largest", label.text.toString())
        assertTrue(preview.textSize > before)
        screen.findViewById<Button>(R.id.bSaveFontScale).performClick()
        assertTrue(screen.isFinishing)
        // Saving stores the same scale in AppConfig and under font_scale.
        assertEquals(1.3f, AppConfig.textScale)
        assertEquals(1.3f, appComponent(app).prefs.getFloat("font_scale", 0f))
    }

    @Test
    fun soundsRestoreDefaultsAfterConfirmation() {
        // The preference is committed before the screen is built so that the fragment reads it
        // when it shows its summaries.
        appComponent(app).prefs.edit().putString(SoundSettings.ORDER_SOUND, "content://media/ring/5").commit()
        val screen = Robolectric.buildActivity(SoundPreferencesActivity::class.java).setup().get()
        // The preference rows live in a PreferenceFragmentCompat inside sound_settings_container.
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.sound_settings_container) as PreferenceFragmentCompat
        val row = fragment.findPreference<RingtonePreference>(SoundSettings.ORDER_SOUND)!!
        assertEquals(app.getString(R.string.ringtone_unknown), row.summary) // no such ringtone on this device
        // A sound with no stored value shows sound_default.
        assertEquals(app.getString(R.string.sound_default), fragment.findPreference<RingtonePreference>(SoundSettings.MESSAGE_SOUND)!!.summary)

        // The restore_defaults item is run through the toolbar menu without a real tap, and this
        // shows the confirmation dialog.
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.restore_defaults, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { !dialog.isShowing }
        assertFalse(screen.isFinishing) // cancelled: nothing changes
        assertTrue(appComponent(app).prefs.contains(SoundSettings.ORDER_SOUND))

        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.restore_defaults, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming finishes the screen.
        waitFor { screen.isFinishing }
        assertFalse(appComponent(app).prefs.contains(SoundSettings.ORDER_SOUND))
        // After the restore, ServiceManager holds no sounds at all.
        assertEquals(emptyMap<String, String>(), ServiceManager.getInstance(app).sounds)
        assertEquals(app.getString(R.string.Restored), ShadowToast.getTextOfLatestToast())
    }
}
