/*
 * Tests the subscription screen under Robolectric. Before the products load it lists placeholder
 * rows. A purchase that reads as bought unlocks the subscription and opens the next screen chosen
 * by ChoosedValues.learningAfterBilling, while a pending or cancelled one changes nothing.
 * AppHarness.reset runs before each test, so an unlock in one test does not carry into the next.
 */
package prawo.jazdy.testy

import android.view.View
import android.widget.ListView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prawo.jazdy.testy.billing.BillingActivity2
import prawo.jazdy.testy.billing.BillingHelper

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    @Before
    fun setUp() = AppHarness.reset()

    private fun screen() = AppHarness.open(BillingActivity2::class.java)
    private fun result(code: Int = BillingResponseCode.OK) = BillingResult.newBuilder().setResponseCode(code).build()
    /**
     * The billing library reads purchaseState 0 as PURCHASED and 4 as PENDING.
     */
    private fun purchase(state: Int) = listOf(Purchase(
        """{"productId":"subscription_monthly","purchaseState":$state,"purchaseToken":"token","acknowledged":false}""", "sig"))
    private fun opened(a: BillingActivity2) = AppHarness.started(a)?.component?.className

    @Test
    fun aPurchaseOpensTheReviewAndUnlocksTheSubscription() {
        val a = screen()
        AppHarness.idle(1000)
        val products = a.findViewById<ListView>(R.id.products)
        // Two placeholder rows, one per subscription name, each with its spinner shown.
        assertEquals(BillingHelper.getSkuSubsList().size, products.adapter.count)
        assertEquals(View.VISIBLE, products.adapter.getView(0, null, products).findViewById<View>(R.id.init_progress).visibility)
        assertFalse(a.isFinishing || BillingHelper.isAvailableToUseNow())
        assertNull(AppHarness.alertText())

        AppHarness.tap(a, R.id.privacyPolicy)
        assertEquals(PrivacyPolicyActivity::class.java.name, opened(a))

        // With learningAfterBilling at its first value, a bought purchase leads to the review with
        // the same category.
        a.onPurchasesUpdated(result(), purchase(0))
        val intent = AppHarness.started(a)!!
        assertEquals(CheckingAnswersActivity::class.java.name, intent.component!!.className)
        assertEquals("b", intent.getStringExtra("category"))
        assertTrue(BillingHelper.isAvailableToUseNow() && a.isFinishing)
    }

    @Test
    fun aPurchaseReturnsToLearningOrTheBook() {
        // The values 2 and 3 lead to the learning screen and to the book.
        ChoosedValues.learningAfterBilling = 2
        screen().let { it.onPurchasesUpdated(result(), purchase(0)); assertEquals(LearningActivity::class.java.name, opened(it)) }
        ChoosedValues.learningAfterBilling = 3
        screen().let { it.onPurchasesUpdated(result(), purchase(0)); assertEquals(BookActivity::class.java.name, opened(it)) }
    }

    @Test
    fun aPendingOrFailedPurchaseLeavesItUnpaid() {
        val a = screen()
        a.onPurchasesUpdated(result(), purchase(4))
        // A cancelled result is ignored even though its purchase reads as bought.
        a.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), purchase(0))
        assertNull(opened(a))
        assertFalse(BillingHelper.isAvailableToUseNow())
    }
}
