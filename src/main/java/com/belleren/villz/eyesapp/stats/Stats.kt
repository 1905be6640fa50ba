/*
 * Shows per-profile statistics: a scatter chart of distance readings and a line chart of minutes
 * per day, for a period picked from checkable options inside a flex layout. onViewCreated wires
 * the profile change button and the options, then selects the today option, which runs calibrate
 * for the default profile. calibrate reads the period back from the checked options through
 * calibrationType, queries the distance and time records, and fills or clears both charts and the
 * minutes label. Choosing a profile in the bottom sheet runs the same refresh. Every view lookup
 * goes through requireView, so these methods only work while the fragment's view exists.
 */
package com.belleren.villz.eyesapp.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvibex.HiddenCameraUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.adapters.ProfileSelectorAdapter
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery
import com.belleren.villz.eyesapp.data.dataclient.CalibrationType
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.data.dataclient.TimeCalibrationQuery
import io.realm.Realm
import java.util.Calendar
import java.util.concurrent.TimeUnit

class Stats : Fragment() {

    /**
     * Marks the tapped option as the only checked one, then redraws for the default profile. The
     * check has to happen before calibrate runs, because calibrationType reads the period from the
     * checked state.
     */
    fun selectMinute(view: AppCompatCheckedTextView) {
        // Uncheck every filter option and check the selected one
        for (i in 0..requireView().findViewById<FlexboxLayout>(R.id.flex).childCount) {
            (requireView().findViewById<FlexboxLayout>(R.id.flex).getChildAt(i)
                    as? AppCompatCheckedTextView)?.isChecked = false
            view.isChecked = true
        }
        // The default profile is read again on every call. When there is none, the name label and
        // charts keep whatever they showed before.
        val defaultProfile = ProfileQuery.defaultProfile()
        if(defaultProfile!=null) {
            requireView().findViewById<AppCompatTextView>(R.id.selected_child_name)
                    .setText(defaultProfile.name)
            calibrate(defaultProfile.id, calibrationType)
        }
    }

    private fun showProfileDialog(){

        // copyFromRealm inside use gives unmanaged copies, so the list stays readable after the
        // Realm instance is closed.
        val profiles = Realm.getDefaultInstance().use { it.copyFromRealm(ProfileQuery.fetchProfile()) }
        val dialog = BottomSheetDialog(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.profile_select_fragment, null, false)

        dialog.setContentView(view)
        // Without a default profile no adapter is set, so the sheet still opens but lists nothing.
        ProfileQuery.defaultProfile()?.let {
            view.findViewById<RecyclerView>(R.id.recyclerView)
                    .adapter = ProfileSelectorAdapter(
                    profiles, it.name, {
                // The callback reads the default profile again instead of using a passed value. It
                // then refreshes the label and charts for the currently checked period and closes
                // the sheet.
                val defaultProfile = ProfileQuery.defaultProfile()
                if(defaultProfile!=null) {
                    requireView().findViewById<AppCompatTextView>(R.id.selected_child_name)
                            .setText(defaultProfile.name)
                    calibrate(defaultProfile.id, calibrationType)
                }
                dialog.dismiss()
            })

            view.findViewById<RecyclerView>(R.id.recyclerView)
                    .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.recyclerView)
                    .setHasFixedSize(false)

        }

