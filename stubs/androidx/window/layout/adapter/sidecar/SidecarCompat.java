// Stand-in for androidx.window's sidecar adapter (a device's window-extensions service): keeps the activity
// registered for each window token.
package androidx.window.layout.adapter.sidecar;

import android.app.Activity;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class SidecarCompat {
    public final Map<IBinder, Activity> registeredWindows = new HashMap<>();

    public void c(IBinder windowToken, Activity activity) {
        registeredWindows.put(windowToken, activity);
    }
}
