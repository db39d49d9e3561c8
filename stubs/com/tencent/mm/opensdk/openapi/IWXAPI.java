// Stand-in for the WeChat OpenSDK's API (billing service): hands a pay request to the WeChat app by intent and
// reads the app's answer back from the intent it returns. No payment is ever made here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private final Context context;
    private String registeredAppId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.registeredAppId = appId;
    }

    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return appId != null && !appId.isEmpty();
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the WeChat app with the request; false when it can't be started. */
    public boolean sendReq(PayReq req) {
        Intent intent = new Intent("com.tencent.mm.opensdk.PAY").setPackage(WECHAT_PACKAGE)
                .putExtra("appId", registeredAppId).putExtra("partnerId", req.partnerId)
                .putExtra("prepayId", req.prepayId).putExtra("nonceStr", req.nonceStr)
                .putExtra("timeStamp", req.timeStamp).putExtra("package", req.packageValue)
                .putExtra("sign", req.sign).putExtra("callerPackage", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Hands the response carried by an intent from the WeChat app to the handler; false when it carries none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        handler.onResp(resp);
        return true;
    }
}
