package prawo.jazdy.testy.Results

// One answered question: its sheet row, its points and the index of the answer given.
class ResultElement(val row: Array<String>, val points: Int, val answer: Int)
