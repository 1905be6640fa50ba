/*
 * Writes one local distance or time row for a fresh profile id and runs the matching ParseUpload
 * call. It then waits until that local row reads synced and checks the object stored on the Parse
 * server. The server row is found by profileId and must be the only one.
 */
package com.belleren.villz.eyesapp

import com.belleren.villz.eyesapp.data.Calibration
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery
import com.belleren.villz.eyesapp.data.dataclient.CalibrationType.TODAY
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceTimeUsage
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceUsage
import com.belleren.villz.eyesapp.data.parse.remote.ParseUpload
import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rows stored and uploaded as DistanceMonitorService.updateUI and MainActivity.record do. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /**
     * nanoTime gives each test instance its own profile id, so single() on the server query does
     * not see rows left by earlier runs.
     */
    private val profile = "p${System.nanoTime()}"

    private fun <T : ParseObject> onServer(type: Class<T>): List<T> =
        ParseQuery.getQuery(type).whereEqualTo("profileId", profile).find()

    @Test fun distanceRowsUploadAndSync() {
        val date = Date()
        CalibrationQuery.updateCalibration(Calibration("$profile-a", profile, false, 42.5f, date))
        ParseUpload().updateCalibrated()
        Host.await { CalibrationQuery.getCalibrationById(profile, TODAY).single().synced }
        val row = onServer(ParseProfileDeviceUsage::class.java).single()
        assertEquals("$profile-a", row.getString("localId"))
        // 42.5f converts to exactly 42.5 as a double, so no float rounding uses up the tolerance.
        assertEquals(42.5, row.getDouble("distance"), 0.001)
        assertEquals(date, row.getDate("date"))
    }

    @Test fun timeRowsUploadAndSync() {
        TimeCalibrationQuery.updateCalibration(TimeCalibration("$profile-t", profile, false, 60000L, Date()))
        ParseUpload().updateTimeCalibrated()
        Host.await { TimeCalibrationQuery.getCalibrationById(profile, TODAY).single().synced }
        // The row is read again after sync so its id and time can be compared with the server
        // copy; 60000 ms is one minute.
        val local = TimeCalibrationQuery.getCalibrationById(profile, TODAY).single()
        val row = onServer(ParseProfileDeviceTimeUsage::class.java).single()
        assertEquals(local.id, row.getString("localId"))
        assertEquals(local.time, row.getLong("time"))
    }
}
