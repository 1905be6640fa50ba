/*
 * Drives the statistics screen of MainActivity against stored rows and checks the chart series and
 * the minutes label. data seeds profile a with distance and time rows from 0 to 40 days back and
 * leaves profile b empty. stats opens the screen through the navigation graph. periods clicks each
 * period filter, and sheetSwitchToEmpty picks profile b from the sheet.
 */
package com.belleren.villz.eyesapp

import android.widget.TextView
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belleren.villz.eyesapp.data.Calibration
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.TimeCalibration
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import com.github.mikephil.charting.charts.Chart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StatsTest {
    /**
     * A Date the given number of calendar days before now, at the current time of day; ago(0) is
     * now.
     */
    private fun ago(days: Int) = Date(Calendar.getInstance().apply { add(Calendar.DATE, -days) }.timeInMillis)
    /**
     * Y values of data set i, or null when the chart holds no data or has no set at that index.
     */
    private fun ys(c: Chart<*>, i: Int) = c.data?.getDataSetByIndex(i)?.values?.map { it.y }

    @Before
    fun data() {
        ProfileQuery.addProfile(Profile("a", "Ana", 7))
        ProfileQuery.addProfile(Profile("b", "Ben", 9))
        // One counter runs through both lists, so the ids come out as c0 to c4 and then t5 to t9.
        var n = 0
        CalibrationQuery.updateCalibration(listOf(40f to 0, 35f to 0, 20f to 3, 50f to 10, 10f to 40)
            .map { Calibration("c${n++}", "a", false, it.first, ago(it.second)) })
        TimeCalibrationQuery.updateCalibration(listOf(10L to 0, 5L to 0, 20L to 3, 1L to 10, 9L to 40)
            .map { TimeCalibration("t${n++}", "a", false, it.first * 60000, ago(it.second)) })
    }

    private fun stats(): android.view.View {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Navigation.findNavController(a, R.id.home_nav).navigate(R.id.stats)
        Host.idle()
        val host = a.supportFragmentManager.findFragmentById(R.id.home_nav) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    @Test
    fun periods() {
        val v = stats()
        val d = v.findViewById<Chart<*>>(R.id.distance)
        val t = v.findViewById<Chart<*>>(R.id.time)
        // Today keeps the 0-day rows, a week adds the 3-day rows and a month the 10-day rows; the
        // 40-day rows never show. Time is summed per day, so today gives 10 + 5 = 15. Distances 40
        // and 50 go to set 0, and 35 and 20 go to set 1.
        val expect = mapOf(
            R.id.today to listOf(listOf(40f), listOf(35f), listOf(15f)),
            R.id.last_week to listOf(listOf(40f), listOf(35f, 20f), listOf(15f, 20f)),
            R.id.last_month to listOf(listOf(40f, 50f), listOf(35f, 20f), listOf(15f, 20f, 1f)))
        for ((id, e) in expect) {
            v.findViewById<TextView>(id).performClick()
            assertEquals(e, listOf(ys(d, 0), ys(d, 1), ys(t, 0)))
            // The label is expected to read 15 min under every period, so it does not follow the
            // filter.
            assertEquals("15 min", v.findViewById<TextView>(R.id.time_spent).text.toString())
        }
        assertEquals(listOf(v.context.getColor(android.R.color.holo_green_dark)), d.data.getDataSetByIndex(0).colors)
    }

    @Test
    fun sheetSwitchToEmpty() {
        val v = stats()
        v.findViewById<TextView>(R.id.change_btn).performClick()
        Host.idle()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 is the second profile in the sheet and is expected to be Ben; !! fails the
        // test if that row has no view holder.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("b", ProfileQuery.defaultProfile()!!.id)
        assertEquals("Ben", v.findViewById<TextView>(R.id.selected_child_name).text.toString())
        // Profile b has no rows, so both charts are expected to hold null data rather than empty
        // sets.
        assertNull(v.findViewById<Chart<*>>(R.id.distance).data)
        assertNull(v.findViewById<Chart<*>>(R.id.time).data)
        assertEquals("0 min", v.findViewById<TextView>(R.id.time_spent).text.toString())
    }
}
