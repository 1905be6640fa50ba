/*
 * Robolectric tests of a monitoring session. They cover the dashboard's time limit per profile age
 * and starting and stopping the monitor service behind camera and overlay permissions and the
 * stored password. They also cover the warnings raised as time passes, the distance service's
 * measurements and camera errors, the WarningScreen overlay's timing and order, and the scheduled
 * work that restarts monitoring. The top-level helpers share state through Prefs, Realm and
 * Robolectric's shadows. main seeds the password and profiles before MainActivity starts. started
 * drains the queue of started services. secs and mins advance the main looper's clock, which is
 * how the tests move through a session.
 */
package com.belleren.villz.eyesapp

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belleren.villz.eyesapp.R.drawable.*
import com.belleren.villz.eyesapp.data.Calibration
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.distanceTracker.DistanceMonitorService
import com.belleren.villz.eyesapp.distanceTracker.scheduler.StartMonitorService
import com.belleren.villz.eyesapp.warning.WarningScreen
import com.garvibex.messages.MeasurementStepMessage
import com.pixplicity.easyprefs.library.Prefs
import io.realm.Realm
import io.realm.RealmObject
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.*

private val app get() = RuntimeEnvironment.getApplication()
/**
 * idleFor moves the paused main looper's clock forward and runs every task that falls due, so
 * timers fire without real waiting.
 */
private fun secs(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))
private fun mins(n: Long) = secs(n * 60)
private fun str(id: Int) = app.getString(id)
private fun toast() = ShadowToast.getTextOfLatestToast()
private fun <T : RealmObject> rows(c: Class<T>) = Realm.getDefaultInstance().where(c).findAll()
/**
 * Title of notification 12, the session countdown; null once it is cancelled.
 */
private fun note() = shadowOf(app.getSystemService(NotificationManager::class.java))
    .getNotification(12)?.extras?.getCharSequence("android.title")?.toString()
/**
 * Passing false leaves overlays denied, so a test can reach the path that asks for them.
 */
private fun grant(overlay: Boolean = true) {
    shadowOf(app).grantPermissions(CAMERA); ShadowSettings.setCanDrawOverlays(overlay)
}
/**
 * "pw" is the password that stop and unlock must match. Profiles get ids p0, p1… and names Kid0,
 * Kid1…, with ages in argument order.
 */
private fun main(vararg ages: Int): Activity {
    Prefs.putString("password", "pw")
    ages.forEachIndexed { i, a -> ProfileQuery.addProfile(Profile("p$i", "Kid$i", a)) }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Host.idle() }
}
private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
private fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
private val Activity.on get() = (findViewById<View>(R.id.monitor) as Checkable).isChecked
private fun dialog() = ShadowDialog.getLatestDialog()
/**
 * generateSequence ends at the first null, so the queue is emptied and a later call sees only
 * newer starts.
 */
private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()
/**
 * Gives an (image, dismiss) pair per warning intent; dismiss reads as true when the extra is
 * absent.
 */
private fun warnings(l: List<Intent> = started()) = l.filter { it.component!!.className == WarningScreen::class.java.name }
    .map { it.getIntExtra("image", 0) to it.getBooleanExtra("dismiss", true) }
/**
 * Sets the overlay permission, then returns the action of the next started activity. This shows
 * whether the app opened overlay settings, and granting lets later steps go on.
 */
