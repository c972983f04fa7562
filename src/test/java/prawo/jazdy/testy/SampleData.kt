// Writes the sample storage bucket (question sheet and placeholder media) and points storage.root at it.
package prawo.jazdy.testy

import com.opencsv.CSVWriter
import java.io.File
import java.io.StringWriter
import prawo.jazdy.testy.database.DatabaseHandler

object SampleData {

    /**
     * Only JPG is written into the media folder by bucket(), under this name; MISSING is never
     * created, so rows that point at it name an object the bucket does not contain.
     */
    const val JPG = "sign.jpg"
    const val FILM = "film.wmv"
    const val MISSING = "missing.jpg"

    private const val ALL = "A,B,C,D,T,AM,A1,A2,B1,C1,D1"
    /**
     * Indexed by (k / 24) % 4, so the category set changes every 24 basic questions. ALL appears
     * twice, so half of those blocks allow every category.
     */
    private val basicCategories = listOf(ALL, ALL, "A,A1,A2,AM,B,B1,T", "B,C,C1,D,D1,T")
    private val specialCategories = listOf("A,A1,A2,AM", "B,B1", "C,C1", "D,D1", "T", "B,C,D,T", ALL)
    private val points = listOf("3", "3", "2", "1")
    private val topicQuestions = listOf(
        "Does this vertical sign allow you to drive straight on?",
        "Does this road marking allow you to change lanes here?",
        "Do you have priority at this intersection?",
        "Are you allowed to stop the vehicle in this position?",
        "Should you slow down and take extra care here?",
        "May you drive after taking a medicine that causes drowsiness?",
    )
    private val specialQuestions = listOf(
        "What is the speed limit for this vehicle outside built-up areas?" to listOf("70 km/h", "80 km/h", "90 km/h"),
        "How long may you drive without a break?" to listOf("4.5 hours", "6 hours", "9 hours"),
        "What must you check before setting off?" to listOf("The lights and brakes", "The radio", "Nothing"),
    )

    fun bucket(): File {
        val root = File("target/sample-bucket").absoluteFile
        val sheet = File(root, "arkusz/questionsx138.csv")
        val media = File(root, "multimedia5")
        sheet.parentFile.mkdirs()
        media.mkdirs()
        // Writes one CSV record per index from 0 until DatabaseHandler.rows, building the whole
        // text in memory first so it can be compared.
        val text = StringWriter().also { w -> CSVWriter(w).use { csv -> for (i in 0 until DatabaseHandler.rows) csv.writeNext(row(i)) } }.toString()
        // Rewrites the sheet only when its content changed; an unchanged sheet is left untouched.
        if (!sheet.isFile || sheet.readText() != text) sheet.writeText(text)
        File("src/test/resources/sample/sign.jpg").copyTo(File(media, JPG), overwrite = true)
        File("src/test/resources/sample/film.mp4").copyTo(File(media, "film.mp4"), overwrite = true)
        System.setProperty("storage.root", root.path)
        return root
    }

    /**
     * Even i gives a basic row and odd i gives a special row. Both rows of a pair share k, for
     * example i = 0 and i = 1 both have k = 0. Unset columns of the 31 stay empty.
     */
    private fun row(i: Int): Array<String> {
        val n = i + 1
        val k = i / 2
        val basic = i % 2 == 0
        val r = Array(31) { "" }
        r[0] = "$n"
        // The MISSING check comes first. For i = 150, i % 10 = 0 would give JPG, but the row gets
        // MISSING. Otherwise digits 0–4 give JPG, 5–7 give FILM and 8–9 give no media.
        r[14] = when {
            i % 300 == 150 -> MISSING
            i % 10 < 5 -> JPG
            i % 10 < 8 -> FILM
            else -> ""
        }
        if (basic) {
            val topic = k % 6
            // Three of every five basic questions get the answer T.
            r[13] = if (k % 5 < 3) "T" else "N"
            r[15] = "PODSTAWOWY"
            // Points change every six questions: k = 0..5 gives "3", and k = 18..23 gives "1".
            r[16] = points[(k / 6) % 4]
            r[17] = basicCategories[(k / 24) % 4]
            r[18] = "${topic + 1}"
            r[1] = "Pytanie $n (PL): czy w tej sytuacji postępujesz prawidłowo?"
            r[5] = "Question $n (EN): ${topicQuestions[topic]}"
            r[9] = "Frage $n (DE): Verhalten Sie sich in dieser Situation richtig?"
            r[27] = "Питання $n (UK): чи правильно ви дієте в цій ситуації?"
        } else {
            val (question, answers) = specialQuestions[k % 3]
            r[13] = "ABC"[k % 3].toString()
            r[15] = "SPECJALISTYCZNY"
            r[16] = points[(k / 7) % 4]
            r[17] = specialCategories[k % 7]
            r[1] = "Pytanie $n (PL): która odpowiedź jest prawidłowa?"
            r[5] = "Question $n (EN): $question"
            r[9] = "Frage $n (DE): Welche Antwort ist richtig?"
            r[27] = "Питання $n (UK): яка відповідь правильна?"
            for (a in 0..2) {
                val letter = "ABC"[a]
                r[2 + a] = "Odpowiedź $letter ($n)"
                // Rotates the answers so the first listed one lands under the letter chosen in
                // r[13]. For example, with k % 3 = 1, a = 1 (B) gets answers[0].
                r[6 + a] = answers[(a - k % 3 + 3) % 3]
                r[10 + a] = "Antwort $letter ($n)"
                r[28 + a] = "Відповідь $letter ($n)"
            }
        }
        if (i % 19 != 4) {
            val article = 1 + i % 140
            val section = 1 + i % 6
            r[19] = "Art. $article ust. $section ustawy Prawo o ruchu drogowym"
            r[22] = "Road Traffic Act, Article $article($section)"
            r[23] = "Straßenverkehrsgesetz, Art. $article Abs. $section"
        }
        // The German explanation is also skipped when i % 13 == 2.
        if (i % 17 != 6) {
            r[24] = "Question $n: the right answer is ${word(r[13], "Yes", "No")}, as the rule in the law text says."
            if (i % 13 != 2) r[25] = "Frage $n: Die richtige Antwort ist ${word(r[13], "Ja", "Nein")}, wie die Vorschrift sagt."
            r[26] = "Pytanie $n: prawidłowa odpowiedź to ${word(r[13], "Tak", "Nie")}, zgodnie z przepisem."
        }
        // These lines blank whole language blocks: English is columns 5–8, German 9–12 and
        // Ukrainian 27–30.
        if (i % 37 == 5) for (c in 5..8) r[c] = ""
        if (i % 29 == 3) for (c in 9..12) r[c] = ""
        if (i % 23 == 7) for (c in 27..30) r[c] = ""
        return r
    }

    /**
     * T and N become the yes or no word; answer letters A, B and C pass through unchanged.
     */
    private fun word(answer: String, yes: String, no: String) = when (answer) { "T" -> yes; "N" -> no; else -> answer }
}
