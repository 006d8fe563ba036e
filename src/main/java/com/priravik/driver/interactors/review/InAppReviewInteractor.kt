package com.priravik.driver.interactors.review

import android.content.SharedPreferences

/**
 * Whether to ask the driver for a store review after a good rating of a client: once every
 * [EVERY] good ratings, at most once in [PAUSE_MS].
 */
class InAppReviewInteractor(private val prefs: SharedPreferences, private val now: () -> Long = System::currentTimeMillis) {
    suspend fun isNeedReview(): Boolean {
        val count = prefs.getInt(KEY_COUNT, 0) + 1
        val last = prefs.getLong(KEY_LAST, 0)
        val need = count >= EVERY && now() - last >= PAUSE_MS
        prefs.edit().putInt(KEY_COUNT, if (need) 0 else count).apply {
            if (need) putLong(KEY_LAST, now())
        }.apply()
        return need
    }

    private companion object {
        const val KEY_COUNT = "review_good_ratings"
        const val KEY_LAST = "review_asked_at"
        const val EVERY = 3
        const val PAUSE_MS = 30L * 24 * 3600 * 1000
    }
}
