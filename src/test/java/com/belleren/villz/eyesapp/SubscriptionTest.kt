/*
 * Checks the subscription screen while BillingClient answers ITEM_UNAVAILABLE to a purchase flow.
 * A tap on the button buys nothing and leaves the screen open. Only an OK update carrying
 * eyesapp_3_months moves on to LoginActivity and stores that purchase's token.
 */
package com.belleren.villz.eyesapp

import android.widget.Button
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.Purchase
import com.belleren.villz.eyesapp.billing.Encryptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private lateinit var screen: SubscriptionActivity

    @Before
    fun start() {
        Host.installKeystore()
        screen = Host.startApp() as SubscriptionActivity
    }

    /**
     * Builds a Purchase whose token is token- plus the sku, so the stored token can be checked
     * afterwards.
     */
    private fun purchase(sku: String) = Purchase("""{"productId":"$sku","purchaseToken":"token-$sku"}""", "")

    @Test
    fun unpaidStaysOnSubscription() {
        screen.findViewById<Button>(R.id.subscription_button).performClick()
        Host.idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
        // No purchase came back, so the stored subscription is expected to stay empty.
        assertEquals("", Encryptor.secureRetrieve("subscription"))
    }

    @Test
    fun purchaseLeadsToSignIn() {
        // A different sku with OK and the right sku with USER_CANCELED must both start nothing.
        screen.billingManager.onPurchasesUpdated(BillingResponse.OK, listOf(purchase("other_sku")))
        screen.billingManager.onPurchasesUpdated(BillingResponse.USER_CANCELED, listOf(purchase("eyesapp_3_months")))
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.billingManager.onPurchasesUpdated(BillingResponse.OK, listOf(purchase("eyesapp_3_months")))
        val login = Host.follow(screen)
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertNotNull(login.findViewById(R.id.sign_up))
        assertEquals("token-eyesapp_3_months", Encryptor.secureRetrieve("subscription"))
    }
}
