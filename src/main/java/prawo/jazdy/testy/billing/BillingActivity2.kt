/*
 * Subscription purchase screen. It connects a Play Billing client when created, queries the
 * subscription SKUs from BillingHelper once the client is ready, and lists them through
 * ProductsAdapter, where a click launches the billing flow. Results arrive in onPurchasesUpdated,
 * which opens a follow-up screen chosen by ChoosedValues.learningAfterBilling, passes on the
 * category, acknowledges completed purchases and closes. The activity ends its connection and
 * finishes whenever it stops. The "category" extra is read with !!, so starting the activity
 * without it throws.
 */
package prawo.jazdy.testy.billing

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import prawo.jazdy.testy.BookActivity
import prawo.jazdy.testy.CheckingAnswersActivity
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.LearningActivity
import prawo.jazdy.testy.PrivacyPolicyActivity
import prawo.jazdy.testy.R
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper

class BillingActivity2 : AppCompatActivity(), PurchasesUpdatedListener {

    private lateinit var productsAdapter: ProductsAdapter
    private lateinit var billingClient: BillingClient
    /**
     * Connection attempts so far. Starting at 1 with the tries < 3 check, this allows at most two
     * reconnects after the first attempt.
     */
    private var tries = 1
    var category = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val handler = Handler(Looper.getMainLooper())
        // Deferred with post because the layout is only set in onStart; a direct findViewById here
        // would find no ListView.
        handler.post{ findViewById<ListView>(R.id.products).adapter = InitProductsAdapter(applicationContext)}

        setupBillingClient()
        category = intent.getStringExtra("category")!!
    }

    override fun onStart() {
        super.onStart()
        // The layout is set here rather than in onCreate, then the window is stretched to full
        // width and height.
        setContentView(R.layout.activity_billing2)
        val params = this.window.attributes
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        this.window.attributes = params
    }

    override fun onStop() {
        super.onStop()
        // Ending the connection and finishing on every stop means the screen is not resumed; a new
        // purchase needs a fresh launch.
        billingClient.endConnection()
        finish()
    }

    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The product query runs only on an OK setup; any other code is just logged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("BILLING | startConnection | RESULT OK")

                    // The billing client is ready, so the products can be queried.
                    onLoadProductsClicked()
                } else {
                    println("BILLING | startConnection | RESULT: $billingResult.responseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
                // Reconnect right away, at most a couple of times.
                if (tries < 3) {
                    if (!billingClient.isReady) {
                        tries++
                        billingClient.startConnection(this)
                    }
                }
            }
        })
    }

    /**
     * Returns without querying if the client is not ready; it is normally called from the setup
     * callback.
     */
    fun onLoadProductsClicked() {
        if (!billingClient.isReady) {
            println("Billing Client not ready")
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(BillingHelper.getSkuSubsList())
            .setType(BillingClient.ProductType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                println("querySkuDetailsAsync, responseCode: $billingResult.responseCode")
                // The list is asserted non-null on OK; an empty list yields an empty adapter.
                initProductAdapter(skuDetailsList!!)
            } else {
                println("Can't querySkuDetailsAsync, responseCode: $billingResult.responseCode")
            }
        }
    }

    private fun initProductAdapter(skuDetailsList: List<SkuDetails>) {
        // The lambda receives the clicked SkuDetails; the outcome of launchBillingFlow comes back
        // through onPurchasesUpdated.
        productsAdapter = ProductsAdapter(this, skuDetailsList){
            val params = BillingFlowParams.newBuilder().setSkuDetails(it).build()

            billingClient.launchBillingFlow(this, params)
        }

        val handler = Handler(Looper.getMainLooper())
        // Posted through the main looper so the adapter is set on the UI thread, 100 ms later.
        handler.postDelayed(
            { findViewById<ListView>(R.id.products).adapter = productsAdapter }, 100
        )
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                // Navigates only if at least one purchase is PURCHASED. Pending purchases do not
                // navigate, but they still reach handlePurchases.
                if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                    val activity : Intent
                    // A value of 2 opens LearningActivity; 3 sets QuestionsHelper.difficult and
                    // opens BookActivity; any other value opens CheckingAnswersActivity.
                    if(ChoosedValues.learningAfterBilling == 2){
                        activity = Intent(this, LearningActivity::class.java)
                    }else if(ChoosedValues.learningAfterBilling == 3){
                        QuestionsHelper.difficult = true
                        activity = Intent(this, BookActivity::class.java)
                    }else{
                        activity = Intent(this, CheckingAnswersActivity::class.java)
                    }
                    activity.putExtra("category", category)
                    startActivity(activity)
                }
                // Acknowledges and then closes. Non-OK results, such as a user cancel, and null
                // lists leave the activity open.
                handlePurchases(purchases)
                finish()
            }
        }
    }

    /**
     * Passes only purchases that are PURCHASED and not yet acknowledged to
     * BillingHelper.acknowledgePurchase; pending ones are skipped.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    BillingHelper.acknowledgePurchase(purchase, billingClient)
                }
            }
        }
    }

    /**
     * Opens the privacy policy screen; the View parameter matches the signature of a layout click
     * handler.
     */
    fun privacyPolicy(view : View){
        val activity = Intent(applicationContext, PrivacyPolicyActivity::class.java)
        startActivity(activity)
    }
}
