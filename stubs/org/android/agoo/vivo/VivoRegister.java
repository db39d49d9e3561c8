// Stand-in for the Umeng vendor push registrar of vivo (push service): no vendor server here; it logs the registration.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "register " + context.getPackageName());
    }
}
