package Kg

enum class SoundStream { Music, Notification, Ring, Alarm }

/** The audio stream the app plays its sounds on (the setting "sound_stream"). */
class SoundStreamSource(private val stream: () -> SoundStream = { SoundStream.Ring }) {
    operator fun invoke(): SoundStream = stream()
}

/** The app's own sound volume, 0..1. */
class SoundVolumeSource(private val volume: () -> Float = { 1f }) {
    operator fun invoke(): Float = volume()
}
