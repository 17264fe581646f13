/*
 * Shows the signed-in user's orders in a pull-to-refresh list built on BaseSwipeCommonActivity. A
 * refresh resets pageNumber and calls getOrderIndex, which fetches the whole order index through
 * Api and passes a non-empty result to the base class's updateData; the adapter built in
 * initMyViews renders each row. Each row's order and invoice status codes choose its labels,
 * colours and visible buttons, and the pay, refund and invoice buttons open other screens with the
 * order's id. Load-more only stops the spinner, so every order comes from a single request.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeCommonActivity
import com.jalsarix.enjiaoyun.entity.OrderIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

class MyOrderListActivity : BaseSwipeCommonActivity<OrderIndexEntity.DataBean>() {

    override fun setContentView() {
        setContentView(R.layout.activity_order_list)
        // Fills the base class's swipeLayout field from this screen's layout.
        swipeLayout = findViewById<SuperSwipeRefreshLayout>(R.id.myacount_swipelayout)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "我的订单"
        isAlwaysRefresh = true
    }

    override fun initMyViews() {
        // convert runs for each row the ListView binds, often on a recycled view, so each branch
        // below sets the text, visibility and colour it depends on rather than trusting the view's
        // earlier state.
        adapter = object : CommonAdapter<OrderIndexEntity.DataBean>(context, dataLists, R.layout.item_order_list) {
            override fun convert(helper: ViewHolder, item: OrderIndexEntity.DataBean) {
                val convertView = helper.getConvertView()
                convertView.findViewById<TextView>(R.id.tv_orderId).text = "订单编号：" + item.orderNumber
                convertView.findViewById<TextView>(R.id.tv_order_studyName).text = item.postName.toString()
                convertView.findViewById<TextView>(R.id.tv_order_fee).text = "订单总额：" + item.fee
                // Both the total and the payable amount show the same fee value.
                convertView.findViewById<TextView>(R.id.tv_order_money).text = "应付：" + item.fee

                if (item.isInvoiceShow){
                    convertView.findViewById<TextView>(R.id.tv_order_kp).visibility = View.VISIBLE
                } else {
                    convertView.findViewById<TextView>(R.id.tv_order_kp).visibility = View.GONE
                }

                // Invoice status 0 keeps the button enabled and clickable; statuses 1 and 2
                // disable it, and a disabled view does not fire the click listener set further
                // down, so a second invoice request can't be started from this row.
                when(item.invoiceStatus){
                    0 -> {
                        convertView.findViewById<TextView>(R.id.tv_order_kp).isEnabled = true
                        convertView.findViewById<TextView>(R.id.tv_order_kp).text = "申请发票"
                        convertView.findViewById<TextView>(R.id.tv_order_kp).background = resources.getDrawable(R.drawable.stroke_gray_delete)
                        convertView.findViewById<TextView>(R.id.tv_order_kp).setTextColor(resources.getColor(R.color.ff666))
                    }
                    1 -> {
                        convertView.findViewById<TextView>(R.id.tv_order_kp).background = resources.getDrawable(R.drawable.stroke_gray_999)
                        convertView.findViewById<TextView>(R.id.tv_order_kp).isEnabled = false
                        convertView.findViewById<TextView>(R.id.tv_order_kp).text = "已申请发票"
                        convertView.findViewById<TextView>(R.id.tv_order_kp).setTextColor(resources.getColor(R.color.divider))
                    }
                    2 -> {
                        convertView.findViewById<TextView>(R.id.tv_order_kp).background = resources.getDrawable(R.drawable.stroke_gray_999)
                        convertView.findViewById<TextView>(R.id.tv_order_kp).isEnabled = false
                        convertView.findViewById<TextView>(R.id.tv_order_kp).text = "已开票"
                        convertView.findViewById<TextView>(R.id.tv_order_kp).setTextColor(resources.getColor(R.color.divider))
                    }
                }

                (convertView.findViewById<TextView>(R.id.iv_order_icon)).text = item.iconText
                // iconColor is taken as hex without the leading hash, so "FF6600" becomes
                // "#FF6600"; Color.parseColor accepts only RRGGBB or AARRGGBB and throws on
                // anything else.
                if(item.iconColor!=null){
                    val parseColor = Color.parseColor("#"+item.iconColor)
                    // mutate() gives this view its own copy of the drawable state, so recolouring
                    // one row does not recolour every other view sharing the same background
                    // resource; the cast needs the background to be a shape drawable.
                    val background  = convertView.findViewById<TextView>(R.id.iv_order_icon).background.mutate()
                    (background as GradientDrawable).setColor(parseColor)
                }

                //orderStatus	支付状态 0待支付 1已支付 2退款中 3已退款 4拒绝退款
                when(item.orderStatus){

                    // Unpaid: shows the payable amount and the pay button, hides refund, and
                    // labels the time as the order time.
                    0 -> {
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).setTextColor(resources.getColor(R.color.home))
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).text = "待支付"
                        convertView.findViewById<TextView>(R.id.tv_order_money).visibility = View.VISIBLE
                        convertView.findViewById<TextView>(R.id.tv_order_orderTime).text = "下单时间：" + item.orderTime
                        convertView.findViewById<TextView>(R.id.tv_order_pay).visibility = View.VISIBLE
                        convertView.findViewById<TextView>(R.id.tv_order_refund).visibility = View.GONE
                        convertView.findViewById<LinearLayout>(R.id.layout_order_bottom).visibility = View.VISIBLE
                    }

                    // Paid: swaps pay for the refund button, hides the payable amount and shows
                    // the payment time.
                    1 -> {
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).setTextColor(resources.getColor(R.color.home))
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).text = "已支付"
                        convertView.findViewById<TextView>(R.id.tv_order_orderTime).text = "支付时间：" + item.payTime
                        convertView.findViewById<TextView>(R.id.tv_order_pay).visibility = View.GONE
                        convertView.findViewById<TextView>(R.id.tv_order_refund).visibility = View.VISIBLE
                        convertView.findViewById<TextView>(R.id.tv_order_money).visibility = View.GONE
                        convertView.findViewById<LinearLayout>(R.id.layout_order_bottom).visibility = View.VISIBLE
                    }

                    // Refund in progress is the only status drawn in red; statuses 2 to 4 hide the
                    // whole bottom bar instead of setting each button.
                    2 -> {
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).text = "退款中"
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).setTextColor(resources.getColor(R.color.red))
                        convertView.findViewById<TextView>(R.id.tv_order_orderTime).text = "申请退款时间：" + item.refundApplyTime
                        convertView.findViewById<LinearLayout>(R.id.layout_order_bottom).visibility = View.GONE
                    }

                    3 -> {
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).setTextColor(resources.getColor(R.color.home))
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).text = "已退款"
                        convertView.findViewById<TextView>(R.id.tv_order_orderTime).text = "退款时间：" + item.refundTime
                        convertView.findViewById<LinearLayout>(R.id.layout_order_bottom).visibility = View.GONE
                    }

                    // Refund refused still shows the refund application time, like status 2.
                    4 -> {
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).setTextColor(resources.getColor(R.color.home))
                        convertView.findViewById<TextView>(R.id.tv_orderStatus).text = "拒绝退款"
                        convertView.findViewById<TextView>(R.id.tv_order_orderTime).text = "申请退款时间：" + item.refundApplyTime
                        convertView.findViewById<LinearLayout>(R.id.layout_order_bottom).visibility = View.GONE
                    }
                }

                // Listeners are set again on every bind so they capture this row's item; a
                // recycled view would otherwise keep the order id of whatever row it last showed.
                convertView.findViewById<TextView>(R.id.tv_order_refund).setOnClickListener {
                    startActivity(Intent(this@MyOrderListActivity.context,ApplyRefundActivity::class.java).putExtra("orderId",item.orderId))
                }

                convertView.findViewById<TextView>(R.id.tv_order_kp).setOnClickListener {
                    // The invoice screen also gets postName along with the order id.
                    startActivity(Intent(this@MyOrderListActivity.context,ApplicationInvoiceActivity::class.java).putExtra("orderId",item.orderId).putExtra("postName",item.postName))
                }

                convertView.findViewById<TextView>(R.id.tv_order_pay).setOnClickListener {
                    startActivity(Intent(this@MyOrderListActivity.context,CashierActivity::class.java).putExtra("orderId",item.orderId))
                }

            }
        }

        val detailView = findViewById<ListView>(R.id.myacount_detail)
        detailView.setAdapter(adapter)

    }

    /**
     * pageNumber is reset to 1 for the base class, although getOrderIndex sends no page value of
     * its own.
     */
    override fun getRefreshData() {
        pageNumber = 1
        getOrderIndex()
    }

    /**
     * No further page is requested; this just ends the load-more spinner.
     */
    override fun getLoadMoreData() {
        stopRefreshAndLoad()
    }

    private fun getOrderIndex(){
        showProgessDialog(false)
        Api.getOrderIndex(object :Cback<OrderIndexEntity>{
            override fun onSuccess(data: OrderIndexEntity) {
                // View work after the request is posted through runOnUiThread, and each path
                // closes the dialog and stops the refresh indicator first so neither stays
                // spinning.
                runOnUiThread {
                    dialogCancel()
                    stopRefreshAndLoad()
                    // Only a non-null, non-empty list reaches updateData; on an empty result the
                    // rows already in the adapter are left as they are and the no-data layout is
                    // shown over them.
                    if(data.data!=null&&data.data!!.size>0){
                        updateData(data.data!!)
                        findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                    }
                }
            }

            // On failure the no-data layout is shown and the error code and description are passed
            // to showErrMsg.
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    stopRefreshAndLoad()
                    findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                    showErrMsg(errCode,errorDesc)
                }
            }
        })
    }

    /**
     * Only the title bar's right-hand view is handled here, and it closes the screen.
     */
    override fun clickButton(v: View) {
        when (v.id) {
            R.id.iv_titleBar_right -> finish()
        }
    }
}
