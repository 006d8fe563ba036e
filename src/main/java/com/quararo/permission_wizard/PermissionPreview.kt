/*
 * Lists the permission wizard's steps in the order they are shown, each pairing a Permission with
 * its icon, title and text. The location step's permission depends on the app's location mode and
 * the API level, as chosen by Permission.backgroundLocation. The overlay and battery steps offer
 * "don't show again", and the auto-start step is shown once. On API 33 and newer, a notifications
 * step is added last.
 */
package com.quararo.permission_wizard

import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.priravik.driver.R

/** A wizard step: the permission, its icon, title and text; an ignorable one offers "don't show again", a shown-once one appears once. */
class PermissionPreview(
    val permission: Permission,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val isIgnorable: Boolean = false,
    val isShownOnce: Boolean = false,
)

/** The wizard's steps, in order. */
class PermissionPreviewsFactory {
    fun create(context: Context): List<PermissionPreview> {
        // A short alias for the Permission companion's factory functions used below.
        val p = Permission
        val previews = mutableListOf(
            PermissionPreview(p.phoneCalls(), R.drawable.ic_phone, R.string.permission_calls_title, R.string.permission_calls_text),
            PermissionPreview(p.backgroundLocation(), R.drawable.ic_info, R.string.permission_location_title, R.string.permission_location_text),
            PermissionPreview(p.overlay(), R.drawable.ic_info, R.string.permission_overlay_title, R.string.permission_overlay_text, isIgnorable = true),
            PermissionPreview(p.phoneState(), R.drawable.ic_phone, R.string.permission_phone_state_title, R.string.permission_phone_state_text),
            PermissionPreview(p.batteryOptimization(), R.drawable.ic_info, R.string.permission_battery_title, R.string.permission_battery_text, isIgnorable = true),
            PermissionPreview(p.autoStart(), R.drawable.ic_info, R.string.permission_autostart_title, R.string.permission_autostart_text, isShownOnce = true),
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems get no
        // such step.
        if (Build.VERSION.SDK_INT >= 33) {
            previews += PermissionPreview(p.notifications(), R.drawable.ic_info, R.string.permission_notifications_title, R.string.permission_notifications_text)
        }
        // The steps keep the order they were added in, and the wizard shows them in that order.
        return previews
    }
}
