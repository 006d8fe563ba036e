package sound

import timber.log.Timber

enum class SoundType { OrderOffered, OrderAccepted, OrderAssigned }

/** Stand-in for the app's sound player (no audio here): it logs and keeps what it played. */
class SoundsController {
    val played = mutableListOf<SoundType>()

    fun play(sound: SoundType) {
        played += sound
        Timber.d("sound %s", sound)
    }
}
