package q2

/** The app's analytics ([com.priravik.driver.core.analytics.Analytics]) under this package's name. */
class Analytics {
    fun trackEvent(name: String) = com.priravik.driver.core.analytics.Analytics.getInstance().logEvent(name)
}
