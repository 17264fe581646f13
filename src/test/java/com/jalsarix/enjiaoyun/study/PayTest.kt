/*
 * Exercises the cashier, the WeChat pay callback, the order list, refund and invoice screens
 * against BackendRule's backend, asserting on its studyOrders records and on the events
 * JAnalyticsInterface has recorded. cashier logs in, opens CashierActivity with a studyId or
 * orderId extra and waits until the fee label shows 299.00, so later clicks act on a loaded order.
 * A WeChat answer is delivered by building WXPayEntryActivity from an intent that weChatAnswer
 * assembles, holding a PayResp bundle and the message extras. The tests check which open cashier
 * receives the answer and that the order record itself stays unpaid.
 */
package com.jalsarix.enjiaoyun.study

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.ApplicationInvoiceActivity
import com.jalsarix.enjiaoyun.activity.ApplyRefundActivity
import com.jalsarix.enjiaoyun.activity.CashierActivity
import com.jalsarix.enjiaoyun.activity.MyOrderListActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.waitFor
import com.jalsarix.enjiaoyun.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Issue 6: paying (billing answers unpaid), the WeChat pay callback, orders, refund and invoice. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule val backend = BackendRule()

    /**
     * first throws when no order has the id, so a missing order fails at the lookup.
     */
    private fun order(id: String) = backend.state.array("studyOrders").map { it.asJsonObject }.first { it.str("orderId") == id }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun cashier(extra: String, value: String): CashierActivity {
        backend.loginAs()
        val intent = Intent(MyApplication.appContext, CashierActivity::class.java).putExtra(extra, value)
        return Robolectric.buildActivity(CashierActivity::class.java, intent).setup().get().also { a ->
            waitFor { a.text(R.id.tv_cashier_fee) == "¥299.00" }
        }
    }

    /** The pay result as WeChat hands it to the app's WXPayEntryActivity. */
    private fun weChatAnswer(errCode: Int): Intent {
        val extras = Bundle()
        // The prepayId is copied from order 9001, so the response names the same payment the
        // cashier asked for.
        PayResp().apply { this.errCode = errCode; prepayId = order("9001").str("prepayId") }.toBundle(extras)
        val content = "weixin://sendresp"
        val sdk = 0x27000D00
        // The checksum extra is computed from the same content, SDK version and package values
        // that are put beside it, so all four must change together.
        return Intent(MyApplication.appContext, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
    }

    /**
     * With no method chosen the choose-payment toast shows. With Alipay the billing answers
     * unpaid: the failure toast shows, order 9001 keeps status 0 with payWay "1", the cashier
     * stays open and no successful event for goods 9001 is recorded.
     */
    @Test fun alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
        val a = cashier("studyId", "102")
        a.click(R.id.tv_cashier)
        waitFor { toast() == "请选择支付方式" }
        a.click(R.id.layout_ali_pay)
        a.click(R.id.tv_cashier)
        waitFor { toast() == "支付失败" }
        assertEquals(0, order("9001").get("orderStatus").asInt)
        assertEquals("1", order("9001").str("payWay"))
        assertFalse(a.isFinishing)
        assertTrue(JAnalyticsInterface.events.none { it.goodsId == "9001" && it.success })
    }

    @Test fun weChatResultComesBackThroughWXPayEntryActivity() {
        val a = cashier("orderId", "9001")
        a.click(R.id.layout_wx_pay)
        a.click(R.id.tv_cashier)
        // no WeChat on this device: the request stops there
        waitFor { toast() == "未安装微信!" }
        // WeChat reports a cancelled payment
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get()
        // The entry screen finishes as soon as it has passed the result on, whether the payment
        // failed or succeeded.
        assertTrue(entry.isFinishing)
        waitFor { toast() == "交易失败" }
        assertFalse(a.isFinishing)
        // a test's own answer of paid: the screen reports it and closes; the order is the server's to mark
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(BaseResp.ErrCode.ERR_OK)).setup()
        // After ERR_OK the open cashier finishes with the success toast and records one event for
        // goods 9001 at price 299.0, while the order's status stays 0.
        waitFor { a.isFinishing }
        assertEquals("支付成功", toast())
        val event = JAnalyticsInterface.events.last()
        assertEquals("9001", event.goodsId)
        assertEquals(299.0, event.price, 0.0)
        assertEquals(0, order("9001").get("orderStatus").asInt)
        // a later payment from a new cashier screen reaches that screen alone
        val paid = JAnalyticsInterface.events.count { it.success }
        val b = cashier("orderId", "9001")
        b.click(R.id.layout_wx_pay)
        b.click(R.id.tv_cashier)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(BaseResp.ErrCode.ERR_OK)).setup()
        waitFor { b.isFinishing }
        assertEquals(paid + 1, JAnalyticsInterface.events.count { it.success })
    }

    @Test fun orderRowsKeepTheirOwnColoursAndRefundNeedsFiftyCharacters() {
        backend.loginAs()
        val c = Robolectric.buildActivity(MyOrderListActivity::class.java).setup()
        val a = c.get()
        val list = a.findViewById<ListView>(R.id.myacount_detail)
        waitFor { list.adapter.count == 3 }
        val rows = (0 until 3).map { list.adapter.getView(it, null, list) }
        // Each icon's background is a GradientDrawable, and the default colour of its colour state
        // list is compared in row order.
        val colours = rows.map { (it.findViewById<TextView>(R.id.iv_order_icon).background as GradientDrawable).color!!.defaultColor }
        // The literals such as 0xFF3296FA are Longs because they exceed Int range, and toInt turns
        // them into the signed ints Android colours use.
        assertEquals(listOf(0xFF3296FA, 0xFF2EB872, 0xFFFF9D00).map { it.toInt() }, colours)
        // a pending order drawn in a paid order's recycled row shows its amount again
        val pending = list.adapter.getView(0, list.adapter.getView(1, null, list), list)
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.tv_order_money).visibility)

        // Row 1's refund button must start the refund screen with orderId "9002".
        rows[1].findViewById<View>(R.id.tv_order_refund).performClick()
        val intent = nextStarted(a)
        assertEquals("9002", intent.getStringExtra("orderId"))
        val refund = Robolectric.buildActivity(ApplyRefundActivity::class.java, intent).setup().get()
        val reason = refund.findViewById<EditText>(R.id.et_refund_reason)
        // 49 characters is one short of the 50-character minimum, so the submit is refused and
        // order 9002 keeps status 1. At 50 it passes and the status becomes 2.
        reason.setText("课".repeat(49))
        refund.click(R.id.tv_refund_submit)
        waitFor { toast() == "退款原因不得少于50字" }
        assertEquals(1, order("9002").get("orderStatus").asInt)
        reason.setText("课".repeat(50))
        refund.click(R.id.tv_refund_submit)
        waitFor { refund.isFinishing }
        assertEquals(2, order("9002").get("orderStatus").asInt)
        // back on the list, and a refunding order's red doesn't stay in its recycled row
        c.pause().resume()
        waitFor { a.dataLists[1].orderStatus == 2 }
        val again = list.adapter.getView(0, list.adapter.getView(1, null, list), list)
        // Row 0 drawn into row 1's recycled view must get its own blue text, not the refunding
        // row's colour.
        assertEquals(0xFF3296FA.toInt(), again.findViewById<TextView>(R.id.tv_orderStatus).currentTextColor)
    }

    /**
     * Confirming without a title is refused. With a title, a tax number and rb_confirm_qy checked,
     * order 9002 gets invoiceStatus 1 and its invoice's open_id is "2".
     */
    @Test fun invoiceApplication() {
        backend.loginAs()
        val intent = Intent(MyApplication.appContext, ApplicationInvoiceActivity::class.java)
            .putExtra("orderId", "9002").putExtra("postName", "特种作业安全培训")
        val a = Robolectric.buildActivity(ApplicationInvoiceActivity::class.java, intent).setup().get()
        a.click(R.id.tv_invoice_confirm)
        waitFor { toast() == "请输入发票抬头" }
        a.findViewById<EditText>(R.id.et_invoice_title).setText("某某安全科技有限公司")
        a.findViewById<EditText>(R.id.et_invoice_no).setText("91110000000000000X")
        a.click(R.id.rb_confirm_qy)
        a.click(R.id.tv_invoice_confirm)
        waitFor { a.isFinishing }
        assertEquals("提交成功", toast())
        assertEquals(1, order("9002").get("invoiceStatus").asInt)
        assertEquals("2", order("9002").getAsJsonObject("invoice").str("open_id"))
    }
}
