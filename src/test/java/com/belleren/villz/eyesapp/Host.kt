package com.belleren.villz.eyesapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import devicekeystore.AndroidKeyStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers that drive the app on its host, Robolectric. */
object Host {
    /** The device keystore that Encryptor needs, installed for the host run. */
    fun installKeystore() = AndroidKeyStoreProvider.install()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, while background work (Parse) goes on. */
    fun await(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Starts the launcher and follows the activities that each screen starts. */
    fun startApp(): Activity = follow(Robolectric.buildActivity(LoginActivity::class.java).setup().get())

    @Suppress("UNCHECKED_CAST")
    fun follow(start: Activity): Activity {
        var activity = start
        while (true) {
            idle()
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
