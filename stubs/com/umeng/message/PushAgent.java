// Stand-in for the Umeng push agent (push service): there is no push server here, so every registration
// answers the callback's failure.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        callback.onFailure("-1", "push server unreachable");
    }
}
