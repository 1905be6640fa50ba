/*
 * Hosts the dashboard: a drawer and toolbar wired to the home_nav navigation graph, plus two
 * features called from elsewhere. initiateDistanceTracker starts or stops DistanceMonitorService
 * depending on the "running" preference, and asks for the camera permission first.
 * initiateTimeTracker runs a screen-time countdown in runs of at most 20 minutes. Each tick checks
 * whether the screen is interactive and stamps startTime, and record() saves and uploads the
 * on-screen interval as a TimeCalibration. The timer callbacks, record() and initiateTimeTracker
 * share minuteLeft, startTime, deviceStateActive and countDownTimer, and a new run resets the
 * interval state when it replaces an earlier timer.
 */
package com.belleren.villz.eyesapp

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationView
import com.pixplicity.easyprefs.library.Prefs
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import com.belleren.villz.eyesapp.data.parse.remote.ParseUpload
import com.belleren.villz.eyesapp.distanceTracker.DistanceMonitorService
import com.belleren.villz.eyesapp.notification.NotificationUtils
import com.belleren.villz.eyesapp.utilities.quickCheck
import com.belleren.villz.eyesapp.warning.WarningScreen
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(),EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to EasyPermissions for the camera request; results come back through
     * onRequestPermissionsResult.
     */
    private val RC_CAMERA = 1
    /**
     * Minutes still owed after the current run; 0 means the current run is the last one.
     */
    private var minuteLeft : Int=0
    var countDownTimer : CountDownTimer?=null
    /**
     * Start of the current on-screen interval in epoch millis; 0 means none has been stamped, and
     * record() then saves nothing.
     */
    var startTime=0L
    var endTime=0L
    /**
     * True while the ticks have seen the screen interactive since startTime was stamped.
     */
    var deviceStateActive=false

    /**
     * Nothing is started after a grant, so initiateDistanceTracker has to run again to start the
     * service.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {


    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show()
    }

    /**
     * Read on every timer tick to decide whether screen time is counting.
     */
    fun isInteractive(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20 onward
            powerManager.isInteractive
        } else {
            // Before API 20
            powerManager.isScreenOn
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_main)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView=findViewById<NavigationView>(R.id.nav_view)
        val textView=navigationView.getHeaderView(0).findViewById<AppCompatTextView>(R.id.user_name)
        // Shows an empty name if no username was stored.
        textView.text=Prefs.getString("username","")

        // Links drawer menu items to destinations of the home_nav graph by matching ids.
        NavigationUI.setupWithNavController( findViewById<NavigationView>(R.id.nav_view), Navigation.findNavController(this,R.id.home_nav));


        // Both the name and textView9 close the drawer before opening profile details.
        navigationView.getHeaderView(0).findViewById<AppCompatTextView>(R.id.user_name).setOnClickListener {
            drawer.closeDrawer(Gravity.LEFT)
            Navigation.findNavController(this,R.id.home_nav).navigate(R.id.action_profile_details)
        }

        navigationView.getHeaderView(0).findViewById<TextView>(R.id.textView9).setOnClickListener {

            drawer.closeDrawer(Gravity.LEFT)
            Navigation.findNavController(this,R.id.home_nav).navigate(R.id.action_profile_details)

        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // Consumed without any action.
            R.id.action_settings -> true

             R.id.stop ->{
                 // Stops the distance service directly, without touching the "running" preference
                 // or the monitor toggle.
                 stopService(Intent(this, DistanceMonitorService::class.java))


                 true

             }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * Returns true only when a new countdown was started. chained marks the next run of a session
     * that is already running.
     */
    fun initiateTimeTracker(minute: Int, chained: Boolean = false): Boolean{
        var started=false


        // Worked example: minute=50 leaves 30 here and this run lasts 20. The chained call with 30
        // leaves 10, and the call with 10 leaves 0 and runs 10, so its finish shows Time Up.
        // minuteLeft is set before the branch, even when the call only stops the timer.
        minuteLeft=if(minute<=20) 0 else minute-20


        // When "running" is set and the call is not a chained run, this call stops the timer and
        // records usage instead of starting a run, and returns false.
        if (!chained && Prefs.getBoolean("running",false)){
            countDownTimer?.cancel()
            record()
            val toggle=findViewById<AppCompatCheckedTextView>(R.id.monitor)
            toggle.quickCheck(false)



        }else{
            started=true
            // Replacing an earlier timer clears the interval state, so the new run stamps its own
            // start on its first interactive tick.
            countDownTimer?.let {
                it.cancel()
                startTime=0
                deviceStateActive=false
            }


            // Runs min(minute, 20) minutes with a tick every second; minute=20 gives one 20-minute
            // run with nothing left over.
            countDownTimer=object : CountDownTimer(TimeUnit.MINUTES.toMillis(if(minute<20) minute.toLong() else 20),
                TimeUnit.SECONDS.toMillis(1)){
                // start() ticks at once; that tick must not restart again.
                var restarted=false
                override fun onTick(p0: Long) {
                    if(isInteractive()){
                        if(!deviceStateActive){
                            startTime = Calendar.getInstance().timeInMillis
                            deviceStateActive=true
                        }
                    }else{
                        // The screen has just gone off, so the on-screen stretch from startTime to
                        // now is saved.
                        if (deviceStateActive){
                            record()
                        }
                        deviceStateActive=false
                        // Restarting sends the run back to its full length, so time with the
                        // screen off does not count toward finishing the run.
                        if (restarted) restarted=false else { restarted=true; cancel(); start() }
                    }

                }

                override fun onFinish() {

                    // Saves the interval that was still open when the run ended.
                    record()

                    if (minuteLeft==0){

                        NotificationUtils().timeNotificationReminder(this@MainActivity,R.drawable.gauge_empty,"Time Up")
                        WarningScreen.showBlocker(this@MainActivity,R.drawable.robot_jump,false)

                    }else {


                        // diffMin is in seconds. For example, minuteLeft=30 gives 1800, so
                        // mins=30, secs=0 and the text is "30 mins left".
                        val diffMin = TimeUnit.MINUTES.toMillis(minuteLeft.toLong()) / 1000
                        val mins = diffMin / 60
                        val secs = diffMin % 60
                        val min_string =
                            if (mins == 0L) "$secs secs left" else "$mins mins left"

                        NotificationUtils().timeNotificationReminder(
                            this@MainActivity,
                            R.drawable.gauge,
                            min_string
                        )

                        WarningScreen.showBlocker(this@MainActivity,R.drawable.robo_eye_rest,true)
                        // Chains the next run for the leftover minutes while the session runs on.
                        initiateTimeTracker(minuteLeft, true)



                    }

                    // This run's own timer: countDownTimer may already be the chained run.
                    cancel()


                }

            }
            countDownTimer?.start()


        }


        return started
    }



    /**
     * Saves the time between startTime and now for the default profile and uploads it. Nothing is
     * saved when there is no default profile or when startTime is 0.
     */
    fun record(){

        val profile=ProfileQuery.defaultProfile()

        profile?.let {

            endTime=Calendar.getInstance().timeInMillis
            // A fresh random UUID string and the profile id go in first; the time value is the
            // absolute gap in millis.
            val timeUsed =TimeCalibration(UUID.randomUUID().toString(),it.id,
                false,Math.abs(endTime-startTime), Date())



            if (startTime!=0L) {

                TimeCalibrationQuery.updateCalibration(timeUsed)
                ParseUpload().updateTimeCalibrated()



            }

        }


    }


    /**
     * Returns true only when the service was just started. If the permission is held and "running"
     * is set, the call stops the service and unchecks the monitor toggle instead; without the
     * permission it only asks for it.
     */
    fun initiateDistanceTracker():Boolean{

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                /* All permissions are granted */
                PackageManager.PERMISSION_GRANTED) {

            if(!Prefs.getBoolean("running",false)) {
                startService(Intent(this, DistanceMonitorService::class.java))
                return true
            }
            else {
                stopService(Intent(this, DistanceMonitorService::class.java))
                findViewById<AppCompatCheckedTextView>(R.id.monitor).quickCheck(false)
            }

        } else {

            // Ask for the camera permission
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera),
                RC_CAMERA,
                Manifest.permission.CAMERA)
        }
        return false
    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this@MainActivity)
    }

    override fun onSupportNavigateUp(): Boolean{
        val navController= Navigation.findNavController(this,R.id.home_nav)
        // Up moves back through the home_nav graph.
        return navController.navigateUp()
    }



    companion object{

        fun start(context: Context){
            context.startActivity(Intent(context, MainActivity::class.java))
        }

    }


}
