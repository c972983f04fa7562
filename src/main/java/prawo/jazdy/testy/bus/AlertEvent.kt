package prawo.jazdy.testy.bus

// A picture or film could not be loaded.
class AlertEvent(val mediaName: String)
