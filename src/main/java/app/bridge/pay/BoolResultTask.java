package app.bridge.pay;

import io.flutter.plugin.common.MethodChannel;

public final class BoolResultTask implements Runnable {
    public final MethodChannel.Result result;

    public final int kind;

    public BoolResultTask(int i, MethodChannel.Result result) {
        this.kind = i;
        this.result = result;
    }

    @Override
    public final void run() {
        int i = this.kind;
        MethodChannel.Result result = this.result;
        // Kind 0 answers false. Every other kind answers notImplemented.
        switch (i) {
            case 0:
                result.success(Boolean.FALSE);
                return;
            default:
                result.notImplemented();
                return;
        }
    }
}
