/*
 * Exercises the Realm-backed query objects without any screen. It covers adding and deleting
 * profiles by id, selecting calibrations by their synced flag, and the list of subscription SKUs.
 */
package com.belleren.villz.eyesapp

import com.belleren.villz.eyesapp.billing.BillingConstants
import com.belleren.villz.eyesapp.data.Calibration
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueriesTest {
    @Test
    fun profiles() {
        ProfileQuery.addProfile(Profile("a", "Ana", 7))
        ProfileQuery.addProfile(Profile("b", "Ben", 9))
        // Deleting an id that is not stored changes nothing, so the count stays 2.
        ProfileQuery.deleteProfile(Profile("x"))
        assertEquals(2, ProfileQuery.profileCount())
        ProfileQuery.deleteProfile(Profile("a"))
        assertEquals(listOf("Ben"), ProfileQuery.fetchProfile().map { it.name })
    }

    @Test
    fun unsynced() {
        // The third constructor argument marks a record synced. Only ids "1" and "3" lack it, so
        // they are the ones returned.
        CalibrationQuery.updateCalibration(listOf(Calibration("1", "a"), Calibration("2", "a", true)))
        TimeCalibrationQuery.updateCalibration(listOf(TimeCalibration("3", "a"), TimeCalibration("4", "a", true)))
        assertEquals(listOf("1"), CalibrationQuery.getUnsyncedCalibrated().map { it.id })
        assertEquals(listOf("3"), TimeCalibrationQuery.getUnsyncedCalibrated().map { it.id })
        // Setting synced on the unsynced records and writing them back leaves none unsynced in
        // either table.
        CalibrationQuery.updateCalibration(CalibrationQuery.getUnsyncedCalibrated().onEach { it.synced = true })
        TimeCalibrationQuery.updateCalibration(TimeCalibrationQuery.getUnsyncedCalibrated().onEach { it.synced = true })
        assertEquals(0, CalibrationQuery.getUnsyncedCalibrated().size + TimeCalibrationQuery.getUnsyncedCalibrated().size)
    }

    /**
     * Exactly one SKU is offered.
     */
    @Test
    fun skus() = assertEquals(listOf("eyesapp_3_months"), BillingConstants.getSkuList())
}
