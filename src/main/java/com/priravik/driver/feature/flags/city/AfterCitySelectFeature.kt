package com.priravik.driver.feature.flags.city

import com.priravik.driver.common.Feature

/** A setup step after the city choice; this build has none, so the city screen returns to its caller. */
class AfterCitySelectFeature : Feature {
    override fun isEnabled(): Boolean = false
}
