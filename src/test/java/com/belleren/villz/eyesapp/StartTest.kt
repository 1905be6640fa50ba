/*
 * Launcher check: with the keystore installed through Host and nothing else set up, starting the
 * app must open SubscriptionActivity.
 */
package com.belleren.villz.eyesapp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherWithoutSubscriptionShowsSubscriptionScreen() {
        Host.installKeystore()
        assertEquals(SubscriptionActivity::class.java, Host.startApp().javaClass)
    }
}
