/*
 * Describes one onboarding screen's type, text, button label and image URL, keyed by a code;
 * Parcelize lets it pass through Android bundles.
 */
package com.priravik.onboardings

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OnboardingPreview(
    val onboardingCode: OnboardingCode,
    val type: String,
    val title: String,
    val description: String,
    val nextButton: String,
    val imageUrl: String
): Parcelable {

    /**
     * Closed set of three codes, each a parcelable data object.
     */
    sealed interface OnboardingCode: Parcelable {
        @Parcelize
        data object AlongWayOrder : OnboardingCode
        @Parcelize
        data object AboutAuto : OnboardingCode
        @Parcelize
        data object SelfEmployment: OnboardingCode
    }

}
