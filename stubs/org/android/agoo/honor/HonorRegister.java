// Stand-in for the Umeng vendor push registrar of honor (push service): no vendor server here; it logs the registration.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {
    public static void register(Context context) {
        Log.i("HonorRegister", "register " + context.getPackageName());
    }
}
