package prawo.jazdy.testy.bus

// Shows the question at index i of the exam's questions.
class DisplayQuestion(val i: Int)
