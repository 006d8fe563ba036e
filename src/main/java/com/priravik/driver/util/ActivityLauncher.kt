/*
 * Builds intents for a screen class, with extras packed into a Bundle from name-value pairs, and
 * starts them either plainly or for a result. start, startActivity and launch share one path, as
 * do startForResult and launchForResult, and every path builds its intent through createIntent.
 */
package com.priravik.driver.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/** Starts screens by class, with their extras given as name-value pairs. */
object ActivityLauncher {
    /**
     * bundleOf throws for a value type a Bundle cannot hold; a pair "id" to 5 becomes an int extra
     * named "id".
     */
    @JvmStatic
    fun createIntent(context: Context, screen: Class<*>, vararg extras: Pair<String, Any?>): Intent =
        Intent(context, screen).putExtras(bundleOf(*extras))

    @JvmStatic
    fun start(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) {
        val intent = createIntent(context, screen, *extras)
        // A context outside an activity needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun startActivity(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) = start(context, screen, *extras)

    @JvmStatic
    fun launch(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) = start(context, screen, *extras)

    /**
     * Takes an Activity, since the result comes back to that activity under requestCode.
     */
    @JvmStatic
    fun startForResult(activity: Activity, screen: Class<out Activity>, requestCode: Int, vararg extras: Pair<String, Any?>) =
        activity.startActivityForResult(createIntent(activity, screen, *extras), requestCode)

    @JvmStatic
    fun launchForResult(activity: Activity, screen: Class<out Activity>, requestCode: Int, vararg extras: Pair<String, Any?>) =
        startForResult(activity, screen, requestCode, *extras)
}

/** Starts the screen [screen] from this context. */
fun Context.launchActivity(screen: Class<out Activity>) = ActivityLauncher.start(this, screen)
