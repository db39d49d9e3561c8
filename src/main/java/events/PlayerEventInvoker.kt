/*
 * An EventAction subclass for player events that carries only its kind.
 */
package events

import actions.EventAction

class PlayerEventInvoker(kind: Int) : EventAction(kind)
