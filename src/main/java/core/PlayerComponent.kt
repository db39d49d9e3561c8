package core

import media.EventQueue

/** A component of a player session; its player's event queue takes the indexed events. */
class PlayerComponent(@JvmField val session: Session) {
    class Session(@JvmField val player: Player)

    class Player(@JvmField val eventQueue: EventQueue)
}
