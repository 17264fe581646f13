/*
 * Shows a centered dialog, 500 dp high, that lists service-range tips as rows with an image and an
 * explanation. newInstance stores the tip list as a Serializable argument. initViews reads it
 * back, casts it to ArrayList and feeds it to the inner ServiceTipsAdapter, which loads each
 * bean's img through Glide and shows its explain as text. Only the close icon handles clicks, and
 * it just dismisses.
 */
package com.jalsarix.enjiaoyun.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.base.BaseDialogFragment
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.ScreenUtil
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity
import java.io.Serializable

/*
* 服务弹出层（服务范围）
* */
class ServiceDialog : BaseDialogFragment(Gravity.CENTER, true), View.OnClickListener {
    var rsp: ResponseListener<Boolean>? = null

    override fun getCustomHeight(): Int {
        return ScreenUtil.dp2px(MyApplication.appContext, 500f)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance(rangeOfServicesTip: List<GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean>): ServiceDialog {
            val fragment = ServiceDialog()
            val args = Bundle()
            // The list passed in must be Serializable for this cast and an ArrayList for the cast
            // in initViews; otherwise one of the two casts throws ClassCastException.
            args.putSerializable("rangeOfServicesTip", rangeOfServicesTip as Serializable)
            fragment.arguments = args
            return fragment
        }
    }


    override fun initViews() {
        v = inflater.inflate(R.layout.dialog_service, null)
        v.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        val bundle = arguments
        // Without arguments, or with no stored list, the RecyclerView gets neither a layout
        // manager nor an adapter and shows nothing.
        if (bundle != null) {
            val rangeOfServicesTip = bundle.getSerializable("rangeOfServicesTip")
            if (rangeOfServicesTip != null) {
                //初始化recyclerView
                v.findViewById<RecyclerView>(R.id.recyclerViewTips).layoutManager = LinearLayoutManager(context)
                // Building the adapter reads activity!!, so this must run while the fragment is
                // attached to an activity.
                v.findViewById<RecyclerView>(R.id.recyclerViewTips).adapter = ServiceTipsAdapter(rangeOfServicesTip as ArrayList<GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean>)
            }
        }
    }

    // 服务提示
    inner class ServiceTipsAdapter(data: List<GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean>) :
        BaseRecyclerAdapter<GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean>(
            activity!!,
            R.layout.item_service_dialog,
            data
        ) {
        /**
         * Rows with a null entity are left as they are. Otherwise img is loaded through Glide with
         * the dialog's context and explain is set as the text.
         */
        override fun bindData(holder: SuperHolder, position: Int, entity: GeneralIndexEntity.DataBeanX.RangeOfServicesTipBean?) {
            val convertView = holder.convertView
            if (entity != null) {
                Glide.with(this@ServiceDialog.context).load(entity.img).into(convertView.findViewById<ImageView>(R.id.iv_service_pic))
                convertView.findViewById<TextView>(R.id.tv_service_tips).text = entity.explain
            }
        }
    }
}
