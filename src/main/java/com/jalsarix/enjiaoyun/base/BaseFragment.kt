/*
 * Base for plain fragments. onAttach keeps the host as an AppCompatActivity and as context, and
 * onCreateView stores the inflater and returns the view that initViews must assign. Helpers show
 * toasts through the application context, manage a progress dialog, and turn error codes into
 * messages, with a 401 sending the user to login.
 */
package com.jalsarix.enjiaoyun.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.T
import com.jalsarix.enjiaoyun.view.MyProgressDialog

abstract class BaseFragment : Fragment() {
    lateinit var v: View
    lateinit var mActivity: AppCompatActivity
    lateinit var mContext: Context
    lateinit var inflater: LayoutInflater
    /**
     * Unset until showProgessDialog, so dialogCancel before any show throws; each show creates a
     * new dialog and replaces this reference.
     */
    lateinit var dialog: MyProgressDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        initViews()
        return v
    }

    protected abstract fun initViews()

    fun showProgessDialog(cancelable : Boolean) {
        dialog = MyProgressDialog.createDialog(mActivity, cancelable)
    }

    fun dialogCancel() {
        dialog.cancel()
    }
    @SuppressLint("MissingSuperCall")
    override fun onAttach(context: Context) {
        mActivity = context as AppCompatActivity
        mContext =context
        super.onAttach(mActivity)
    }

    fun showErrMsg(code: String, msg: String) {
        when(code){
            "0" -> showMessage("网络连接异常")
            "401" -> {
                showMessage(msg)
                val context = MyApplication.appContext
                CommonUtils.uninstallUser()
                CommonUtils.deleteJpushAlias(context)
                // NEW_TASK is needed because the application context, not an activity, starts
                // login; CLEAR_TASK removes the existing screens.
                context.startActivity(Intent(
                    mActivity, LoginActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                ))
            }else -> showMessage(msg)
        }
    }

    fun showMessage(msg: String) {
        T.showShort(MyApplication.appContext, msg)
    }


}
