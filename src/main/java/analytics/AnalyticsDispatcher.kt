package analytics

import actions.EventAction
import android.os.SystemClock

import media.ListenerGroup

/** Sends player events to its listeners, keeping the time of the latest event of each kind. */
class AnalyticsDispatcher {
    @JvmField
    val listeners = ListenerGroup()

    @JvmField
    val eventTimes = HashMap<Int, Long>()

    fun currentEventTime(): Long = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventFlag: Int, event: EventAction) {
        eventTimes[eventFlag] = eventTime
        listeners.sendEvent(eventFlag, event)
    }
}
