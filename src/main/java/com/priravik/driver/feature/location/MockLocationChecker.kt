/*
 * Looks for signs of a faked position: the other installed packages that request the mock-location
 * permission, and whether the last fix kept in AppState came from a mock provider.
 */
package com.priravik.driver.feature.location

import android.content.pm.PackageManager
import com.priravik.driver.app.AppState
import com.priravik.driver.di.ClassRegistry
import com.priravik.driver.domain.model.AppWithMockLocationInfo

/** Fake GPS: other installed apps that may mock the location, and whether the last fix was mocked. */
object MockLocationChecker {
    private const val MOCK_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION"

    @JvmStatic
    fun getMockApps(): List<AppWithMockLocationInfo> {
        val context = ClassRegistry.context
        val pm = context.packageManager
        // GET_PERMISSIONS fills requestedPermissions; a null array fails the == true test, and a
        // package without a label is shown by its package name.
        return pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            .filter { it.packageName != context.packageName && it.requestedPermissions?.contains(MOCK_PERMISSION) == true }
            .map { AppWithMockLocationInfo(it.packageName, it.applicationInfo?.loadLabel(pm)?.toString() ?: it.packageName) }
    }

    @JvmStatic
    fun isMockLocation(): Boolean = AppState.lastLocation?.isFromMockProvider == true
}
