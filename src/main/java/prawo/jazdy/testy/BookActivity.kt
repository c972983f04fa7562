/*
 * Shows the book's chapter menu for the category passed by the launching intent. Each of the six
 * button handlers opens BookTextActivity with that category and a chapter number from 1 to 6.
 */
package prawo.jazdy.testy

import android.content.Intent
import android.os.Bundle
import android.view.View
import prawo.jazdy.testy.helpers.Helper

class BookActivity : BaseActivity() {

    private lateinit var category: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_book)

        // Throws if the launching intent has no "category" extra; the value is kept for back
        // navigation and passed on to every chapter screen.
        category = intent.getStringExtra("category")!!
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // After the default back handling, Helper.backToMode is called with the stored category.
        Helper.backToMode(applicationContext, category)
    }

    fun showBookSheet1(view: View){
        showSheetDialog(1)
    }

    fun showBookSheet2(view: View){
       showSheetDialog(2)
    }

    fun showBookSheet3(view: View){
        showSheetDialog(3)
    }

    fun showBookSheet4(view: View){
        showSheetDialog(4)
    }

    fun showBookSheet5(view: View){
        showSheetDialog(5)
    }
    fun showBookSheet6(view: View){
        showSheetDialog(6)
    }

    fun showSheetDialog(number: Int){

        intent = Intent(this, BookTextActivity::class.java)
        intent.putExtra("category", category)
        intent.putExtra("nr", number)
        startActivity(intent)
    }
}
