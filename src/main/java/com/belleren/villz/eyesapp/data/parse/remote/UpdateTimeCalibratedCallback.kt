/*
 * Callback for the background save of time-calibration rows; when no exception is reported,
 * TimeCalibrationQuery.updateCalibration receives the marked rows, and otherwise they are left
 * unwritten.
 */
package com.belleren.villz.eyesapp.data.parse.remote

import com.parse.ParseException
import com.parse.SaveCallback
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery

class UpdateTimeCalibratedCallback(private val unsyncedCalibrated: MutableList<TimeCalibration>) :
    SaveCallback {
    override fun done(e: ParseException?) {
        if (e == null) {
            //upload was successful
            TimeCalibrationQuery.updateCalibration(unsyncedCalibrated)
        }
    }
}
