/*
 * Builds the learning menu, one row per entry of sizeArray, with a numbered label and either its
 * question count or a book caption, coloured by whether access is available now. Tapping a row
 * copies a question list from QuestionsHelper into finalList and records the row and a difficulty
 * flag. It then shows an internet alert, opens the free row 2, waits on a payment check, shows a
 * buy alert, or starts LearningActivity or BookActivity. State is shared through the
 * QuestionsHelper and ChoosedValues singletons. The book is the last row: index 9 when there are
 * ten entries, index 8 otherwise.
 */
package prawo.jazdy.testy.questionsforcategory

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import prawo.jazdy.testy.BookActivity
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.LearningActivity
import prawo.jazdy.testy.R
import prawo.jazdy.testy.billing.BillingHelper
import prawo.jazdy.testy.firebase.FirebaseHelper

/**
 * sizeArray holds one question count per row, and its length decides the layout: with exactly ten
 * entries row 8 is the difficult questions and row 9 is the book, otherwise row 8 is the book.
 */
class LearningMenuAdapter(private val activity: Activity, private val sizeArray: Array<Int>, private val category: String): ArrayAdapter<Int>(activity, 0, sizeArray) {

    override fun getCount(): Int {
        return sizeArray.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        // A recycled row view is reused when the list passes one, and a new one is inflated only
        // when none is given.
        var layout = convertView

        if (layout == null) {
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.learning_menu_item, parent, false)
        }

        //--------------------------------------------------------

        layout!!.setOnClickListener {

            // Taps are ignored while specialList is empty, so finalList and the stored position
            // stay unchanged.
            if(QuestionsHelper.specialList.size == 0){
                return@setOnClickListener
            }

            // finalList and questionNumbersPosition are set before any branch, so they hold the
            // tapped row's list even when the tap ends in an alert rather than a new screen.
            QuestionsHelper.finalList = getSpecificList(position) as ArrayList<Array<String>>
            QuestionsHelper.questionNumbersPosition = position

            // This is true for row 8 in both layouts, including the nine-entry one where row 8 is
            // the book.
            QuestionsHelper.difficult = position == 8

            // Branch order matters: being offline always alerts, even on the free row 2, and row 2
            // then opens without any billing check.
            if(!ChoosedValues.internet) {
                FirebaseHelper.showAlert(activity, activity.getString(R.string.internet_access_needed))
            } else if(position == 2) { //Zakres znaków poziomych darmowe !
                toLearning(position)
            } else if(!ChoosedValues.goLearning) {
                paymentCheckingAlert(position)
            } else if(!BillingHelper.isAvailableToUseNow()){
                AlertHelper.showBuyAlert(activity, activity.getString(R.string.buy_availability), category)
                // Stores 3 for the book or 2 for learning, so the flow after a purchase knows
                // which screen to open.
                ChoosedValues.learningAfterBilling = bookOrLearning(position)
            } else {
                toLearning(position)
            }
        }

        //--------------------------------------------------------

        // Get the text views from the item layout so we can populate them.

        val descriptionTextView = layout.findViewById<TextView>(R.id.description)
        val sizeTextView = layout.findViewById<TextView>(R.id.size)
        val infoTextView = layout.findViewById<TextView>(R.id.free)

        //--------------------------------------------------------

        val numPosition = if(ifBook(position)) "" else  "${(position + 1)}. "

        val label = when (position) {
            0 -> activity.getString(R.string.all_questions)
            1 -> activity.getString(R.string.vertical_signs)
            2 -> activity.getString(R.string.horizontal_signs)
            3 -> activity.getString(R.string.intersections)
            4 -> activity.getString(R.string.position)
            5 -> activity.getString(R.string.caution)
            6 -> activity.getString(R.string.health)
            7 -> activity.getString(R.string.special_questions)
            8 -> {
                if (hasTenItems()) { activity.getString(R.string.difficult_questions) } else activity.getString(R.string.book)
            }
            9 -> activity.getString(R.string.book)
            else -> activity.getString(R.string.all_questions)
        }

