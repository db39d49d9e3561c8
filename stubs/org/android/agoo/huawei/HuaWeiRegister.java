// Stand-in for the Umeng vendor push registrar of Huawei (push service): it needs HMS Core on the device and
// fails without it; with it, it logs the registration.
package org.android.agoo.huawei;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("HMS Core not installed");
        }
        Log.i("HuaWeiRegister", "register " + context.getPackageName());
    }
}
