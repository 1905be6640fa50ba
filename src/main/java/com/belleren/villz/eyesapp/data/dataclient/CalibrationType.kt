/*
 * Three lookback windows for calibration queries, each with a display label.
 */
package com.belleren.villz.eyesapp.data.dataclient

enum class CalibrationType(val text: String) {
    TODAY("Today"), WEEK("Over 7 days"), MONTH("In  a Month")
}
