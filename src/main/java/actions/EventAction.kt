package actions

/** An event of a kind, sent to listeners; the analytics and player events are this type too. */
open class EventAction(@JvmField val kind: Int)
