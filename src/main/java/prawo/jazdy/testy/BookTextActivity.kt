/*
 * Shows the text of one book chapter, chosen by the "nr" extra of the launching intent.
 */
package prawo.jazdy.testy

import android.os.Bundle
import android.widget.TextView

class BookTextActivity : BaseActivity() {

    private lateinit var category: String
    private var chapterNumber: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_book)

        category = intent.getStringExtra("category")!!
        // A missing "nr" extra defaults to 1, which shows chapter1.
        chapterNumber = intent.getIntExtra("nr", 1)

        setContentView(R.layout.activity_book_text)

        // Numbers 1 to 5 pick their own chapter string, and every other value falls to chapter6,
        // so both 6 and an out-of-range 0 or 9 show chapter6.
        val chapterId = when {
            chapterNumber == 1 -> {
                R.string.chapter1
            }
            chapterNumber == 2 -> {
                R.string.chapter2
            }
            chapterNumber == 3 -> {
                R.string.chapter3
            }
            chapterNumber == 4 -> {
                R.string.chapter4
            }
            chapterNumber == 5 -> {
                R.string.chapter5
            }
            else -> {
                R.string.chapter6
            }
        }

        findViewById<TextView>(R.id.book_text).text = getText(chapterId)
    }
}
