package prawo.jazdy.testy.Results

import prawo.jazdy.testy.ChoosedValues

object ResultsHelper {

    /**
     * Keeps the answer in the exam or learning answers. A question (column 0) has one entry: a new
     * answer replaces the earlier one.
     */
    fun saveQuestionAndAnswer(row: Array<String>, points: Int, answer: Int, exam: Boolean, learning: Boolean) {
        // One element may go into both lists.
        val element = ResultElement(row, points, answer)
        if (exam) keep(ChoosedValues.questionsAndAnswers, element)
        // The learning list is replaced elsewhere, so it is read anew here.
        if (learning) keep(ChoosedValues.learningAnswers, element)
    }

    private fun keep(list: ArrayList<ResultElement>, element: ResultElement) {
        // Column 0 identifies the question; -1 means no earlier answer.
        val index = list.indexOfFirst { it.row[0] == element.row[0] }
        if (index >= 0) list[index] = element else list.add(element)
    }

    // The question's points for the right answer, else 0.
    fun checkAnswer(answer: Int, trueAnswer: Int, points: Int): Int {
        // There are no partial points: a wrong answer scores 0.
        return if (answer == trueAnswer) points else 0
    }
}
