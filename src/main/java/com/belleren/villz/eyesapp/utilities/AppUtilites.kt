package com.belleren.villz.eyesapp.utilities

import android.app.ActivityManager
import android.content.Context

object AppUtilites {

    /**
     * True while a service of this class runs in this app's process.
     */
    @Suppress("DEPRECATION")
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == serviceClass.name }
}
