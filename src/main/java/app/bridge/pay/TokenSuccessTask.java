/*
 * Sends one success reply to a Flutter result. Kind 0 wraps the token as {success=true, token=…}.
 * Every other kind sends the bare string, or null when it is empty.
 */
package app.bridge.pay;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class TokenSuccessTask implements Runnable {
    public final MethodChannel.Result result;
    public final String value;
    public final int kind;

    public TokenSuccessTask(MethodChannel.Result result, String token, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = token;
    }

    @Override
    public final void run() {
        String resultData = null;
        switch (this.kind) {
            case 0:
                // Exceptions from the reply, such as a result already answered, are swallowed.
                try {
                    Map map = MapsKt.mapOf(new Pair[]{new Pair<>("success", Boolean.TRUE), new Pair<>("token", this.value)});
                    this.result.success(map);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                // Kind 1 and the default branch behave the same. An empty string is sent as null,
                // and value must be non-null here or length() throws.
                if (this.value.length() != 0) {
                    resultData = this.value;
                }
                this.result.success(resultData);
                return;
            default:
                if (this.value.length() != 0) {
                    resultData = this.value;
                }
                this.result.success(resultData);
                return;
        }
    }
}
