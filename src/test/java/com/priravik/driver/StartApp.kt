package com.priravik.driver

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.appComponent
import com.priravik.driver.activities.LoginActivity
import java.io.File
import login.loginComponent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.DispatchServer

/**
 * The README's start command: runs the app from its manifest under Robolectric with the stub
 * server up, follows the screens it opens, and prints what the last one shows (and saves
 * app/target/start.png). System properties: start (an activity or service class, a deep link or an
 * intent: URI; the launcher by default), start.driver (a driver of stubs/server/seed.json signed in first, password
 * start.password), start.server=down (the server is stopped before the app starts).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        System.getProperty("start.driver")?.takeIf { it.isNotBlank() }?.let {
            loginComponent(app).loginRepository.signIn(it, System.getProperty("start.password", "secret"))
        }
        if (System.getProperty("start.server") == "down") server.stop()
        // the host creates the manifest's providers at the process start: androidx.startup's runs the start-up work
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.priravik.driver.androidx-startup")

        val target = System.getProperty("start")?.takeIf { it.isNotBlank() } ?: LoginActivity::class.java.name
        if (target != LoginActivity::class.java.name && System.getProperty("start.driver") != null) {
            // as after the main screen: the first update (the current order, the delays) has come
            com.priravik.driver.feature.commandinvoker.command.Updates.of(app).start("start")
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        }
        var intent = if (target.startsWith("intent:")) {
            Intent.parseUri(target, Intent.URI_INTENT_SCHEME)
        } else if (target.contains(":")) {
            Intent(Intent.ACTION_VIEW, Uri.parse(target)).also {
                val info = app.packageManager.resolveActivity(it, 0) ?: error("No registered activity opens $target")
                it.setClassName(app, info.activityInfo.name)
            }
        } else {
            Intent().setClassName(app, target)
        }
        val serviceClass = Class.forName(intent.component!!.className)
        if (Service::class.java.isAssignableFrom(serviceClass)) {
            // a service: started by its intent, it answers binds; the screens it opens follow
            println("== starts service ${serviceClass.name}")
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(serviceClass as Class<Service>, intent).create()
            shadowOf(app).setComponentNameAndServiceForBindService(intent.component, service.get().onBind(intent))
            service.startCommand(0, 1)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity ?: error("The service opened no screen")
        }
        var activity: Activity
        var quiet = 0
        while (true) {
            println("== starts ${intent.component?.className}")
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            var next: Intent? = null
            while (next == null && quiet < 100) {
                // the app's clock runs with the real one, so delayed work (a request after a delay) happens
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                next = shadowOf(app).nextStartedActivity
                quiet++
                Thread.sleep(20)
            }
            if (next == null) break
            intent = next
            quiet = 0
        }
        println("== shows ${activity.javaClass.name}: ${activity.title}")
        printTexts(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved app/target/start.png")
        server.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
