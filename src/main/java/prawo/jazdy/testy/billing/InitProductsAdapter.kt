/*
 * Fills the product list while the subscriptions load: one row per name from
 * BillingHelper.getSkuSubsList, in the menu-item layout with its size text hidden and its spinner
 * shown.
 */
package prawo.jazdy.testy.billing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import prawo.jazdy.testy.R

/**
 * Placeholder rows, one per subscription, each showing the progress spinner while the products
 * load.
 */
class InitProductsAdapter(context: Context) : ArrayAdapter<String>(context, 0, BillingHelper.getSkuSubsList()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layout = convertView ?: LayoutInflater.from(context).inflate(R.layout.learning_menu_item, parent, false)

        // Both views are set on every call, so a reused row shows the same state.
        layout.findViewById<TextView>(R.id.size).visibility = View.GONE
        layout.findViewById<ProgressBar>(R.id.init_progress).visibility = View.VISIBLE
        return layout
    }
}
