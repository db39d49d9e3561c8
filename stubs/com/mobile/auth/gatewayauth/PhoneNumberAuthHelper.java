// Stand-in for the phone-number auth SDK (sign-in service). No carrier can be reached here, so by default it can't
// sign in: the environment check and the login answer the listener with a failure code. Only a test's own call to
// setCarrierToken makes the environment usable and the login answer that token.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    public static final String CODE_ENV_OK = "600024";
    public static final String CODE_PAGE_SHOWN = "600001";
    public static final String CODE_TOKEN_OK = "600000";
    public static final String CODE_NO_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;
    private static String carrierToken;

    private final Reporter reporter = new Reporter();
    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private String sdkInfo;
    private boolean loginPageShown;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    /** Test-only: a carrier that answers this token (null: none reachable). */
    public static void setCarrierToken(String token) {
        carrierToken = token;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public AuthUIControlClickListener getUIClickListener() {
        return uiClickListener;
    }

    private boolean usable() {
        return sdkInfo != null && !sdkInfo.isEmpty() && carrierToken != null;
    }

    private void answer(boolean success, String code, String msg, String token) {
        TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        String json = TokenRet.toJson(code, msg, token);
        if (success) {
            listener.onTokenSuccess(json);
        } else {
            listener.onTokenFailed(json);
        }
    }

    /**
     * The type argument is ignored in this stub.
     */
    public void checkEnvAvailable(int type) {
        if (usable()) {
            answer(true, CODE_ENV_OK, "终端支持认证", null);
        } else {
            answer(false, CODE_NO_NETWORK, "移动网络未开启", null);
        }
    }

    /**
     * Answers at once, on the caller's thread, and ignores context and timeout. The SDK instead
     * shows its auth page and delivers the token later.
     */
    public void getLoginToken(Context context, int timeout) {
        if (!usable()) {
            answer(false, CODE_NO_NETWORK, "移动网络未开启", null);
            return;
        }
        loginPageShown = true;
        answer(true, CODE_PAGE_SHOWN, "唤起授权页成功", null);
        answer(true, CODE_TOKEN_OK, "获取token成功", carrierToken);
    }

    public void quitLoginPage() {
        loginPageShown = false;
    }

    public boolean isLoginPageShown() {
        return loginPageShown;
    }

    /**
     * This body is empty, as are the page and XML-config calls below. No auth page exists in this
     * stub for them to change.
     */
    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        registerViews.put(id, config);
    }

    public Map<String, AuthRegisterViewConfig> getRegisterViews() {
        return registerViews;
    }

    public void removeAuthRegisterViewConfig() {
        registerViews.clear();
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.authUIConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    public static class Reporter {
        public boolean loggerEnabled;

        public void setLoggerEnable(boolean enable) {
            loggerEnabled = enable;
        }
    }
}
