/*
 * Builds the sound settings in code: one ringtone row for order sounds and one for message sounds,
 * both kept in the "driver" preferences file. A tap stores its row in picking and opens the system
 * picker for notification sounds; the shared result callback then writes the choice into that
 * stored row.
 */
package com.quararo.preferences.audio

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.PreferenceFragmentCompat
import com.priravik.driver.R
import com.quararo.preferences.widget.RingtonePreference
import settings.SoundSettings

/** The sound rows: one ringtone row per sound; a tap opens the system ringtone picker. */
class SoundSettingsFragment : PreferenceFragmentCompat() {
    private var picking: RingtonePreference? = null
    /**
     * Registered as a field so it exists before the fragment starts, as the result API requires.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an accepted pick changes the row; when the picked address is missing, the row
            // is set to null.
            picking?.setValue(result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)?.toString())
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before the screen and prefs are read, so the rows load from and save to this file.
        preferenceManager.sharedPreferencesName = "driver"
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        val prefs = preferenceManager.sharedPreferences!!
        for ((key, title) in listOf(SoundSettings.ORDER_SOUND to R.string.sound_order, SoundSettings.MESSAGE_SOUND to R.string.sound_message)) {
            screen.addPreference(RingtonePreference(requireContext()).apply {
                this.key = key
                setTitle(title)
                isPersistent = true
                setValueWithDefault(prefs.getString(key, null), getString(R.string.sound_default))
                setOnPreferenceClickListener {
                    picking = this
                    picker.launch(Intent(RingtoneManager.ACTION_RINGTONE_PICKER).putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION))
                    true
                }
            })
        }
        preferenceScreen = screen
    }
}
