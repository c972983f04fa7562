package prawo.jazdy.testy.bus

// The connection is back.
class MessageEvent
