// Stand-in for the Meizu push receiver (push service): hands a push message intent to the receiver.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        a(this, context, intent);
    }

    public void onMessage(Context context, String message) {
        android.util.Log.i("MzPushMessageReceiver", "message " + message);
    }

    public static void a(MzPushMessageReceiver receiver, Context context, Intent intent) {
        receiver.onMessage(context, intent.getStringExtra("message"));
    }
}
