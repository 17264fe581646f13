/*
 * Shows a centered coupon dialog whose price text, background image and confirm-button image come
 * from the arguments Bundle filled by newInstance. initViews reads those arguments once, inflates
 * the layout and picks the button image from the type string. onClick then reports the user's
 * choice through rsp as a Boolean and dismisses.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil

/*
* 优惠券使用展示
* */
class CouponShowDialog : BaseDialogFragment(Gravity.CENTER, false), View.OnClickListener {
    var rsp: ResponseListener<Boolean>? = null
    var type = "0"

    /**
     * Passes 0 dp, converted by ScreenUtil with the application context, to the base class as the
     * custom height.
     */
    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.appContext, 0f)
    }

    /**
     * Cancel reports false and the confirm image reports true. rsp is optional, so with no
     * listener set the click only dismisses.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_common_toast_cancel -> {
                rsp?.response(false)
                dismiss()
            }
            R.id.tv_common_toast_qr -> {
                rsp?.response(true)
                dismiss()
            }
        }
    }

    companion object {
        /**
         * The keys price, imageBg and type must match the ones initViews reads back.
         */
        fun newInstance(price: String, imageBg: String, type: String): CouponShowDialog {
            val fragment = CouponShowDialog()
            val args = Bundle()
            args.putString("price", price)
            args.putString("imageBg", imageBg)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_coupon_show, null)
        val price = arguments?.getString("price")
        val imageBg = arguments?.getString("imageBg")
        val type = arguments?.getString("type")

        // 底部按钮
        v.findViewById<ImageView>(R.id.tv_common_toast_qr).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.tv_common_toast_cancel).setOnClickListener(this)
        // 价格与背景图
        v.findViewById<TextView>(R.id.tv_coupon_price).text = price
        // A null or empty URL skips Glide, leaving whatever the layout itself gives iv_coupon_bg.
        if (!imageBg.isNullOrEmpty()) Glide.with(context).load(imageBg).into(v.findViewById<ImageView>(R.id.iv_coupon_bg))
        // 按钮
        if (type == "0") {
            // Only the exact string "0" shows the price row with the coupon_use image. Any other
            // value, including a missing argument read as null, hides the row with GONE and shows
            // coupon_return; for example, type "1" takes the else branch.
            v.findViewById<LinearLayout>(R.id.layout_price).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.tv_common_toast_qr).setImageResource(R.mipmap.coupon_use)
        } else {
            v.findViewById<LinearLayout>(R.id.layout_price).visibility = View.GONE
            v.findViewById<ImageView>(R.id.tv_common_toast_qr).setImageResource(R.mipmap.coupon_return)
        }
    }

}
