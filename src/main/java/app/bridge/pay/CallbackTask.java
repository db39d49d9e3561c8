/*
 * Carries a target and three untyped arguments, and on run acts on them according to kind, casting
 * each back to the type that kind expects. Kind 0 sends the Alipay outcome map to a Flutter result
 * (SwitchTask kind 2 posts it on the UI thread), and kind 1 sends a Flutter error. Kinds 2 to 9
 * forward a WebView, a request or message, and a third object to static helpers of the WebView
 * client proxy classes.
 */
package app.bridge.pay;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import web.ResourceError;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The kind comes last here. Arguments that don't match the casts in that kind's branch make
     * run() throw ClassCastException.
     */
    public CallbackTask(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // For first "A", second "" and third "C" the reply is {resultStatus=A, memo=,
                // result=C, launched=true}. launched is always true here.
                Map map = MapsKt.mapOf(new Pair[]{new Pair<>("resultStatus", (String) this.first), new Pair<>("memo", (String) this.second), new Pair<>("result", (String) this.third), new Pair<>("launched", Boolean.TRUE)});
                ((MethodChannel.Result) this.target).success(map);
                return;
            // Kind 1 passes first as the error code, second as the message and third, uncast, as
            // the details.
            case 1:
                ((MethodChannel.Result) this.target).error((String) this.first, (String) this.second, this.third);
                return;
            // Kinds 2 to 5 target the compat client class and kinds 6 onward the plain one; each
            // passes its three arguments unchanged to the helper.
            case 2:
                WebViewClientProxyApi.WebViewClientCompatImpl.t((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (Message) this.second, (Message) this.third);
                return;
            case 3:
                WebViewClientProxyApi.WebViewClientCompatImpl.h((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (SslErrorHandler) this.second, (SslError) this.third);
                return;
            case 4:
                WebViewClientProxyApi.WebViewClientCompatImpl.u((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second, (ResourceError) this.third);
                return;
            case 5:
                WebViewClientProxyApi.WebViewClientCompatImpl.r((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second, (WebResourceResponse) this.third);
                return;
            case 6:
                WebViewClientProxyApi.WebViewClientImpl.c((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (Message) this.second, (Message) this.third);
                return;
            case 7:
                WebViewClientProxyApi.WebViewClientImpl.n((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (SslErrorHandler) this.second, (SslError) this.third);
                return;
            case 8:
                WebViewClientProxyApi.WebViewClientImpl.r((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second, (WebResourceError) this.third);
                return;
            // Any kind above 8 ends here, not only 9.
            default:
                WebViewClientProxyApi.WebViewClientImpl.l((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second, (WebResourceResponse) this.third);
                return;
        }
    }
}
