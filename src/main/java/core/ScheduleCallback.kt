/*
 * A fun interface, so a lambda can take the scheduling error, which may be null.
 */
package core

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
