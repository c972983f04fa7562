/*
 * Stores a question sheet in a SQLite table of 31 text columns and reads rows back for a structure
 * and a category. Callers get the single handler from getInstance and call
 * getQuestionsForCategory, which filters rows in SQL on columns p and r and then again in code.
 * When the table is missing or the query finds nothing, populateAndGetQuestions either copies
 * ChoosedValues.sheet into the table through populateDatabase or calls
 * QuestionsHelper.populateBaseFromSheet. It then queries once more with refilled set to true, so a
 * failed refill cannot loop.
 */
package prawo.jazdy.testy.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper

class DatabaseHandler private constructor(
    context: Context,
) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    /**
     * Opened once when the handler is built; every query here goes through this handle, while
     * populateDatabase asks for writableDatabase itself.
     */
    val db: SQLiteDatabase = this.readableDatabase

    override fun onCreate(db: SQLiteDatabase?) {
        // CREATE_TABLE uses IF NOT EXISTS, so getRows can call this again on a database that
        // already has the table.
        db?.execSQL(CREATE_TABLE)
    }

    override fun onUpgrade(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int,
    ) {
        TODO("not implemented")
    }

    /**
     * Position 0 of the row goes to column a, position 30 to column ae, in order. A row shorter
     * than 31 entries throws an index error, and entries past 30 are ignored.
     */
    fun addRow(
        row: Array<String>,
        db: SQLiteDatabase,
    ) {
        val values = ContentValues()
        values.put(a, row[0])
        values.put(b, row[1])
        values.put(c, row[2])
        values.put(d, row[3])
        values.put(e, row[4])
        values.put(f, row[5])
        values.put(g, row[6])
        values.put(h, row[7])
        values.put(i, row[8])
        values.put(j, row[9])
        values.put(k, row[10])
        values.put(l, row[11])
        values.put(m, row[12])
        values.put(n, row[13])
        values.put(o, row[14])
        values.put(p, row[15])
        values.put(q, row[16])
        values.put(r, row[17])
        values.put(s, row[18])
        values.put(t, row[19])
        values.put(u, row[20])
        values.put(v, row[21])
        values.put(w, row[22])
        values.put(x, row[23])
        values.put(y, row[24])
        values.put(z, row[25])
        values.put(aa, row[26])
        values.put(ab, row[27])
        values.put(ac, row[28])
        values.put(ad, row[29])
        values.put(ae, row[30])

        // The row id that insert returns, or -1 on failure, is not checked.
        db.insert(TABLE_NAME, null, values)
    }

    fun populateDatabase() {
        // Only a sheet with exactly rows entries (2967) replaces the table; any other size leaves
        // the stored data untouched.
        if (ChoosedValues.sheet.size != rows) return
        val db = this.writableDatabase
        // Dropping before recreating means the old rows are replaced rather than added to.
        db?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        db?.execSQL(CREATE_TABLE)
        for (row in ChoosedValues.sheet) addRow(row, db)
    }

    /**
     * Each result is a 31-element array in column order a to ae, with p matched exactly against
     * structure.
     */
    fun getQuestionsForCategory(
        structure: String,
        category: String,
        language: String,
        context: Context,
        refilled: Boolean = false,
    ): ArrayList<Array<String?>> {
        val array = ArrayList<Array<String?>>()
        val args = arrayOf(structure, "%$category%")

        val columnNames =
            arrayOf(
                a,
                b,
                c,
                d,
                e,
                f,
                g,
                h,
                i,
                j,
                k,
                l,
                m,
                n,
                o,
                p,
                q,
                r,
                s,
                t,
                u,
                v,
                w,
                x,
                y,
                z,
                aa,
                ab,
                ac,
                ad,
                ae,
            )

        if (isTableExists()) {
            val cursor = db.query(TABLE_NAME, columnNames, "p = ? AND r LIKE ?", args, null, null, null)
            if (cursor == null || cursor.count <= 0) {
                cursor?.close()
                // An empty result is treated as an unpopulated table: the table is refilled once
                // and the query runs again; an empty result after the refill is returned as is.
                if (refilled) return array
                return populateAndGetQuestions(structure, category, language, context)
            }
            if (cursor.moveToFirst()) {
                do {
                    // Index i here is the i-th name in columnNames, so 5 is f, 9 is j, 17 is r and
                    // 27 is ab.
                    val values = arrayOfNulls<String>(columns)
                    for (i in 0..<columns) values[i] = cursor.getString(i)
                    // r is split on commas without trimming, and each entry must equal category
                    // ignoring case. With category "B", an r of "AB,C" passes the LIKE filter but
                    // is dropped here, and "A, B" is dropped too because its entry is " B".
                    if (values[17]?.split(",")!!.any { category.equals(it, ignoreCase = true) }) {
                        // The row is added first and then taken back out by reference, so each
                        // remove affects only this array. Languages other than en, de and uk keep
                        // the row whatever its columns hold.
                        array.add(values)
                        // For English, drop the row when column 5 is blank
                        if (language.contentEquals("en") && values[5]!!.isBlank()) {
                            array.remove(values)
                        }
                        // For German, drop the row when column 9 is blank
                        if (language.contentEquals("de") && values[9]!!.isBlank()) {
                            array.remove(values)
                        }
                        // For Ukrainian, drop the row when column 27 is blank
                        if (language.contentEquals("uk") && values[27]!!.isBlank()) {
                            array.remove(values)
                        }
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        } else if (!refilled) {
            return populateAndGetQuestions(structure, category, language, context)
        }
        return array
    }

    fun populateAndGetQuestions(
        structure: String,
        category: String,
        language: String,
        context: Context,
    ): ArrayList<Array<String?>> {
        // The sheet is copied straight into the table only when ChoosedValues marks it ready;
        // otherwise QuestionsHelper is asked to populate from the sheet using the context.
        if (ChoosedValues.sheetReady) {
            populateDatabase()
        } else {
            QuestionsHelper.populateBaseFromSheet(context)
        }
        // The query runs once more and does not refill again, so a refill that leaves no matching
        // rows gives an empty list.
        return getQuestionsForCategory(structure, category, language, context, true)
    }

    /**
     * Returns the number of rows in the table by querying column a alone. The result is -1 only
     * when reading the count throws.
     */
    fun countRows(): Int {
        val cursor = db.query(TABLE_NAME, arrayOf(a), null, null, null, null, null)
        var count = -1
        try {
            count = cursor.count
        } catch (e: Exception) {
        }
        cursor.close()
        return count
    }

    /**
     * Counts sqlite_master entries of type table with this name. A cursor with no first row is
     * also treated as absent.
     */
    fun isTableExists(): Boolean {
        val cursor =
            db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                arrayOf("table", TABLE_NAME),
            )

        if (!cursor.moveToFirst()) {
            cursor.close()
            return false
        }
        val count = cursor.getInt(0)
        cursor.close()
        return count > 0
    }

    /**
     * Gives the column count of the table's result set, which is 31 for the schema in
     * CREATE_TABLE.
     */
    fun getColumns(): Int {
        val cursor: Cursor = db.rawQuery("select * from $TABLE_NAME", null)
        val columnCount = cursor.columnCount
        cursor.close()
        return columnCount
    }

    companion object {
        val DB_VERSION = 1
        val DB_NAME = "dl_base"
        val TABLE_NAME = "sheet"
        val a = "a"
        val b = "b"
        val c = "c"
        val d = "d"
        val e = "e"
        val f = "f"
        val g = "g"
        val h = "h"
        val i = "i"
        val j = "j"
        val k = "k"
        val l = "l"
        val m = "m"
        val n = "n"
        val o = "o"
        val p = "p"
        val q = "q"
        val r = "r"
        val s = "s"
        val t = "t"
        val u = "u"
        val v = "v"
        val w = "w"
        val x = "x"
        val y = "y"
        val z = "z"
        val aa = "aa"
        val ab = "ab"
        val ac = "ac"
        val ad = "ad"
        val ae = "ae"

        /**
         * rows is the exact sheet size that populateDatabase accepts. columns is how many fields
         * getQuestionsForCategory reads per row, one for each name from a to ae.
         */
        val rows = 2967
        val columns = 31

        /**
         * All 31 columns are TEXT with no key or constraints, so duplicate rows are stored as they
         * come.
         */
        val CREATE_TABLE: String =
            StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(a)
                .append(" TEXT, ")
                .append(b)
                .append(" TEXT, ")
                .append(c)
                .append(" TEXT, ")
                .append(d)
                .append(" TEXT, ")
                .append(e)
                .append(" TEXT, ")
                .append(f)
                .append(" TEXT, ")
                .append(g)
                .append(" TEXT, ")
                .append(h)
                .append(" TEXT, ")
                .append(i)
                .append(" TEXT, ")
                .append(j)
                .append(" TEXT, ")
                .append(k)
                .append(" TEXT, ")
                .append(l)
                .append(" TEXT, ")
                .append(m)
                .append(" TEXT, ")
                .append(n)
                .append(" TEXT, ")
                .append(o)
                .append(" TEXT, ")
                .append(p)
                .append(" TEXT, ")
                .append(q)
                .append(" TEXT, ")
                .append(r)
                .append(" TEXT, ")
                .append(s)
                .append(" TEXT, ")
                .append(t)
                .append(" TEXT, ")
                .append(u)
                .append(" TEXT, ")
                .append(v)
                .append(" TEXT, ")
                .append(w)
                .append(" TEXT, ")
                .append(x)
                .append(" TEXT, ")
                .append(y)
                .append(" TEXT, ")
                .append(z)
                .append(" TEXT, ")
                .append(aa)
                .append(" TEXT, ")
                .append(ab)
                .append(" TEXT, ")
                .append(ac)
                .append(" TEXT, ")
                .append(ad)
                .append(" TEXT, ")
                .append(ae)
                .append(" TEXT)")
                .toString()

        /**
         * Makes sure the table exists before counting, so a fresh database reports 0 rows instead
         * of failing.
         */
        fun getRows(databaseHandler: DatabaseHandler): Int {
            if (!databaseHandler.isTableExists()) {
                databaseHandler.onCreate(databaseHandler.writableDatabase)
            }
            return databaseHandler.countRows()
        }

        private var instance: DatabaseHandler? = null

        /**
         * The constructor is private, so this is the only way to get a handler. The context from
         * the first call builds the instance, and later calls return that same object.
         */
        fun getInstance(context: Context): DatabaseHandler {
            if (instance == null) {
                instance = DatabaseHandler(context)
            }
            return instance!!
        }
    }
}
