// Stand-in for the WeChat OpenSDK's response (billing service): the result code the WeChat app returns.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
