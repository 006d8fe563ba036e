package com.priravik.driver.feature.voicecommands

import android.content.Context
import timber.log.Timber

/** Stand-in for the voice player (no audio here): the message's URL is logged and kept. */
class AudioPlayerService {
    companion object {
        var lastPlayed: String? = null
            private set

        fun play(context: Context, url: String) {
            lastPlayed = url
            Timber.d("voice %s", url)
        }
    }
}