private fun overlayAsked(a: Boolean) = ShadowSettings.setCanDrawOverlays(a).let { shadowOf(app).nextStartedActivity?.action }

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * Sets the session limit through the time dialog's pickers.
     */
    private fun Activity.time(h: Int, m: Int) {
        tap(R.id.change_time_btn)
        dialog().findViewById<NumberPicker>(R.id.hourPicker).value = h
        dialog().findViewById<NumberPicker>(R.id.minutePicker).value = m
        dialog().findViewById<View>(R.id.btn_save).performClick()
    }

    /**
     * Tapping the switch of a running session opens the password dialog.
     */
    private fun Activity.stop(pw: String) {
        tap(R.id.monitor)
        dialog().findViewById<EditText>(R.id.password).setText(pw)
        dialog().findViewById<View>(R.id.btn_save).performClick()
    }

    @Test
    fun dashboard() {
        val a = main(5, 6, 15, 16)
        fun pick(i: Int, label: String, info: Int) {
            a.tap(R.id.change_btn)
            val rv = dialog().findViewById<RecyclerView>(R.id.recyclerView)
            // Measuring and laying out the dialog's list binds holders for all four rows; without
            // it findViewHolderForAdapterPosition gives null.
            rv.measure(0, 0); rv.layout(0, 0, 500, 2000)
            rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            assertEquals(listOf("Kid$i", "with Kid$i", label, str(info)),
                listOf(R.id.selected_child_name, R.id.session_desc, R.id.time_label, R.id.info_message).map { a.txt(it) })
        }
        // Age 5 starts at 30 minutes. Setting 0:00 shows 0h 05min.
        assertEquals("0h 30min", a.txt(R.id.time_label))
        a.time(0, 0)
        assertEquals("0h 05min", a.txt(R.id.time_label))
        // The ages map to limits: 6 to 1h, 15 to 1h 30, 16 to 2h. Returning to the age-5 profile
        // brings back its 5-minute setting.
        pick(1, "1h 00min", R.string.texto_limite_7_11)
        pick(2, "1h 30min", R.string.texto_limite_12_15)
        pick(3, "2h 00min", R.string.texto_limite_mas_16)
        pick(0, "0h 05min", R.string.texto_limite_0_5)
        grant(); a.tap(R.id.monitor)
        // The countdown notification starts at the 5-minute limit set above.
        assertEquals("5 minutes left", note())
    }

    @Test
    fun startStop() {
        val a = main(5)
        // Without the camera permission the first tap only requests CAMERA.
        a.tap(R.id.monitor)
        assertEquals(listOf(CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // With the camera granted but overlays denied, the tap opens overlay settings.
        grant(false); a.tap(R.id.monitor)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayAsked(true))
        a.tap(R.id.monitor)
        // single() requires exactly one service start.
        assertEquals(DistanceMonitorService::class.java.name, started().single().component!!.className)
        assertEquals("30 minutes left", note())
        assertTrue(a.on && Prefs.getBoolean("running", false))
        // While a session runs, both buttons only toast an error: two toasts and no dialog.
        a.tap(R.id.change_time_btn); a.tap(R.id.change_btn)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(str(R.string.sesion_en_curso_error), toast())
        assertNull(dialog())
        // A wrong password keeps the session running.
        a.stop("x")
        assertEquals(str(R.string.wrong_password), toast())
        assertTrue(a.on && Prefs.getBoolean("running", false))
        // The right password stops the service, clears "running" and removes the countdown
        // notification.
        a.stop("pw")
        assertEquals(DistanceMonitorService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(a.on || Prefs.getBoolean("running", true))
        assertNull(note())
    }

    @Test
    fun noProfile() {
        // With no profile, MainActivity stays on the profile screen instead of the dashboard.
        val a = main()
        assertEquals(R.id.profileActivity, Navigation.findNavController(a, R.id.home_nav).currentDestination!!.id)
    }

    @Test
    fun tracker() {
        val a = main(5)
        // From the notifications, this setting gives a 50-minute session: 30 minutes left at
        // minute 20, 10 left at 40, time up at 50.
        a.time(0, 10)
        grant(); a.tap(R.id.monitor); started()
        mins(20)
        // A dismissable eye-rest warning comes every 20 minutes.
        assertEquals(listOf(robo_eye_rest to true), warnings())
        assertEquals("30 mins left", note())
        mins(20)
        assertEquals(listOf(robo_eye_rest to true), warnings())
        assertEquals("10 mins left", note())
        mins(9)
        // Nothing is raised between minute 40 and minute 49.
        assertEquals(listOf<Any>(), warnings())
        mins(1)
        // At minute 50 a warning that cannot be dismissed appears and the notification reads "Time
        // Up".
        assertEquals(listOf(robot_jump to false), warnings())
        assertEquals("Time Up", note())
        // Three TimeCalibration rows exist by the end.
        assertEquals(3, rows(TimeCalibration::class.java).size)
        // Time up does not stop the service.
        assertNull(shadowOf(app).nextStoppedService)
    }

    @Test
    fun screenOff() {
        val a = main(5)
        grant(); a.tap(R.id.monitor); started()
        mins(5)
        // The screen turns off after 5 minutes. Across the next 40, past the 30-minute default,
        // only one row and no warnings appear.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        mins(40)
        assertEquals(1, rows(TimeCalibration::class.java).size)
        assertEquals(listOf<Any>(), warnings())
    }
}

@RunWith(RobolectricTestRunner::class)
class DistanceMonitorTest {
    @Test
    fun monitor() {
        val a = main(5)
        grant(); a.tap(R.id.monitor)
        // Starting from the intent the app sent gives the service the same extras as a real start.
        val s = Robolectric.buildService(DistanceMonitorService::class.java, started().single()).create().startCommand(0, 1).get()
        assertEquals(1234, shadowOf(s).lastForegroundNotificationId)
        assertEquals(str(R.string.running_eyesapp), shadowOf(s).lastForegroundNotification.extras.getCharSequence("android.title").toString())
        // The 34.9 measurement brings the eye-massage warning and 35 brings the thumbs-up. Both
        // are stored as Calibration rows for p0.
        s.deliver(1, MeasurementStepMessage(34.9f)); s.deliver(1, MeasurementStepMessage(35f)); Host.idle()
        s.deliver(0, null)
        assertEquals(listOf(robot_eye_massage to true, robot_thumbs_up to true), warnings())
        assertEquals(listOf("p0" to 34.9f, "p0" to 35f), rows(Calibration::class.java).map { it.profileId to it.distance }.sortedBy { it.second })
        // The activity's stop menu item stops the service.
        shadowOf(a).clickMenuItem(R.id.stop)
        assertEquals(DistanceMonitorService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun errors() {
        // Without the camera permission a start only toasts and sets no foreground notification.
        val c = Robolectric.buildService(DistanceMonitorService::class.java).create().startCommand(0, 1)
        assertEquals(str(R.string.camera_permission), toast())
        assertNull(shadowOf(c.get()).lastForegroundNotification)
        grant(false); c.startCommand(0, 2)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayAsked(true))
        // Built without the app's intent, the service stores no calibration and starts no warning
        // for a measurement.
        c.startCommand(0, 3)
        val s = c.get()
        s.deliver(1, MeasurementStepMessage(20f)); Host.idle()
        assertTrue(rows(Calibration::class.java).isEmpty() && started().isEmpty())
        // Each listed error code toasts its own message.
        mapOf(1122 to R.string.error_camera_1, 9854 to R.string.error_camera_2, 5472 to R.string.error_camera_3,
            8722 to R.string.error_camera_4).forEach { (code, id) -> s.onCameraError(code); assertEquals(str(id), toast()) }
        // This code opens overlay settings instead of toasting.
        s.onCameraError(3136)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayAsked(true))
    }
}

@RunWith(RobolectricTestRunner::class)
class WarningTest {
    /**
     * One controller is kept so that later show calls reach the same service instance.
     */
    private var sc: ServiceController<WarningScreen>? = null
    private fun show(img: Int, dismiss: Boolean = true) {
        WarningScreen.showBlocker(app, img, dismiss)
        val i = shadowOf(app).nextStartedService
        // The first show creates the service; later ones deliver their intent to it with a new
        // start id.
        sc = sc?.withIntent(i)?.startCommand(0, 2) ?: Robolectric.buildService(WarningScreen::class.java, i).create().startCommand(0, 1)
    }
    /**
     * The last view added to the window manager is the overlay; null once it is removed.
     */
    private fun view() = (shadowOf(app.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views.lastOrNull()
    private fun title() = view()?.let { v -> listOf(R.id.warning_title, R.id.warning_desc).map { v.findViewById<TextView>(it).text.toString() } }
    private fun unlock(pw: String) = view()?.run {
        findViewById<EditText>(R.id.input_password).setText(pw); findViewById<View>(R.id.login).performClick()
    }

    @After
    fun clear() {
        // Lets timed overlays expire and unlocks a locked one, so no overlay is left on the
        // window.
        secs(21); unlock("pw")
    }

    @Test
    fun timers() {
        Prefs.putString("password", "pw"); ShadowSettings.setCanDrawOverlays(true)
        show(robo_eye_rest)
        assertEquals(listOf(str(R.string.robo_rest_warning_title), str(R.string.robo_rest_warning_desc)), title())
        // The eye-rest overlay is still there at 19 seconds and gone at 20.
        secs(19); assertNotNull(view())
        secs(1); assertNull(view())
        show(robot_eye_massage)
        assertEquals(listOf(str(R.string.robo_massage_warning_title), str(R.string.robo_massage_warning_desc)), title())
        // A thumbs-up shown 4 seconds into the massage replaces it, then lasts 5 seconds from its
        // own start.
        secs(4); show(robot_thumbs_up)
        assertEquals(listOf(str(R.string.robo_thumbs_warning_title), str(R.string.robo_thumb_warning_desc)), title())
        secs(4); assertNotNull(view())
        secs(1); assertNull(view())
        // A start with a null intent brings no overlay back.
        sc!!.get().onStartCommand(null, 0, 3)
        assertNull(view())
    }

    @Test
    fun priority() {
        Prefs.putString("password", "pw")
        show(robot_thumbs_up)
        // Without overlay permission the first show opens settings and adds no view.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayAsked(true))
        assertNull(view())
        show(robo_eye_rest); show(robot_eye_massage); show(robot_thumbs_up)
        // Eye rest keeps the screen over the massage and thumbs-up shown after it.
        assertEquals(str(R.string.robo_rest_warning_title), title()!![0])
        // The jump overlay cannot be dismissed and stays through the later shows. After 60 seconds
        // its login field is visible.
        show(robot_jump, false); show(robot_thumbs_up); show(robo_eye_rest)
        secs(60)
        assertEquals(View.VISIBLE, view()!!.findViewById<View>(R.id.login).visibility)
        // A wrong password toasts and keeps the overlay; the stored one removes it.
        unlock("x")
        assertEquals("invalid password", toast())
        assertNotNull(view())
        unlock("pw")
        assertNull(view())
        show(robot_thumbs_up)
        assertEquals(str(R.string.robo_thumbs_warning_title), title()!![0])
    }
}

@RunWith(RobolectricTestRunner::class)
class MonitorWorkTest {
    /**
     * Runs the loopers of live IntentService threads, whose queued work would otherwise not run
     * here.
     */
    private fun bg() = ShadowLooper.getAllLoopers().filter { it.thread.isAlive && it.thread.name.startsWith("IntentService") }.forEach { shadowOf(it).idle() }

    @Test
    fun work() {
        // Application start has already enqueued the unique "MonitorWork".
        val w = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MonitorWork").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, w.state)
        Prefs.putBoolean("running", true)
        // With "running" true, the worker starts StartMonitorService, which then starts
        // DistanceMonitorService.
        WorkManagerImpl.getInstance(app).startWork(w.id.toString())
        Host.await { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(StartMonitorService::class.java, started().single()).create().startCommand(0, 1)
        bg()
        assertEquals(DistanceMonitorService::class.java.name, started().single().component!!.className)
    }

    @Test
    fun notRunning() {
        // With "running" false, StartMonitorService starts nothing.
        Prefs.putBoolean("running", false)
        Robolectric.buildService(StartMonitorService::class.java).create().startCommand(0, 1)
        bg()
        assertEquals(listOf<Intent>(), started())
    }
}
