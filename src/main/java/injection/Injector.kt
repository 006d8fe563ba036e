/*
 * Fills screens' fields by reflection. A type-to-factory map is filled once at init, and inject
 * walks the target's class chain, setting each null field whose declared type is a registered
 * class. A factory runs for each field it fills. AppEventPublisher is new each time, while the
 * trackers come from one lazy value.
 */
package injection

import analytics.AnalyticsTracker
import analytics.analyticsComponent
import android.content.Context
import events.AppEventPublisher

/**
 * Fills a screen's injectable fields: each field, declared on the screen's class or a base class,
 * whose type has a provider here and which is still unset gets the provider's instance.
 */
object Injector {
    private val providers = HashMap<Class<*>, (Context) -> Any>()

    /**
     * Registering a type again replaces its earlier provider.
     */
    fun <T : Any> provide(type: Class<T>, provider: (Context) -> T) {
        providers[type] = provider
    }

    init {
        provide(AnalyticsTracker::class.java) { analyticsComponent(it).lazyAnalyticsTracker.value }
        provide(AppEventPublisher::class.java) { AppEventPublisher(it) }
        provide(analytics.ProfileAnalytics::class.java) { analytics.ProfileAnalytics(analyticsComponent(it).lazyAnalyticsTracker.value) }
        provide(features.ProfileFeature::class.java) { features.ProfileFeature() }
        provide(com.quararo.photo_review.PhotoReviewFeature::class.java) { com.quararo.photo_review.PhotoReviewFeature() }
        // Only a field typed WebFeature matches, and it receives a WebViewFeature.
        provide(com.quararo.web.WebFeature::class.java) { com.quararo.web.WebViewFeature() }
        provide(bubbles.BubblesManager::class.java) { bubbles.BubblesManager(it) }
        provide(permissions.IgnoreShowPolicy::class.java) { permissions.IgnoreShowPolicy(it) }
        provide(permissions.PermissionAnalytics::class.java) { permissions.PermissionAnalytics(analyticsComponent(it).lazyAnalyticsTracker.value) }
        provide(com.quararo.permission_wizard.PermissionPreviewsFactory::class.java) { com.quararo.permission_wizard.PermissionPreviewsFactory() }
        provide(location.LocationAccess::class.java) { location.LocationAccess(it) }
        // Type arguments are erased, so every Provider field gets this one, whatever its type
        // argument.
        provide(javax.inject.Provider::class.java) { javax.inject.Provider { app.ApplicationHolder() } }
    }

    @JvmStatic
    fun inject(target: Context) {
        var type: Class<*>? = target.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                // Lookup is by exact class, so a field typed as a supertype or subtype of a
                // registered class is left alone.
                val provider = providers[field.type] ?: continue
                field.isAccessible = true
                // Fields already set, by the screen or an earlier inject call, are not replaced.
                if (field.get(target) == null) field.set(target, provider(target))
            }
            type = type.superclass
        }
    }
}
