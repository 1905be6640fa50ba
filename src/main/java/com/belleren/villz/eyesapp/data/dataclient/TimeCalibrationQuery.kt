/*
 * Applies the same storage pattern to TimeCalibration records: each call opens the default Realm,
 * runs one transaction or query, and closes it. Reads filter either by profile and a rolling
 * window from CalibrationType, or by unsynced state, and return detached copies.
 */
package com.belleren.villz.eyesapp.data.dataclient

import com.belleren.villz.eyesapp.data.TimeCalibration
import io.realm.Realm
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class TimeCalibrationQuery{
    companion object{
        fun updateCalibration(calibration: TimeCalibration) {
            val realm = Realm.getDefaultInstance()
            // Adds one second to the caller's own object before saving, so a time of 5000 becomes
            // 6000; the list overload stores times unchanged.
            calibration.time += TimeUnit.SECONDS.toMillis(1L)
            realm.beginTransaction()
            realm.insertOrUpdate(calibration)
            realm.commitTransaction()
            realm.close()
        }

        fun updateCalibration(calibration: List<TimeCalibration>) {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.insertOrUpdate(calibration)
            realm.commitTransaction()
            realm.close()
        }

        /**
         * TODAY reaches back 24 hours from now rather than to midnight; the other branches also
         * count back from the current moment.
         */
        fun getCalibrationById(profileId: String, calibrationType: CalibrationType): MutableList<TimeCalibration> {
            val realm = Realm.getDefaultInstance()
            val query = realm
                .where(TimeCalibration::class.java)
                .equalTo("profileId", profileId)
            when (calibrationType) {
                CalibrationType.TODAY -> {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
                CalibrationType.WEEK -> {
                    val cal = Calendar.getInstance()
                    // Subtracting one WEEK_OF_MONTH moves the date back seven days.
                    cal.add(Calendar.WEEK_OF_MONTH, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
                else -> {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.MONTH, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
            }
            val result = query.findAll()
            // Copies are taken before close, since managed objects are invalid once their instance
            // closes.
            val copies = if (result != null) realm.copyFromRealm(result) else arrayListOf()
            realm.close()
            return copies
        }


        fun getUnsyncedCalibrated(): MutableList<TimeCalibration>
        {
            val realm = Realm.getDefaultInstance()
            val result = realm
                .where(TimeCalibration::class.java)
                .equalTo("synced", false)
                .findAll()
            // Only records with synced set to false are returned; if there are none, the result is
            // an empty list.
            val copies = if (result != null) realm.copyFromRealm(result) else arrayListOf()
            realm.close()
            return copies
        }
    }
}
