// Stand-in for Flutter's PlatformViewsController (host program): keeps the platform views and disposes them all.
package io.flutter.plugin.platform;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    public final Map<Integer, View> platformViews = new HashMap<>();

    /** Disposes every platform view: each is detached from its parent and forgotten. */
    public static void b(PlatformViewsController controller) {
        for (View view : controller.platformViews.values()) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
        }
        controller.platformViews.clear();
    }
}