        descriptionTextView.text = numPosition + label

        // The book row shows a caption in place of a count, and other rows show their count in
        // parentheses, so 120 becomes "(120)".
        val size = if(ifBook(position)){
                        activity.getString(R.string.book_under)
                    } else "(${sizeArray[position]})"

        sizeTextView.text = size


        // With access every row is green and the info label is hidden; without it, only row 2 is
        // green with its info label shown, and the other rows are red.
        if(BillingHelper.isAvailableToUseNow()){
            sizeTextView.setTextColor(Color.GREEN)
            infoTextView.visibility = View.GONE
        } else if(position == 2){  //Zakres znaków poziomych darmowe !
            sizeTextView.setTextColor(Color.GREEN)
            infoTextView.visibility = View.VISIBLE
            infoTextView.setTextColor(Color.GREEN)
        } else {
            sizeTextView.setTextColor(Color.RED)
            infoTextView.visibility = View.GONE
        }

        return layout
    }

    private fun getSpecificList(position: Int): ArrayList<Array<String?>> {

        // With access and a connection the row opens at once, so the category lists other than the
        // one being opened are reset to empty, which frees memory. Position 0 keeps basicList; the
        // other positions drop it. Offline the menu stays and keeps every list.
        if (BillingHelper.isAvailableToUseNow() && ChoosedValues.internet && position == 0) {

            QuestionsHelper.verticalSignList = ArrayList()
            QuestionsHelper.horizontalSignList = ArrayList()
            QuestionsHelper.intersectionsList = ArrayList()
            QuestionsHelper.positionList = ArrayList()
            QuestionsHelper.cautionList = ArrayList()
            QuestionsHelper.healthList = ArrayList()

        } else if(BillingHelper.isAvailableToUseNow() && ChoosedValues.internet){
            QuestionsHelper.basicList = ArrayList()
        }

        // Row 0 and any row not listed, including the book row 9 in the ten-entry layout, get a
        // new list of basicList followed by specialList.
        return when (position) {
            1 -> QuestionsHelper.verticalSignList
            2 -> QuestionsHelper.horizontalSignList
            3 -> QuestionsHelper.intersectionsList
            4 -> QuestionsHelper.positionList
            5 -> QuestionsHelper.cautionList
            6 -> QuestionsHelper.healthList
            7 -> QuestionsHelper.specialList
            8 ->  QuestionsHelper.difficultList
            else -> {
                (QuestionsHelper.basicList + QuestionsHelper.specialList) as ArrayList<Array<String?>>
            }
        }
    }

    /**
     * Each time the checking alert's callback runs it rechecks goLearning, and while that is still
     * false it shows the same alert again.
     */
    private fun paymentCheckingAlert(position: Int) {
        FirebaseHelper.showAlert(activity, activity.getString(R.string.checking_payment)) {
                if (ChoosedValues.goLearning) {
                    if (BillingHelper.isAvailableToUseNow()) {
                        toLearning(position)
                    } else {
                        AlertHelper.showBuyAlert(activity, activity.getString(R.string.buy_availability), category)
                        ChoosedValues.learningAfterBilling = bookOrLearning(position)
                    }
                } else {
                    paymentCheckingAlert(position)
                }
        }
    }

    /**
     * The category is passed as the "category" extra, and finishing the menu removes it from the
     * back stack.
     */
    private fun toLearning(position: Int){
        val intent = if(ifBook(position)){
                        Intent(activity, BookActivity::class.java)
                    } else Intent(activity, LearningActivity::class.java)

        intent.putExtra("category", category)

        activity.startActivity(intent)
        activity.finish()
    }

    private fun hasTenItems() = sizeArray.size == 10

    /**
     * The book is row 9 when sizeArray has exactly ten entries and row 8 for any other size.
     */
    private fun ifBook(position: Int) = (hasTenItems() && position == 9) || (!hasTenItems() && position == 8)

    // 3 for the book, 2 for learning
    private fun bookOrLearning(position: Int) = if(ifBook(position)) 3 else 2
}
