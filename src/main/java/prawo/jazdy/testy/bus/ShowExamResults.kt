package prawo.jazdy.testy.bus

// Opens the review of the finished exam.
class ShowExamResults
