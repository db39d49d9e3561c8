// Stand-in for the WeChat OpenSDK's event handler (billing service): receives the WeChat app's response.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
