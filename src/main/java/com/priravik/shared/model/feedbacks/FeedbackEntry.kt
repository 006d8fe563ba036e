/*
 * A closed set of two parcelable singleton values, so a when over FeedbackEntry needs no else
 * branch.
 */
package com.priravik.shared.model.feedbacks

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface FeedbackEntry : Parcelable {
    @Parcelize data object Default : FeedbackEntry
    @Parcelize data object FromOrder : FeedbackEntry
}
