/*
 * Turns the login SDK's token callbacks into one reply to MainActivity's pending Flutter login
 * call. Both callbacks parse the SDK's JSON with TokenRet.fromJson and treat missing fields as
 * empty strings. Failures go through activity.completePendingLogin with a normalised code and
 * message. A success that carries a token posts a TokenSuccessTask on the activity's handler,
 * clears pendingLoginResult, dismisses the auth page and removes the listeners.
 */
package app.bridge.pay;

import android.util.Log;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import io.flutter.plugin.common.MethodChannel;

import mke.ziyoux.mkzy.MainActivity;

public final class AliAuthListener implements TokenResultListener {
    public final MainActivity activity;

    public AliAuthListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTokenFailed(String data) {
        MainActivity activity = this.activity;
        String errCode = "";
        String errMsg = "";
        // Null data or unparseable JSON leaves both strings empty, so the default branch reports
        // an empty code with the plain failure text.
        if (data != null) {
            try {
                TokenRet result = TokenRet.fromJson(data);
                errCode = result.getCode();
                if (errCode == null) {
                    errCode = "";
                }
                errMsg = result.getMsg();
                if (errMsg == null) {
                    errMsg = "";
                }
            } catch (Exception e) {
            }
        }
        Log.w("AliAuth", "onTokenFailed code=" + errCode + ", msg=" + errMsg);
        // Three codes collapse to one reported code with no message. One code is rewritten to
        // another code plus the marker __SWITCH_SMS__. Every other code passes through unchanged.
        switch (errCode) {
            case "700000":
            case "700010":
            case "700011":
                activity.completePendingLogin("700000", "");
                break;
            case "700001":
                activity.completePendingLogin("700002", "__SWITCH_SMS__");
                break;
            default:
                String finalMsg = errMsg;
                // When the SDK gave no message, one is built from the code: code 123 with no
                // message yields "登录失败 (123)", and no code at all yields just "登录失败".
                if (finalMsg.length() <= 0) {
                    finalMsg = errCode.length() > 0 ? "登录失败 (" + errCode + ")" : "登录失败";
                }
                activity.completePendingLogin(errCode, finalMsg);
                break;
        }
    }

    @Override
    public final void onTokenSuccess(String data) {
        MainActivity activity = this.activity;
        // Null data is ignored entirely: no reply is sent and the listeners stay registered.
        if (data != null) {
            try {
                TokenRet result = TokenRet.fromJson(data);
                String code = result.getCode();
                if (code == null) {
                    code = "";
                }
                Log.i("AliAuth", "onTokenSuccess code=" + code);
                // 600001 only logs and keeps waiting. Codes other than 600001 and 600000 are
                // logged and otherwise ignored.
                if (code.equals("600001")) {
                    Log.i("AliAuth", "授权页唤起成功 (600001)，等待用户操作");
                } else if (code.equals("600000")) {
                    String token = result.getToken();
                    if (token == null) {
                        token = "";
                    }
                    Log.i("AliAuth", "获取 token 成功，len=" + token.length());
                    MethodChannel.Result pendingResult = activity.pendingLoginResult;
                    // Nulling pendingLoginResult after posting means the Flutter call gets one
                    // reply even if a later callback arrives.
                    if (pendingResult != null) {
                        activity.handler.post(new TokenSuccessTask(pendingResult, token, 0));
                        activity.pendingLoginResult = null;
                    }
                    activity.dismissAuthPage();
                    activity.clearAuthListeners();
                }
            } catch (Exception e) {
                // This catch also covers dismissAuthPage and clearAuthListeners, because they run
                // inside the try.
                Log.e("AliAuth", "handleTokenSuccess parse error", e);
                activity.completePendingLogin("", "解析登录结果失败");
            }
        }
    }
}
