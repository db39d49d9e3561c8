// Stand-in for the phone-number auth SDK's result listener (sign-in service).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
