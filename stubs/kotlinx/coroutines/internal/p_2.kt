// Stand-in for kotlinx.coroutines' scope coroutine: a Continuation that completes once, waiting while it has
// active children.
package kotlinx.coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.r_2
import kotlinx.coroutines.z_2

open class p_2<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
    @JvmField
    var activeChildren = 0

    @JvmField
    var state: Any? = null

    /** Completes with [proposed]; [z_2.e] while children are still active. */
    fun J(proposed: Any?): Any? {
        state = proposed
        return if (activeChildren > 0) z_2.e else proposed
    }

    override fun resumeWith(result: Result<T>) {
        J(result.fold({ it }, { r_2(it, false) }))
    }
}
