// Stand-in for the Umeng vendor push registrar of oppo (push service): no vendor server here; it logs the registration.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "register " + context.getPackageName());
    }
}
