package com.belleren.villz.eyesapp.data.parse.remote

import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceTimeUsage
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceUsage
import com.parse.ParseObject

/**
 * Uploads the rows not yet synced. The rows are detached copies marked synced here, so storage
 * holds them as synced only once the callback saves them after a successful upload. The row's id
 * goes to "localId": parse-server refuses a field named "id".
 */
class ParseUpload {
    fun updateCalibrated() {
        val unsynced = CalibrationQuery.getUnsyncedCalibrated()
        if (unsynced.isEmpty()) return
        val objects = unsynced.map {
            it.synced = true
            ParseObject.create(ParseProfileDeviceUsage::class.java).apply {
                put("localId", it.id)
                put("profileId", it.profileId)
                put("distance", it.distance)
                put("date", it.date)
            }
        }
        ParseObject.saveAllInBackground(objects, UpdateCalibratedCallback(unsynced))
    }

    fun updateTimeCalibrated() {
        val unsynced = TimeCalibrationQuery.getUnsyncedCalibrated()
        if (unsynced.isEmpty()) return
        val objects = unsynced.map {
            it.synced = true
            ParseObject.create(ParseProfileDeviceTimeUsage::class.java).apply {
                put("localId", it.id)
                put("profileId", it.profileId)
                put("time", it.time)
                put("date", it.date)
            }
        }
        ParseObject.saveAllInBackground(objects, UpdateTimeCalibratedCallback(unsynced))
    }
}
