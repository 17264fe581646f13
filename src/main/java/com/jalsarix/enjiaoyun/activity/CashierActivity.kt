/*
 * Runs a checkout screen for one order. On start it reads the order and study ids from the
 * launching intent, fetches the order details through Api, and shows the post name and fee.
 * Tapping the WeChat or Alipay row stores a pay-way code, updates the label and swaps the tick
 * icons. The pay button needs a chosen pay way and a loaded order. It then hands both to
 * OrderPayUtil, and on success it logs, sends a purchase event to JAnalytics and closes the
 * screen.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.OrderDetailEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.OrderPayUtil

import cn.jiguang.analytics.android.api.Currency
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jiguang.analytics.android.api.PurchaseEvent

class CashierActivity : BaseActivity() {
        private var studyId: String? = null
        private var orderId: String? = null
        private var payUtil: OrderPayUtil? = null
        /**
         * An empty string means no payment method has been picked yet. Tapping the WeChat row sets
         * "0" and the Alipay row sets "1", and this code is passed unchanged to OrderPayUtil.pay.
         */
        private var payWay: String = ""
        /**
         * Stays null until getOrderDetail succeeds, so a pay tap before then, or after a failed
         * load, does nothing.
         */
        private var orderInfo: OrderDetailEntity.DataBean? = null

        override fun initViews() {
                setContentView(R.layout.activity_cashier)
                // Each extra is copied only when present, so a missing one leaves its field null
                // and null is what reaches Api.getOrderDetail.
                if (this.intent.getStringExtra("studyId") != null)
                        studyId = this.intent.getStringExtra("studyId")
                if (this.intent.getStringExtra("orderId") != null)
                        orderId = this.intent.getStringExtra("orderId")
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = "收银台"
                getOrderDetail()

        }

        override fun clickButton(v: View) {
                when (v.id) {
                        R.id.toolBarReturn -> finish()
                        R.id.layout_wx_pay -> {
                                payWay = "0"
                                val tvCashierPay = findViewById<TextView>(R.id.tv_cashier_pay)
                                tvCashierPay.text = "微信支付"
                                changePic(0)
                        }
                        R.id.layout_ali_pay -> {
                                payWay = "1"
                                val tvCashierPay = findViewById<TextView>(R.id.tv_cashier_pay)
                                tvCashierPay.text = "支付宝支付"
                                changePic(1)
                        }


                        // The pay helper is created on the first tap, before validation, and is
                        // reused on later taps.
                        R.id.tv_cashier -> {
                                if (payUtil == null)
                                        payUtil = OrderPayUtil.getInstance(this)
                                if (payWay.isEmpty()) {
                                        showMessage("请选择支付方式")
                                        return
                                }

                                // If the details never loaded there is no order id, and the tap is
                                // silently ignored with no message.
                                if (orderInfo?.orderId != null) {
                                        pay(orderInfo)
                                }

                        }

                }
        }

        /**
         * pos picks the selected entry of imgList, where 0 is WeChat and 1 is Alipay. For example,
         * pos 1 gives WeChat the unticked icon and Alipay the ticked one.
         */
        private fun changePic(pos: Int) {
                val ivAliPay = findViewById<ImageView>(R.id.cb_pay_alipay)
                val ivWxPay = findViewById<ImageView>(R.id.cb_pay_wxpay)
                val imgList = arrayOf(ivWxPay, ivAliPay)
                for (index in 0..1) {
                        if (pos == index) {
                                Glide.with(getContext()).load(R.mipmap.cb_xuanzhong_icon).dontAnimate().into(imgList[index])
                        } else {
                                Glide.with(getContext()).load(R.mipmap.cb_xuan_icon).dontAnimate().into(imgList[index])
                        }
                }
        }

        private fun getOrderDetail() {
                // The progress dialog is dismissed in both callbacks below, so it closes whether
                // the request succeeds or fails.
                showProgessDialog(false)

                Api.getOrderDetail(orderId, studyId, object : Cback<OrderDetailEntity> {
                        override fun onSuccess(data: OrderDetailEntity) {
                                // View updates are posted with runOnUiThread because the callback
                                // thread is not assumed to be the main thread.
                                runOnUiThread {
                                        dialogCancel()
                                        orderInfo = data.data
                                        findViewById<TextView>(R.id.tv_cashier_postName).text = data.data.postName
                                        // The fee is shown as received, after a yuan sign, so fee
                                        // "99.00" displays as "¥99.00".
                                        findViewById<TextView>(R.id.tv_cashier_fee).text = "¥" + (data.data.fee)
                                }
                        }

                        override fun onErr(errCode: String, errorDesc: String) {
                                runOnUiThread {
                                        dialogCancel()
                                        showErrMsg(errCode, errorDesc)
                                }
                        }
                })
        }

        /**
         * This parameter shadows the orderInfo field. The caller passes that same field.
         */
        private fun pay(orderInfo: OrderDetailEntity.DataBean?) {
                if (payUtil != null) {
                        payUtil!!.pay(payWay, orderInfo?.orderId, object : Cback<String> {
                                override fun onErr(errCode: String, errorDesc: String) {
                                        // The failure log is uploaded before switching to the UI
                                        // thread. Only the error message display runs there.
                                        CommonUtils.uploadLog("1", errorDesc, "支付失败")
                                        runOnUiThread {
                                                showErrMsg(errCode, errorDesc)
                                        }
                                }

                                override fun onSuccess(data: String) {
                                        CommonUtils.uploadLog("1", findViewById<TextView>(R.id.tv_cashier_pay).textColors.toString(), "支付成功")
                                        runOnUiThread {
                                                showMessage("支付成功")
                                                val event = PurchaseEvent()
                                                // A null fee is reported as price 0.0. The goods
                                                // count is always 1 and the currency is always CNY.
                                                JAnalyticsInterface.onEvent(getContext(), event.setPurchaseGoodsid(orderInfo?.orderId).setPurchaseGoodsname(orderInfo?.postName)
                                                        .setPurchasePrice(orderInfo?.fee?.toDouble() ?: 0.0).setPurchaseSuccess(true).setPurchaseCurrency(Currency.CNY).setPurchaseGoodsCount(1))
                                                // Closing the screen after a successful payment
                                                // keeps the same order from being paid again from
                                                // here.
                                                finish()
                                        }
                                }

                        })
                }

        }

}
