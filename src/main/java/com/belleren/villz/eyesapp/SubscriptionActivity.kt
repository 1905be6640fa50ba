/*
 * Lets the user buy the "eyesapp_3_months" subscription. onCreate builds a BillingManager with an
 * inner listener, and the button starts the purchase flow. The listener fills in the price once
 * billing setup finishes, and it hands the token of a matching purchase to subscriptionAcquired,
 * which stores it and moves on to LoginActivity. The billingManager field is shared by onCreate,
 * the listener and onDestroy, so it must be set before any of them use it.
 */
package com.belleren.villz.eyesapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.belleren.villz.eyesapp.billing.BillingConstants
import com.belleren.villz.eyesapp.billing.BillingManager
import com.belleren.villz.eyesapp.billing.Encryptor

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SubscriptionActivity::class.java))
        }
    }

    lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        // Set first because the button handler, the inner listener and onDestroy all dereference
        // this lateinit field.
        billingManager = BillingManager(this, UpdateListener())

        val button = findViewById<Button>(R.id.subscription_button)
        button.setOnClickListener {
            billingManager.initiatePurchaseFlow("eyesapp_3_months", BillingClient.SkuType.SUBS)
        }
    }

    /**
     * Stores the token under the key "subscription" before leaving. finish() removes this screen
     * from the back stack, so Back does not return to it.
     */
    fun subscriptionAcquired(token: String) {
        Encryptor.secureSave("subscription", token)
        LoginActivity.start(this)
        finish()
    }

    inner class UpdateListener : BillingManager.BillingUpdatesListener {
        override fun onBillingClientSetupFinished() {
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, BillingConstants.getSkuList()) { responseCode, skuDetailsList ->
                skuDetailsList.forEach {
                    when (it.sku) {
                        "eyesapp_3_months" -> {
                            findViewById<TextView>(R.id.price_subs).text = it.price
                        }
                    }
                }
            }
        }

        override fun onPurchasesUpdated(purchases: List<Purchase>?) {
            purchases?.forEach {
                // Purchases with any other SKU are ignored, and each matching entry in the list
                // calls subscriptionAcquired.
                when (it?.sku) {
                    "eyesapp_3_months" -> {
                        subscriptionAcquired(it.purchaseToken)
                    }
                }
            }
        }

        override fun onConsumeFinished(token: String?, result: Int) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }
}
