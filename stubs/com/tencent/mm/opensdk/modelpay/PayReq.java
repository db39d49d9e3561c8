// Stand-in for the WeChat OpenSDK's pay request (billing service): the fields the app sets and their check.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /** Every field must be set and non-empty. */
    public boolean checkArgs() {
        for (String value : new String[]{appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
