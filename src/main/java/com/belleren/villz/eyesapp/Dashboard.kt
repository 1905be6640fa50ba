/*
 * Shows the session screen for the default profile: its name, a session length, an age-based
 * message, and controls to pick the length, switch profile and start monitoring. The length is
 * held as two indices, currentHour and currentMinute, into hoursList and minutesList.
 * updateTimeLabels loads them per profile id from Prefs or from age defaults, the picker dialog
 * saves them back, and both recompute time in minutes. The monitor toggle calls
 * startOrStopSession, behind a password check whenever the "running" pref is true. That method
 * needs camera permission first, and once permission is granted onPermissionsGranted clicks the
 * toggle again.
 */
package com.belleren.villz.eyesapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvibex.HiddenCameraUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pixplicity.easyprefs.library.Prefs
import com.belleren.villz.eyesapp.adapters.ProfileSelectorAdapter
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.distanceTracker.DistanceMonitorService
import com.belleren.villz.eyesapp.notification.NotificationUtils
import com.belleren.villz.eyesapp.utilities.AppUtilites
import com.belleren.villz.eyesapp.utilities.quickCheck
import io.realm.Realm
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.EasyPermissions

class Dashboard : Fragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to EasyPermissions for the camera request and handed back to the
     * permission callbacks.
     */
    private val RC_CAMERA = 1
    /**
     * True when updateTimeLabels found both saved indices for the current profile, so the age
     * defaults were not applied.
     */
    var fromPrefs = false;
    /**
     * Session length in minutes, derived from the two selected indices and passed to
     * initiateTimeTracker; CalibrationListener reads it too. It stays 1 until updateTimeLabels or
     * the picker sets it.
     */
    var time = 1

    /**
     * Display strings for the pickers; the chosen index is what gets stored, and the string at
     * that index is parsed back to a number to compute time.
     */
    var hoursList = arrayOf("0", "1", "2", "3", "4", "5")
    var minutesList = arrayOf("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55")
    /**
     * Indices into hoursList and minutesList, not hour or minute counts; -1 means not yet loaded,
     * and updateTimeLabels sets them before they index the arrays.
     */
    var currentHour = -1
    var currentMinute = -1


    private fun showProfileDialog() {
        // copyFromRealm makes unmanaged copies, so the list stays usable after use closes the
        // Realm instance.
        var profiles = Realm.getDefaultInstance().use { it.copyFromRealm(ProfileQuery.fetchProfile()) }


        val dialog = BottomSheetDialog(context!!)
        val sheetView = LayoutInflater.from(context).inflate(R.layout.profile_select_fragment, null, false)
        dialog.setContentView(sheetView)

        val selectedProfile = ProfileQuery.defaultProfile()
        // Without a default profile no adapter is attached and the sheet opens with an empty list.
        if (selectedProfile != null) {
            sheetView.findViewById<RecyclerView>(R.id.recyclerView).apply {
                // Runs after a profile is picked: it re-reads the default profile so the name,
                // description and time labels follow the new choice, then closes the sheet.
                adapter = ProfileSelectorAdapter(profiles, selectedProfile.name) {
                    val newDefault = ProfileQuery.defaultProfile()
                    if (newDefault != null) {
                        val selectedChildName = view!!.findViewById<AppCompatTextView>(R.id.selected_child_name)
                        selectedChildName.setText(newDefault.name)
                        view!!.findViewById<TextView>(R.id.session_desc).setText(String.format(getString(R.string.with_s), newDefault.name))
                        // Reloads this profile's saved indices or its age defaults and recomputes
                        // time.
                        updateTimeLabels()
                    }
                    dialog.dismiss()
                }
                layoutManager = LinearLayoutManager(this@Dashboard.context, LinearLayoutManager.VERTICAL, false)
                sheetView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
            }
        }

        dialog.show()
    }


    /**
     * Inflates the layout only; all wiring happens in onViewCreated once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_incio, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no default profile nothing here can be shown, and the else branch navigates to the
        // profile screen instead.
        val selectedProfile = ProfileQuery.defaultProfile()

        if (selectedProfile != null) {

            view.findViewById<AppCompatTextView>(R.id.selected_child_name).text = selectedProfile.name
            view.findViewById<TextView>(R.id.session_desc).setText(String.format(getString(R.string.with_s), selectedProfile.name))
            updateTimeLabels()

            view.findViewById<LinearLayout>(R.id.change_time_btn).setOnClickListener {


                // Changing the length is refused while the "running" pref is true; a centered
                // toast is shown and the picker never opens.
                if (Prefs.getBoolean("running", false)) {
                    Toast.makeText(context!!, getString(R.string.sesion_en_curso_error), Toast.LENGTH_LONG).apply {
                        this.setGravity(Gravity.CENTER, 0, 0)
                        show()
                    }
                    return@setOnClickListener
                }

                val dialog = Dialog(context!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_time_picker)

                dialog.findViewById<NumberPicker>(R.id.hourPicker).apply {
                    maxValue = hoursList.size - 1
                    minValue = 0
                    displayedValues = hoursList
                }

                dialog.findViewById<NumberPicker>(R.id.minutePicker).apply {
                    maxValue = minutesList.size - 1
                    minValue = 0
                    displayedValues = minutesList
                }

                // The pickers open at the current indices, which updateTimeLabels set above.
                dialog.findViewById<NumberPicker>(R.id.hourPicker).value = currentHour
                dialog.findViewById<NumberPicker>(R.id.minutePicker).value = currentMinute

                // Saving copies the picker indices into currentHour and currentMinute before
                // checking them.
                dialog.findViewById<AppCompatCheckedTextView>(R.id.btn_save).setOnClickListener {

                    val hourIndex = dialog.findViewById<NumberPicker>(R.id.hourPicker).value
                    val minuteIndex = dialog.findViewById<NumberPicker>(R.id.minutePicker).value
                    currentHour = hourIndex
                    currentMinute = minuteIndex

                    // A zero length is not kept: 0h 00min becomes minute index 1, which is 5
                    // minutes.
                    if (currentHour == 0 && currentMinute == 0) {
                        currentMinute = 1
                    }

                    val profile = ProfileQuery.defaultProfile()

                    if (profile != null) {
                        // Stored per profile id, so each profile keeps its own length;
                        // updateTimeLabels reads the same keys.
                        Prefs.edit().putInt("currentHour" + profile.id, currentHour).apply()
                        Prefs.edit().putInt("currentMinute" + profile.id, currentMinute).apply()
                    }

                    var hrs = hoursList[currentHour]
                    var min = minutesList[currentMinute]
                    view.findViewById<AppCompatTextView>(R.id.time_label).text = String.format("%sh %smin", hrs, min)
                    // For hour index 2 and minute index 3 this is 2 * 60 + 15 = 135 minutes.
                    time = (Integer.parseInt(hrs) * 60) + Integer.parseInt(min)

                    dialog.dismiss()
                }
                dialog.show()
                val window = dialog.window
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }

            val monitor = view.findViewById<AppCompatCheckedTextView>(R.id.monitor)
            monitor.isEnabled = true
            view.findViewById<AppCompatCheckedTextView>(R.id.monitor).quickCheck(Prefs.getBoolean("running", false))

            view.findViewById<TextView>(R.id.change_btn).setOnClickListener {

                if (Prefs.getBoolean("running", false)) {
                    Toast.makeText(context!!, getString(R.string.sesion_en_curso_error), Toast.LENGTH_LONG).apply {
                        this.setGravity(Gravity.CENTER, 0, 0)
                        show()
                    }
                    return@setOnClickListener
                }
                showProfileDialog()
            }

            view.findViewById<AppCompatCheckedTextView>(R.id.monitor).setOnClickListener {
                // While a session runs, toggling requires the password stored in Prefs; a mismatch
                // shows a toast, and the dialog closes either way.
                if (Prefs.getBoolean("running", false)) {
                    val dialog = Dialog(context!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_password)
                    dialog.findViewById<AppCompatCheckedTextView>(R.id.btn_save).setOnClickListener {

                        var savedPassword = Prefs.getString("password", "")

                        if (savedPassword.equals(dialog.findViewById<EditText>(R.id.password).text.toString())) {
                            startOrStopSession()
                        } else {
                            Toast.makeText(context!!, getString(R.string.wrong_password), Toast.LENGTH_LONG).apply {
                                this.setGravity(Gravity.CENTER, 0, 0)
                                show()
                            }
                        }
                        dialog.dismiss()
                    }
                    dialog.show()
                    val window = dialog.window
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

                } else {
                    // With no session running the toggle acts at once, without a password prompt.
                    startOrStopSession()
                }
            }

            // The toggle state is computed again here, now as checked when the distance service is
            // running or the pref says so, replacing the earlier pref-only value; if neither
            // holds, notification 12 is stopped.
            val myServiceRunning = AppUtilites.isMyServiceRunning(context!!, DistanceMonitorService::class.java)

            view.findViewById<AppCompatCheckedTextView>(R.id.monitor).quickCheck(myServiceRunning || Prefs.getBoolean("running", false))
            if (!myServiceRunning and !Prefs.getBoolean("running", false)) {
                NotificationUtils().stopNotification(context, 12)
            }
        } else {

            Navigation.findNavController(activity!!, R.id.home_nav).navigate(R.id.action_profile)
        }

    }

    /**
     * Starts monitoring only once camera permission is granted and, on API 23 and up, drawing over
     * other apps is allowed. Otherwise it opens that setting or requests the camera permission and
     * returns without touching the running state. With no profiles it stores running as false;
     * otherwise running is true when either tracker call returned true.
     */
    fun startOrStopSession() {
        var profiles = Realm.getDefaultInstance().use { it.copyFromRealm(ProfileQuery.fetchProfile()) }

        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // canOverDrawOtherApps is checked before the SDK level; opening the setting does not
            // continue the start, so the toggle has to be pressed again afterwards.
            if (!HiddenCameraUtils.canOverDrawOtherApps(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                HiddenCameraUtils.openDrawOverPermissionSetting(context)
            } else {

                val running = if (profiles.size == 0) {
                    Toast.makeText(context, getString(R.string.crear_perfil_primero), Toast.LENGTH_SHORT).show()
                    false
                } else {
                    var dist = (activity as MainActivity).initiateDistanceTracker()
                    var timeTracker = (activity as MainActivity).initiateTimeTracker(time)
                    // time is whole minutes, so minutesLeft equals time and secondsLeft is 0; for
                    // 90 the reminder reads "90 minutes left".
                    val minutesLeft = TimeUnit.MINUTES.toMillis(time.toLong()) / 1000L / 60L
                    val secondsLeft = TimeUnit.MINUTES.toMillis(time.toLong()) / 1000L % 60L
                    NotificationUtils().timeNotificationReminder(context, R.drawable.gauge_full, if (minutesLeft == 0L) "$secondsLeft seconds left" else "$minutesLeft minutes left")
                    dist || timeTracker
                }
                // The toggle is driven from the stored pref rather than the local value, so the
                // view and Prefs agree.
                Prefs.putBoolean("running", running)
                view!!.findViewById<AppCompatCheckedTextView>(R.id.monitor).quickCheck(Prefs.getBoolean("running", false))
                if (!view!!.findViewById<AppCompatCheckedTextView>(R.id.monitor).isChecked) {
                    NotificationUtils().stopNotification(context, 12)
                }
            }
        } else {

            // On grant, onPermissionsGranted clicks the toggle to retry; on denial nothing further
            // happens.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    RC_CAMERA,
                    Manifest.permission.CAMERA)
        }
    }

    /**
     * Loads the default profile's saved indices, or on a miss picks defaults by age, sets the info
     * message for that age band, then recomputes time and the time label. Defaults: ages 0..5 give
     * indices 0 and 6, which is 0h 30min; 6..11 give 1h 00min; 12..15 give 1h 30min; any other age
     * gives 2h 00min.
     */
    fun updateTimeLabels() {
        var selectedProfile = ProfileQuery.defaultProfile()
        if (selectedProfile != null) {

            currentHour = Prefs.getInt("currentHour" + selectedProfile.id, -1)
            currentMinute = Prefs.getInt("currentMinute" + selectedProfile.id, -1)

            // Saved values count only if both keys exist; if either is missing, both indices fall
            // back to the age defaults.
            fromPrefs = currentMinute != -1 && currentHour != -1

            when (selectedProfile.age) {
                in 0..5 -> {

                    if (!fromPrefs) {
                        currentHour = 0
                        currentMinute = 6
                    }

                    view!!.findViewById<AppCompatTextView>(R.id.info_message).text = getString(R.string.texto_limite_0_5)
                }
                in 6..11 -> {
                    if (!fromPrefs) {
                        currentHour = 1
                        currentMinute = 0
                    }

                    view!!.findViewById<AppCompatTextView>(R.id.info_message).text = getString(R.string.texto_limite_7_11)
                }
                in 12..15 -> {
                    if (!fromPrefs) {
                        currentHour = 1
                        currentMinute = 6
                    }

                    view!!.findViewById<AppCompatTextView>(R.id.info_message).text = getString(R.string.texto_limite_12_15)
                }
                else -> {
                    if (!fromPrefs) {
                        currentHour = 2
                        currentMinute = 0
                    }

                    view!!.findViewById<AppCompatTextView>(R.id.info_message).text = getString(R.string.texto_limite_mas_16)

                }
            }
        }
        // Parses the display strings back to numbers: indices 1 and 6 give 60 + 30 = 90 minutes.
        time = (Integer.parseInt(hoursList[currentHour]) * 60) + Integer.parseInt(minutesList[currentMinute])
        var hrs = hoursList[currentHour]
        var min = minutesList[currentMinute]
        view!!.findViewById<AppCompatTextView>(R.id.time_label).setText(String.format("%sh %smin", hrs, min))
    }

    companion object {
        /**
         * Shows a single-choice list of minutesList with nothing preselected and writes the tapped
         * entry's text into field; currentMinute and time are left unchanged.
         */
        @JvmStatic
        fun selectMinute(dashboard: Dashboard, field: AppCompatCheckedTextView) {
            AlertDialog.Builder(dashboard.context!!)
                    .setSingleChoiceItems(dashboard.minutesList, -1) { dialogInterface, i ->
                        field.text = dashboard.minutesList[i]
                        dialogInterface.dismiss()
                    }.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions route the result to onPermissionsGranted or onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Clicks the toggle programmatically so the monitor handler runs again now that the camera
        // is allowed; if a session is running, that still shows the password dialog.
        view!!.findViewById<AppCompatCheckedTextView>(R.id.monitor).performClick()
    }
}
