/*
 * Holds the FrameCounter whose render calls count the pending frames.
 */
package frames

class FrameController(@JvmField val renderer: FrameCounter)
