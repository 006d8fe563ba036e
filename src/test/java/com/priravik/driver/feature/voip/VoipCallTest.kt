/*
 * Runs incoming calls through VoIpCallService and its call screen under Robolectric. ring() starts
 * the service with an incoming-call intent, hands its binder to Robolectric for bindService and
 * returns the screen intent the service fired. open() builds VoIpCallActivity from that intent,
 * and call() reads the live call back through the service's CallBinder. The service field holds
 * the controller of the latest ring and is destroyed after each test, so a test that rings twice
 * destroys the first service itself.
 */
package com.priravik.driver.feature.voip

import android.Manifest.permission.RECORD_AUDIO
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priravik.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import ru.priravik.voiplib.BaseCallService
import ru.priravik.voiplib.call.CallStates

/** An incoming call as the call service takes it, and the call screen it opens. */
@RunWith(RobolectricTestRunner::class)
class VoipCallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val audio get() = app.getSystemService(AudioManager::class.java)
    private lateinit var service: ServiceController<VoIpCallService>

    /** The caller's INVITE wakes the call service, as the push for an incoming call does; returns the screen it opens. */
    private fun ring(caller: String): Intent {
        val intent = Intent(app, VoIpCallService::class.java).setAction(BaseCallService.ACTION_INCOMING_CALL).putExtra(BaseCallService.EXTRA_CALLER, caller)
        service = Robolectric.buildService(VoIpCallService::class.java, intent).create()
        // Robolectric does not bind to real services by itself; registering this binder lets the
        // call screen's bindService reach the same service instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VoIpCallService::class.java), service.get().onBind(intent))
        service.startCommand(0, 1)
        // The service opens the call screen itself; Robolectric records the intent rather than
        // launching it.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Idling after setup runs work the screen posted while binding and showing the call.
     */
    private fun open(screen: Intent) = Robolectric.buildActivity(VoIpCallActivity::class.java, screen).setup().also { idle() }

    /**
     * !! throws when the service holds no call, which fails the test here rather than later.
     */
    private fun call() = (service.get().onBind(null) as BaseCallService.CallBinder).call!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first TextView whose whole text matches; returns null when none
     * does.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).withText(text) } }

    @After
    fun stopService() {
        if (::service.isInitialized) service.destroy()
    }

    @Test
    fun incomingCallRingsWithItsNotificationWhoseAnswerReachesTheService() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val screen = ring("Dispatcher")
        assertEquals(VoIpCallActivity::class.java.name, screen.component!!.className)
        // The screen intent carries the call state, so the activity opens already ringing.
        assertEquals(CallStates.RINGING, screen.getIntExtra("EXTRA_STATE", 0))

        // the driver leaves the call screen: the service rings on, with its notification
        open(screen).pause().stop()
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Dispatcher", notification.extras.getString("android.title"))
        assertEquals("1", notification.channelId)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).notificationChannels.any { it.id == "1" })
        // Reject comes first and Answer second; the Answer action is taken by index below.
        assertEquals(listOf("Reject", "Answer"), notification.actions.map { it.title.toString() })

        notification.actions[1].actionIntent.send()
        idle()
        // The Answer action starts the service with ACCEPT_CALL; Robolectric records that start
        // without running it, so the test delivers the intent itself as start id 2.
        val action = shadowOf(app).allStartedServices.last()
        assertEquals("ACCEPT_CALL", action.action)
        service.withIntent(action).startCommand(0, 2)
        idle()
        assertEquals(CallStates.ESTABLISHED, call().state)
        assertFalse(vibrator.isVibrating)
        // Answering from the notification brings the call screen back.
        assertEquals(VoIpCallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun callScreenAnswersAfterTheMicrophoneThenMutesRoutesDialsAndHangsUp() {
        val screen = open(ring("Dispatcher")).get()
        assertTrue(shadowOf(screen).showWhenLocked)
        assertEquals("Dispatcher", screen.findViewById<TextView>(R.id.caller_name).text.toString())

        screen.findViewById<Button>(R.id.button_answer).performClick()
        // Answering without the microphone permission first asks for it.
        assertEquals(RECORD_AUDIO, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // The grant is both recorded in Robolectric and delivered to the screen, as the system
        // would do after its dialog.
        screen.onRequestPermissionsResult(217, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_GRANTED))
        idle()
        val call = call()
        assertEquals(CallStates.ESTABLISHED, call.state)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.button_hangup).visibility)

        screen.findViewById<View>(R.id.button_mute).performClick()
        assertTrue(audio.isMicrophoneMute)
        // with a Bluetooth headset the speaker button offers the routes
        shadowOf(audio).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()))
        // With a headset, the speaker button opens a list of routes; item 1 of it is the speaker,
        // as the route check below confirms.
        screen.findViewById<View>(R.id.button_speaker).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals("speaker", call.route)
        assertTrue(call.muted)

        screen.findViewById<View>(R.id.button_dialpad).performClick()
        idle()
        val pad = screen.findViewById<View>(R.id.dialpad_container)
        pad.withText("1")!!.performClick()
        pad.withText("#")!!.performClick()
        // Digits are sent in tap order and read back as one string.
        assertEquals("1#", call.dtmf)

        screen.findViewById<View>(R.id.button_hangup).performClick()
        idle()
        assertEquals(CallStates.ENDED, call.state)
        assertTrue(screen.isFinishing)
        // Hanging up ends the call, closes the screen and stops the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun rejectOrARefusedMicrophoneEndsTheCallAndNoCallOpensNoScreen() {
        // Without an incoming-call intent, the screen has no call to show and closes at once.
        assertTrue(Robolectric.buildActivity(VoIpCallActivity::class.java).setup().get().isFinishing)

        open(ring("First")).get().findViewById<Button>(R.id.button_reject).performClick()
        idle()
        assertEquals(CallStates.ENDED, call().state)
        // Destroyed here because the next ring() replaces the service field, and tearDown reaches
        // only the newest service.
        service.destroy()

        val screen = open(ring("Second")).get()
        screen.findViewById<Button>(R.id.button_answer).performClick()
        screen.onRequestPermissionsResult(217, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Refusing the microphone brings a dialog explaining why it is needed; its negative button
        // ends the call and closes the screen.
        assertEquals(screen.getString(R.string.VoipMicPermissionText), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(CallStates.ENDED, call().state)
        assertTrue(screen.isFinishing)
    }
}
