package app.tasks

import android.content.Context
import android.view.View

/** The view AttachStateListener puts at the bottom of a group. */
class BackdropView(context: Context) : View(context)
