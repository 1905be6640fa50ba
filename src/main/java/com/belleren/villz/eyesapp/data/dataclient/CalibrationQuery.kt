/*
 * Stores and reads Calibration records in the default Realm. Each method opens its own instance,
 * runs one write transaction or query, and closes it before returning, so callers never hold a
 * Realm. Reads filter either by profile and a rolling time window chosen by CalibrationType, or by
 * the synced flag, and return detached copies that stay usable after the close.
 */
package com.belleren.villz.eyesapp.data.dataclient

import com.belleren.villz.eyesapp.data.Calibration
import io.realm.Realm
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CalibrationQuery{
    companion object{
        /**
         * Inserts, or replaces by primary key, inside one transaction; the list overload behaves
         * the same for many records at once.
         */
        fun updateCalibration(calibration: Calibration) {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.insertOrUpdate(calibration)
            realm.commitTransaction()
            realm.close()
        }

        fun updateCalibration(calibration: List<Calibration>) {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.insertOrUpdate(calibration)
            realm.commitTransaction()
            realm.close()
        }

        /**
         * Window starts are counted back from now, not from midnight, so TODAY at 10:00 keeps
         * records dated from 10:00 the day before.
         */
        fun getCalibrationById(profileId:String, calibrationType: CalibrationType): MutableList<Calibration>
        {
            val realm = Realm.getDefaultInstance()
            val query = realm
                    .where(Calibration::class.java)
                    .equalTo("profileId", profileId)
            when(calibrationType){
                CalibrationType.TODAY ->{
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
                CalibrationType.WEEK ->{
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.WEEK_OF_MONTH, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
                else ->{
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.MONTH, -1)
                    query.greaterThanOrEqualTo("date", Date(cal.timeInMillis))
                }
            }
            val result = query.findAll()
            // The results are copied before close because managed Realm objects become invalid
            // once their instance closes.
            val copies = if (result != null) realm.copyFromRealm(result) else arrayListOf()
            realm.close()
            return copies
        }


        fun getUnsyncedCalibrated(): MutableList<Calibration>
        {
            val realm = Realm.getDefaultInstance()
            val result = realm
                    .where(Calibration::class.java)
                    .equalTo("synced", false)
                    .findAll()
            val copies = if (result != null) realm.copyFromRealm(result) else arrayListOf()
            realm.close()
            return copies
        }
    }
}
