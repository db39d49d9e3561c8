// Stand-in for the Umeng vendor push registrar of xiaomi (push service): no vendor server here; it logs the registration.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "register " + context.getPackageName());
    }
}
