package com.belleren.villz.eyesapp.data.parse.remote

class ParseUpload {
    fun updateCalibrated() {
    }

    fun updateTimeCalibrated() {
    }
}
