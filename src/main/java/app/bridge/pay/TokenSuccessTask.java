package app.bridge.pay;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import mke.ziyoux.mkzy.MainActivity;

/**
 * Kind 0 wraps the token in a success map. Every other kind replies with the bare string.
 */
public final class TokenSuccessTask implements Runnable {
    public final MethodChannel.Result result;
    public final String value;
    public final int kind;

    public TokenSuccessTask(MethodChannel.Result result, String token, int i) {
        this.kind = i;
        this.result = result;
        this.value = token;
    }

    @Override
    public final void run() {
        String resultData = null;
        switch (this.kind) {
            case 0:
                MethodChannel.Result result1 = this.result;
                String str = this.value;
                EventChannel.EventSink sink = MainActivity.wechatEventSink;
                // Any exception from success, such as a second reply, is dropped silently.
                try {
                    Map map = MapsKt.mapOf(new Pair[]{new Pair<>("success", Boolean.TRUE), new Pair<>("token", str)});
                    result1.success(map);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                MethodChannel.Result result2 = this.result;
                String token = this.value;
                // An empty string is replied as null. A null value throws NullPointerException at
                // length().
                if (token.length() != 0) {
                    resultData = token;
                }
                result2.success(resultData);
                return;
            // Same as kind 1, and used for every kind other than 0 and 1.
            default:
                MethodChannel.Result pay = this.result;
                String json = this.value;
                if (json.length() != 0) {
                    resultData = json;
                }
                pay.success(resultData);
                return;
        }
    }
}
