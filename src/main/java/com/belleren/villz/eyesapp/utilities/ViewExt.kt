/*
 * Sets a checked text view's checked state and rebuilds its text as two lines, a large title over
 * a small subtitle, worded by that state.
 */
package com.belleren.villz.eyesapp.utilities

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan

import androidx.appcompat.widget.AppCompatCheckedTextView

import com.belleren.villz.eyesapp.R

fun AppCompatCheckedTextView.quickCheck(value: Boolean) {
    isChecked = value
    val titleSize = resources.getDimensionPixelSize(R.dimen._16ssp)
    val subTitleSize = resources.getDimensionPixelSize(R.dimen._9ssp)
    var title = context.getString(R.string.start_a_session_1)
    var subTitle = context.getString(R.string.start_a_session_2)
    // Reads isChecked back after setting it, so the checked strings replace the default pair only
    // when value is true.
    if (isChecked) {
        title = context.getString(R.string.sesion_en_curso_1)
        subTitle = context.getString(R.string.sesion_en_curso_2)
    }
    val spanTitle = SpannableString(title)
    // Each span covers its whole string, so every character takes that size.
    spanTitle.setSpan(AbsoluteSizeSpan(titleSize), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    val spanSubTitle = SpannableString(subTitle)
    spanSubTitle.setSpan(AbsoluteSizeSpan(subTitleSize), 0, subTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    // concat keeps both spans; the newline between them carries no size span.
    val mergeText = TextUtils.concat(spanTitle, "\n", spanSubTitle)
    text = mergeText
}
