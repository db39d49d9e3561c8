package mke.ziyoux.mkzy.wxapi

import android.app.Activity
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import mke.ziyoux.mkzy.AppConfig
import mke.ziyoux.mkzy.MainActivity

/**
 * The activity the WeChat app returns pay results to. The result goes on to the Dart side through
 * MainActivity.postWechatPayResult, then this activity finishes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID).handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        MainActivity.postWechatPayResult(resp.errCode)
    }
}
