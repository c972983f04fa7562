package prawo.jazdy.testy.questionsforcategory

import android.content.Context
import com.opencsv.CSVReader
import java.io.File
import java.io.FileReader
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.R
import prawo.jazdy.testy.database.DatabaseHandler

object QuestionsHelper {

    var basicList = ArrayList<Array<String?>>()
    var basicListSize = 0
    var specialList = ArrayList<Array<String?>>()

    // Basic questions by topic (sheet column 18: "1" to "6")
    var verticalSignList = ArrayList<Array<String?>>()
    var horizontalSignList = ArrayList<Array<String?>>()
    var intersectionsList = ArrayList<Array<String?>>()
    var positionList = ArrayList<Array<String?>>()
    var cautionList = ArrayList<Array<String?>>()
    var healthList = ArrayList<Array<String?>>()
    var difficultList = ArrayList<Array<String?>>()

    // The list opened from the learning menu
    var finalList = ArrayList<Array<String>>()
    var difficult = false

    // The saved position in each learning list, indexed by its menu position
    var questionNumbers = Array(9) { 0 }
    var questionNumbersPosition = 0

    /**
     * Reads the question sheet into ChoosedValues.sheet and stores it in the database. Only a whole
     * sheet is stored; it is then marked ready and saved, so the next start skips the download.
     */
    fun populateBaseFromSheet(
        context: Context,
        file: File = File(File(context.filesDir, "driving_license"), "questionsx138.csv"),
    ) {
        // use closes the reader even when reading fails. A missing file throws here before
        // anything changes.
        ChoosedValues.sheet = CSVReader(FileReader(file)).use { it.readAll() }
        DatabaseHandler.getInstance(context).populateDatabase()
        // With a row count other than DatabaseHandler.rows, both flags stay unset. The exam screen
        // keeps waiting, and the next start reads again.
        if (ChoosedValues.sheet.size != DatabaseHandler.rows) return

        ChoosedValues.sheetReady = true
        // The flags are set in memory first; apply writes the preference later.
        ChoosedValues.x138Saved = true
        context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE)
            .edit().putBoolean("x138Saved", true).apply()
    }

    /**
     * The database call takes the structure before the category.
     */
    fun findQuestionsForCategory(
        category: String,
        structure: String,
        databaseHandler: DatabaseHandler,
        language: String,
        context: Context,
    ): ArrayList<Array<String?>> = databaseHandler.getQuestionsForCategory(structure, category, language, context)

    /**
     * Fills the topic lists and the difficult list, and returns the counts of the learning menu:
     * all, six topics, specialist, difficult (only when there are any) and the book.
     */
    fun getLists(
        basicList: ArrayList<Array<String?>>,
        specialList: ArrayList<Array<String?>>,
    ): Array<Int> {
        // A basic row with column 18 outside "1" to "6" is in no topic, yet still counts in the
        // total.
        verticalSignList = ArrayList(basicList.filter { it[18] == "1" })
        horizontalSignList = ArrayList(basicList.filter { it[18] == "2" })
        intersectionsList = ArrayList(basicList.filter { it[18] == "3" })
        positionList = ArrayList(basicList.filter { it[18] == "4" })
        cautionList = ArrayList(basicList.filter { it[18] == "5" })
        healthList = ArrayList(basicList.filter { it[18] == "6" })
        // Column 0 must hold a number here, or this throws.
        difficultList = ArrayList((basicList + specialList).filter { ChoosedValues.difficultQuestions.contains(it[0]!!.toInt()) })

        // The array always has the eight counts first.
        val counts = arrayListOf(
            basicList.size + specialList.size,
            verticalSignList.size,
            horizontalSignList.size,
            intersectionsList.size,
            positionList.size,
            cautionList.size,
            healthList.size,
            specialList.size,
        )
        // Without difficult questions the array has 9 entries, else 10. The book's 0 moves by one
        // place.
        if (difficultList.isNotEmpty()) counts.add(difficultList.size)
        // The book row shows no count
        counts.add(0)
        return counts.toTypedArray()
    }
}
