package com.priravik.driver

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.appComponent
import com.priravik.driver.activities.LoginActivity
import com.priravik.driver.app.DriverApplication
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
 * intent: URI, or call:CLASS.METHOD(ARGS), a static starter of the app's called from a plain screen with the comma-separated
 * texts, a parameter of another class taking its public fields from them in turn; the launcher by default), start.location (lat,lon: the device's last fix), start.driver (a driver of stubs/server/seed.json signed in first, password
 * start.password), start.server=down (the server is stopped before the app starts), start.permissions=granted (the
 * manifest's permissions allowed), start.tap (view ids, comma-separated, tapped in turn once the screen shown settles).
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
        System.getProperty("start.location")?.split(",")?.let { (lat, lon) ->
            // the device's last fix, as the app keeps it
            DriverApplication.saveLocation(app, Location("gps").apply { latitude = lat.toDouble(); longitude = lon.toDouble() }, System.currentTimeMillis())
        }
        if (System.getProperty("start.permissions") == "granted") {
            // as a driver who allowed them all
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        }
        // the host creates the manifest's providers at the process start: androidx.startup's runs the start-up work
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.priravik.driver.androidx-startup")

        val target = System.getProperty("start")?.takeIf { it.isNotBlank() } ?: LoginActivity::class.java.name
        if (target != LoginActivity::class.java.name && System.getProperty("start.driver") != null) {
            // as after the main screen: the first update (the current order, the delays) has come
            com.priravik.driver.feature.commandinvoker.command.Updates.of(app).start("start")
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        }
        var intent = if (target.startsWith("call:")) {
            val (cls, name, args) = Regex("call:(.+)\\.(\\w+)\\((.*)\\)").matchEntire(target)!!.destructured
            val texts = args.split(",").filter { it.isNotEmpty() }.iterator()
            val method = Class.forName(cls).methods.first { it.name == name }
            method.invoke(null, *method.parameterTypes.map { type ->
                when {
                    Context::class.java.isAssignableFrom(type) -> Robolectric.buildActivity(Activity::class.java).setup().get()
                    type == String::class.java -> texts.next()
                    else -> type.getDeclaredConstructor().newInstance().also { value -> type.fields.forEach { it.set(value, texts.next()) } }
                }
            }.toTypedArray())
            shadowOf(app).nextStartedActivity ?: error("$target opened no screen")
        } else if (target.startsWith("intent:")) {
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
        val taps = System.getProperty("start.tap").orEmpty().split(",").filter { it.isNotBlank() }.toMutableList()
        var activity: Activity
        while (true) {
            println("== starts ${intent.component?.className}")
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            var next = settle()
            while (next == null && taps.isNotEmpty()) {
                val id = taps.removeAt(0)
                println("== taps $id")
                activity.findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName))?.performClick() ?: error("No view $id is shown")
                next = settle()
            }
            if (next == null) break
            intent = next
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

    /** Runs the app until it starts a screen, or for about two seconds without one. */
    private fun settle(): Intent? {
        repeat(100) {
            // the app's clock runs with the real one, so delayed work (a request after a delay) happens
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
