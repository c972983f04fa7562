/*
 * Lists the loaded subscriptions in the same menu-item layout the placeholder rows use. Each row
 * shows its product's title and price, and a tap passes the product to the caller's onClick.
 */
package prawo.jazdy.testy.billing

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import prawo.jazdy.testy.R

/**
 * The subscriptions on sale, one row each with its title and price; a tap on a row passes its
 * product to onClick.
 */
class ProductsAdapter(
    activity: Activity,
    skuDetailsList: List<SkuDetails>,
    private val onClick: (SkuDetails) -> Unit,
) : ArrayAdapter<SkuDetails>(activity, 0, skuDetailsList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layout = convertView ?: LayoutInflater.from(context).inflate(R.layout.learning_menu_item, parent, false)
        val sku = getItem(position)!!

        layout.findViewById<TextView>(R.id.description).text = sku.title
        layout.findViewById<TextView>(R.id.size).text = sku.price
        // Both are hidden on every call, so a reused row never keeps them.
        layout.findViewById<ProgressBar>(R.id.init_progress).visibility = View.GONE
        layout.findViewById<TextView>(R.id.free).visibility = View.GONE

        // The listener is set again on each call, so a reused row passes its current product.
        layout.setOnClickListener { onClick(sku) }
        return layout
    }
}
