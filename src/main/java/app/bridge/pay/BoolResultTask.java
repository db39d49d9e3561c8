/*
 * Answers a Flutter method call on whatever thread runs it: kind 0 replies false.
 */
package app.bridge.pay;

import io.flutter.plugin.common.MethodChannel;

public final class BoolResultTask implements Runnable {
    public final MethodChannel.Result result;

    public final int kind;

    public BoolResultTask(int kind, MethodChannel.Result result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.result.success(Boolean.FALSE);
                return;
            // Every kind other than 0 replies notImplemented.
            default:
                this.result.notImplemented();
                return;
        }
    }
}
