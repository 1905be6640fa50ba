package com.belleren.villz.eyesapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Not a test: the README's start command. Starts the app on its host and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Host.installKeystore()
        val screen = Host.startApp()
        println("Screen: " + screen.javaClass.simpleName)
        Host.texts(screen.window.decorView).filter { it.isNotBlank() }.forEach { println("  " + it) }
    }
}
