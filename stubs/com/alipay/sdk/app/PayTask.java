// Stand-in for the Alipay SDK's PayTask (billing service): no payment can be made here, so every order answers
// unpaid (resultStatus "6001", the user-cancelled code).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (activity == null || orderInfo == null || orderInfo.isEmpty()) {
            throw new IllegalArgumentException("orderInfo is empty");
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
