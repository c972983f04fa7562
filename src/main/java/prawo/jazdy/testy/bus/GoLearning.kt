package prawo.jazdy.testy.bus

// The subscription check has finished.
class GoLearning