        dialog.show()

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_estadistas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.change_btn).setOnClickListener {
            showProfileDialog()
        }
        // Selecting today here fills the charts on first display, before any option has a click
        // listener.
        selectMinute(requireView().findViewById<AppCompatCheckedTextView>(R.id.today))

        for (i in 0..requireView().findViewById<FlexboxLayout>(R.id.flex).childCount) {
            (requireView().findViewById<FlexboxLayout>(R.id.flex).getChildAt(i)
                    as? AppCompatCheckedTextView)?.apply {
                // Each option goes through the same selectMinute path as the initial today
                // selection.
                setOnClickListener {
                    selectMinute(this)
                }
            }
        }
    }

    /**
     * Last week wins over last month if both are checked. Any other state, including none checked,
     * yields TODAY.
     */
    val calibrationType: CalibrationType
        get() {
            return if (requireView().findViewById<AppCompatCheckedTextView>(R.id.last_week).isChecked) {
                CalibrationType.WEEK
            } else if (requireView().findViewById<AppCompatCheckedTextView>(R.id.last_month).isChecked) {
                CalibrationType.MONTH
            } else {
                CalibrationType.TODAY
            }
        }

    /**
     * Redraws both charts for one profile and period. An empty query result clears the matching
     * chart, so data from an earlier profile or period is not left on screen.
     */
    fun calibrate(profileId: String, calibrationType: CalibrationType) {
        val currentDateTime = Calendar.getInstance()
        val calibrationById = CalibrationQuery.getCalibrationById(profileId, calibrationType)
        if (calibrationById.size > 0) {
            val distancia = ArrayList<Entry>()
            val deviacion = ArrayList<Entry>()

            for (entry in calibrationById) {
                val date = Calendar.getInstance()
                date.timeInMillis = entry.date.time
                // Readings above the threshold go to the first set and all others, including equal
                // ones, go to the second. The x value is only the day of month, so readings on the
                // 3rd of two different months both plot at x = 3.
                if (entry.distance > HiddenCameraUtils.KID_DISTACNE_THRESHOLD)
                    distancia.add(Entry(date.get(Calendar.DAY_OF_MONTH).toFloat(), entry.distance))
                else
                    deviacion.add(Entry(date.get(Calendar.DAY_OF_MONTH).toFloat(), entry.distance))

            }

            val set1 = ScatterDataSet(
                    distancia, getString(R.string.graph_legend_3)
            )
            val set2 = ScatterDataSet(
                    deviacion, getString(R.string.graph_legend_4)
            )
            // Passing a context makes the chart library resolve these color resource ids into
            // actual colors.
            set2.setColors(intArrayOf(android.R.color.holo_red_dark), context)

            set1.setColors(intArrayOf(android.R.color.holo_green_dark), context)
            val data = ScatterData(set1, set2)

            // Truncates axis values to whole numbers so the x axis shows day numbers such as 14
            // instead of 14.0.
            val customAxisValueFormatter = object : IAxisValueFormatter {

                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    return value.toInt().toString()
                }

                val decimalDigits: Int
                    get() = 0
            }

            // New data is set before invalidate so the redraw uses it.
            requireView().findViewById<ScatterChart>(R.id.distance).data = data
            requireView().findViewById<ScatterChart>(R.id.distance).invalidate()
            requireView().findViewById<ScatterChart>(R.id.distance).xAxis.valueFormatter = customAxisValueFormatter
        } else {
            // clear removes the chart's data so nothing from the previous selection stays drawn.
            requireView().findViewById<ScatterChart>(R.id.distance).clear()

        }

        val timeById = TimeCalibrationQuery.getCalibrationById(profileId, calibrationType)
        if (timeById.size > 0) {
            // Total time per day of month, in insertion order
            val tiempo = LinkedHashMap<String, Long>()
            val entriesTiempo = ArrayList<Entry>()

            for (entry in timeById) {
                val date = Calendar.getInstance()
                date.timeInMillis = entry.date.time
                if (tiempo.containsKey(date.get(Calendar.DAY_OF_MONTH).toString())) {
                    tiempo[date.get(Calendar.DAY_OF_MONTH).toString()] = tiempo[date.get(Calendar.DAY_OF_MONTH).toString()]!! + entry.time
                } else {
                    tiempo[date.get(Calendar.DAY_OF_MONTH).toString()] = entry.time
                }
            }

            for (keyTime in tiempo.keys) {
                tiempo[keyTime]?.let {
                    // toMinutes truncates, so 900000 ms plots as (5, 15), and 119999 ms would plot
                    // as 1 minute.
                    entriesTiempo.add(
                            Entry(keyTime.toFloat(),
                                    TimeUnit.MILLISECONDS.toMinutes(it).toFloat())
                    )
                }
            }
            val set1 = LineDataSet(
                    entriesTiempo, getString(R.string.graph_legend_1)
            )
            val data = LineData(set1)
            val customAxisValueFormatter = object : IAxisValueFormatter {

                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    return value.toInt().toString()
                }

                val decimalDigits: Int
                    get() = 0
            }

            requireView().findViewById<LineChart>(R.id.time).data = data
            requireView().findViewById<LineChart>(R.id.time).invalidate()
            requireView().findViewById<LineChart>(R.id.time).xAxis.valueFormatter = customAxisValueFormatter

            // Shows today's total minutes by looking up the current day-of-month key, with 0 when
            // no record falls on today. The number is followed by the graph_legend_2 string.
            requireView().findViewById<AppCompatTextView>(R.id.time_spent).setText(StringBuilder().append(TimeUnit.MILLISECONDS.toMinutes(tiempo[currentDateTime.get(Calendar.DAY_OF_MONTH).toString()]
                    ?: 0).toString()).append(getString(R.string.graph_legend_2)).toString())
        } else {
            // With no time records, the line chart is cleared and the label shows 0 followed by
            // the same suffix.
            requireView().findViewById<LineChart>(R.id.time).clear()
            requireView().findViewById<AppCompatTextView>(R.id.time_spent).setText(StringBuilder().append(TimeUnit.MILLISECONDS.toMinutes(0).toString()).append(getString(R.string.graph_legend_2)).toString())
        }

    }
}
