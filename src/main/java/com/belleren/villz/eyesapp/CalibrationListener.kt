/*
 * Click handler that starts a monitoring session from the given dashboard. With no profiles it
 * shows a toast and records the session as not running. Otherwise it starts the distance and time
 * trackers through MainActivity, posts a time reminder, and records running when either tracker
 * returns true. The "running" pref is then passed to quickCheck on the monitor toggle, and if the
 * toggle ends up unchecked, notification 12 is stopped.
 */
package com.belleren.villz.eyesapp

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.pixplicity.easyprefs.library.Prefs
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.notification.NotificationUtils
import com.belleren.villz.eyesapp.utilities.quickCheck
import java.util.concurrent.TimeUnit

internal class CalibrationListener(private val dashboard: Dashboard, private val profiles: List<Profile>) : View.OnClickListener {

    override fun onClick(view: View) {
        val running = if (profiles.size == 0) {
            Toast.makeText(dashboard.context, "Please, Create a profile before starting calibration", Toast.LENGTH_SHORT).show()
            false
        } else {
            // Both trackers are started before their results are combined, so neither call is
            // skipped when the other returns true.
            val distanceTracking = (dashboard.activity as MainActivity).initiateDistanceTracker()
            val timeTracking = (dashboard.activity as MainActivity).initiateTimeTracker(dashboard.time)
            // dashboard.time is whole minutes, so minutesLeft equals time and secondsLeft is 0:
            // for 30, 1,800,000 ms becomes 1800 s, giving "30 mins left".
            val minutesLeft = TimeUnit.MINUTES.toMillis(dashboard.time.toLong()) / 1000L / 60L
            val secondsLeft = TimeUnit.MINUTES.toMillis(dashboard.time.toLong()) / 1000L % 60L
            NotificationUtils().timeNotificationReminder(dashboard.context, R.drawable.edittext_background, if (minutesLeft == 0L) "$secondsLeft secs left" else "$minutesLeft mins left")

            distanceTracking or timeTracking
        }
        Prefs.putBoolean("running", running)
        dashboard.view!!.findViewById<AppCompatCheckedTextView>(R.id.monitor).quickCheck(Prefs.getBoolean("running", false))
        if (!dashboard.view!!.findViewById<AppCompatCheckedTextView>(R.id.monitor).isChecked) {
            NotificationUtils().stopNotification(dashboard.context, 12)
        }
    }
}
