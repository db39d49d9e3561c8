/*
 * Runs a one-time reaction when a watched view is attached to or detached from its window, and
 * kind chooses the reaction. Kind 0 puts a backdrop view in front of all other children of a group
 * and removes the listener on either event. Kind 1 acts only on attach: it passes the window token
 * of the still-living activity, together with the activity, to the sidecar.
 */
package app.tasks

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.window.layout.adapter.sidecar.SidecarCompat

import java.lang.ref.WeakReference

/**
 * The constructor used sets kind and so decides the casts below. Kind 0 pairs a ViewGroup with a
 * BackdropView. Kind 1 pairs a SidecarCompat with a WeakReference to the activity, so the listener
 * does not keep the activity from being collected.
 */
class AttachStateListener private constructor(
    val kind: Int,
    val target: Any,
    val payload: Any,
) : View.OnAttachStateChangeListener {

    // Adds the backdrop view at the bottom of the group.
    constructor(target: ViewGroup, payload: BackdropView) : this(0, target, payload)

    // Registers the activity's window token once the view is attached.
    constructor(target: SidecarCompat, activity: Activity) : this(1, target, WeakReference(activity))

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {
                val payloadView = payload as BackdropView
                val targetView = target as ViewGroup
                // Index 0 makes the backdrop the first child, so later children draw over it.
                // addView throws if the backdrop already has a parent.
                targetView.addView(payloadView, 0)
                view.removeOnAttachStateChangeListener(this)
            }
            else -> {
                val sidecar = target as SidecarCompat
                // The listener is removed before the activity is checked, so only one attempt is
                // made even if the activity has already been collected.
                view.removeOnAttachStateChangeListener(this)
                val weakActivity = payload as WeakReference<*>
                val activity = weakActivity.get() as? Activity
                val window = activity?.window
                val attributes = window?.attributes
                val token = attributes?.token
                
                // Nothing is passed when the activity is gone or its window has no token yet.
                if (activity != null && token != null) {
                    sidecar.c(token, activity)
                }
            }
        }
    }

    /**
     * Kind 0 does the same insertion on detach. Kind 1 ignores detach and stays registered until
     * an attach.
     */
    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                val payloadView = payload as BackdropView
                val targetView = target as ViewGroup
                targetView.addView(payloadView, 0)
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }
}
