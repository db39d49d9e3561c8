package app.tasks

import android.view.View

/** A view hosted in a parent; TaskRunnable kind 0 detaches it. */
class HostedView(@JvmField val view: View)
