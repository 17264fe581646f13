/*
 * Receives the WeChat SDK's callbacks through the app-wide WeChat API object and turns a pay
 * answer into a local broadcast, then closes itself. A first start and a later intent take the
 * same path into handleIntent, and the SDK then calls onResp with the result.
 */
package com.jalsarix.enjiaoyun.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.utils.OrderPayUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付回调：把支付结果以本地广播 OrderPayUtil.ACTION（extra success）交给 OrderPayUtil，然后关闭。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent that is not a WeChat answer is dropped.
        if (!MyApplication.getWxapi().handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent just handed to the
        // SDK.
        setIntent(intent)
        if (!MyApplication.getWxapi().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Answers other than payment send no broadcast, but the screen still closes below.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Success is true only for ERR_OK, so a cancelled payment and a failed one both arrive
            // as false.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(OrderPayUtil.ACTION)
                    .putExtra("success", resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
