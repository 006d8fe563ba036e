package com.quararo.photo_review

import android.content.Context
import android.content.Intent
import com.priravik.driver.feature.photoreview.PhotoReviewListActivity

/** Opens the photo inspection of a code. */
class PhotoReviewFeature {
    /** The screen of the inspection [source] (its code) under the title [category]; [fromProfile] tells it was opened from the profile. */
    fun createIntent(context: Context, category: String?, source: String?, fromProfile: Boolean): Intent =
        Intent(context, PhotoReviewListActivity::class.java)
            .putExtra("photo_review_code", source)
            .putExtra("extra_review_title", category)
            .putExtra("from_profile", fromProfile)
}
