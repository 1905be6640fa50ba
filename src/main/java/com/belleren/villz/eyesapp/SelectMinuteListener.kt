/*
 * Click handler that calls Dashboard.selectMinute for its field, so the chosen minutesList entry
 * is written into that text view.
 */
package com.belleren.villz.eyesapp

import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView

class SelectMinuteListener internal constructor(private val field: AppCompatCheckedTextView, private val dashboard: Dashboard) : View.OnClickListener {

    override fun onClick(view: View) {
        Dashboard.selectMinute(dashboard, field)
    }
}
