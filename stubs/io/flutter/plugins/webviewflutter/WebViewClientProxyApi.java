// Stand-in for the webview_flutter plugin's WebView clients: each static member forwards one WebView callback to the client.
package io.flutter.plugins.webviewflutter;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import web.ResourceError;

/**
 * Neither client overrides the forwarded callbacks, so each helper runs Android's WebViewClient
 * default, which cancels an SSL error or a client certificate request. The plugin's clients report
 * these callbacks to Dart.
 */
public class WebViewClientProxyApi {

    /** The client for the compat API, whose error callback takes a ResourceError. */
    public static class WebViewClientCompatImpl extends WebViewClient {
        /**
         * This body is empty in the stub. The plugin's client reports the error to Dart.
         */
        public void onReceivedError(WebView view, WebResourceRequest request, ResourceError error) {
        }

        public static void t(WebViewClientCompatImpl client, WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(view, dontResend, resend);
        }

        public static void h(WebViewClientCompatImpl client, WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        public static void u(WebViewClientCompatImpl client, WebView view, WebResourceRequest request, ResourceError error) {
            client.onReceivedError(view, request, error);
        }

        public static void r(WebViewClientCompatImpl client, WebView view, WebResourceRequest request, WebResourceResponse response) {
            client.onReceivedHttpError(view, request, response);
        }

        public static void p(WebViewClientCompatImpl client, WebView view, ClientCertRequest request) {
            client.onReceivedClientCertRequest(view, request);
        }

        public static void A(WebViewClientCompatImpl client, WebView view, WebResourceRequest request) {
            client.shouldOverrideUrlLoading(view, request);
        }
    }

    /** The plain client. */
    public static class WebViewClientImpl extends WebViewClient {
        public static void c(WebViewClientImpl client, WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(view, dontResend, resend);
        }

        public static void n(WebViewClientImpl client, WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        public static void r(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        public static void l(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceResponse response) {
            client.onReceivedHttpError(view, request, response);
        }

        public static void s(WebViewClientImpl client, WebView view, WebResourceRequest request) {
            client.shouldOverrideUrlLoading(view, request);
        }

        public static void j(WebViewClientImpl client, WebView view, ClientCertRequest request) {
            client.onReceivedClientCertRequest(view, request);
        }
    }
}
