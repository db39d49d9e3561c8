/*
 * Keeps MainActivity's static WeChat pay event sink in step with Flutter's listen state, storing
 * the sink on listen and clearing it on cancel.
 */
package app.bridge.pay;

import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import mke.ziyoux.mkzy.MainActivity;

public final class WxEventStreamHandler implements EventChannel.StreamHandler {
    @Override
    public final void onCancel(Object arguments) {
        // Until the next onListen the sink stays null, so no WeChat pay result can reach Flutter.
        MainActivity.wechatEventSink = null;
        Log.w("WeChatPay", "WeChat pay callback EventChannel: onCancel, wxEventSink CLEARED! Further callbacks will be LOST until re-listen.");
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        MainActivity.wechatEventSink = events;
        Log.i("WeChatPay", "WeChat pay callback EventChannel: onListen SUCCESS, wxEventSink assigned (events=" + (events != null) + ")");
    }
}
