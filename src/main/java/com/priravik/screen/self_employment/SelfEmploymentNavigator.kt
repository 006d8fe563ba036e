package com.priravik.screen.self_employment

import android.content.Context
import android.content.Intent
import com.priravik.onboardings.OnboardingActivity
import com.priravik.onboardings.OnboardingPreview

/** Where the self-employment screens lead outside their graph. */
class SelfEmploymentNavigator {
    /** The onboarding that shows [previews] one by one; it ends with RESULT_OK when the driver goes through all of them. */
    fun createOnboardingIntent(context: Context, previews: List<OnboardingPreview>): Intent =
        Intent(context, OnboardingActivity::class.java).putParcelableArrayListExtra(OnboardingActivity.EXTRA_PREVIEWS, ArrayList(previews))
}
