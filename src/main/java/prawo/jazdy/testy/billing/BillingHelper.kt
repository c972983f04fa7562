package prawo.jazdy.testy.billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import org.greenrobot.eventbus.EventBus
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.bus.GoLearning

object BillingHelper {

    /**
     * Checks whether the user has a purchased subscription. Whatever the outcome, the check is
     * marked done and GoLearning is posted, so screens waiting for it can go on.
     */
    fun checkSubs(context: Context) {
        // A new client is made for each check and ended in checkDone.
        val billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            // New purchases are handled on the subscription screen.
            .setListener { _, _ -> }
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    // On a failed setup, isAvailable keeps whatever value it had.
                    checkDone(billingClient)
                    return
                }
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                billingClient.queryPurchasesAsync(params) { _, purchases ->
                    if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        // The flag is never set back to false here.
                        ChoosedValues.isAvailable = true
                    }
                    checkDone(billingClient)
                }
            }

            override fun onBillingServiceDisconnected() {
                checkDone(billingClient)
            }
        })
    }

    private fun checkDone(billingClient: BillingClient) {
        // The connection is ended before GoLearning goes out, so no client stays open.
        billingClient.endConnection()
        ChoosedValues.goLearning = true
        EventBus.getDefault().post(GoLearning())
    }

    fun isAvailableToUseNow(): Boolean = ChoosedValues.isAvailable

    // The subscriptions sold in the app
    fun getSkuSubsList(): List<String> = listOf("subscription_monthly", "subscription_yearly")

    fun acknowledgePurchase(purchase: Purchase, billingClient: BillingClient) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // The acknowledgement's result is not awaited: the flag below is set straight away.
        billingClient.acknowledgePurchase(params) { }
        // The subscription is active from the purchase on.
        ChoosedValues.isAvailable = true
    }
}
