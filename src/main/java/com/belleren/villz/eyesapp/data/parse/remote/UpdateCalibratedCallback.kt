/*
 * Completion handler for the batch save of calibration rows: only a save without exception hands
 * the already-marked rows to CalibrationQuery.updateCalibration, and a failure writes nothing.
 */
package com.belleren.villz.eyesapp.data.parse.remote

import com.parse.ParseException
import com.parse.SaveCallback
import com.belleren.villz.eyesapp.data.Calibration
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery

class UpdateCalibratedCallback(private val unsyncedCalibrated: MutableList<Calibration>) :
    SaveCallback {
    override fun done(e: ParseException?) {
        if (e == null) {
            //upload was successful
            CalibrationQuery.updateCalibration(unsyncedCalibrated)
        }
    }
}
