package prawo.jazdy.testy.bus

// Asks the screen to shake its check button (checkAnswer) or its next button as a hint.
class Shaking(val checkAnswer: Boolean)
