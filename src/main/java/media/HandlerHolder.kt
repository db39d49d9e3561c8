/*
 * Carries the Handler that EventQueue.enqueue posts its tasks to.
 */
package media

import android.os.Handler

class HandlerHolder(@JvmField val handler: Handler)
