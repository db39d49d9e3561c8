/*
 * An EventAction subclass for analytics events that adds nothing beyond its kind.
 */
package analytics

import actions.EventAction

class AnalyticsEventInvoker(kind: Int) : EventAction(kind)
