/*
 * Lists the audio routes from a string array and reports the tapped one to the hosting activity
 * when that activity implements CallControlListener; otherwise the tap only closes the dialog.
 */
package com.priravik.driver.feature.voip

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.R

/** Picks the call's audio route when a Bluetooth headset is there; the pick goes to the screen. */
class AudioRouteDialog : DialogFragment() {
    enum class AudioRoute { EARPIECE, SPEAKER, BLUETOOTH }

    interface CallControlListener {
        fun onAudioRouteChanged(route: AudioRoute)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setItems(R.array.voip_audio_routes) { _, which ->
            (activity as? CallControlListener)?.onAudioRouteChanged(AudioRoute.values()[which])
        }.create()

    companion object {
        fun show(fragmentManager: FragmentManager) = AudioRouteDialog().show(fragmentManager, "audio_route")
    }
}
