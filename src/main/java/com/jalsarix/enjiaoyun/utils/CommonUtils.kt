/*
 * A singleton of app-wide helpers built around the "token" and "appId" values kept through
 * SPUtils: login checks read the token, uninstallUser blanks it, and goToService writes appId
 * before starting a screen. The network helpers hand Api calls a Cback and then move to the UI
 * thread through runOnUiThread before showing toasts or SingleToastDialog, or starting activities.
 * getOrderDetail and getPayInfo form a chain: the first shows the progress dialog and the second
 * dismisses it once payment info arrives, or either call dismisses it on failure. Other helpers
 * format free storage and RAM, set or delete a JPush alias, and start Baidu OCR token setup.
 */
package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.dialog.UpdateAppDialog
import com.jalsarix.enjiaoyun.entity.AuthMistakeEntity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.OrderDetailEntity
import com.jalsarix.enjiaoyun.entity.PayMentEntity
import com.jalsarix.enjiaoyun.entity.UpdateEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.version.SystemType
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity

object CommonUtils {

    //判断本地是否缓存token
    fun loadToken(): Boolean {
        // An empty stored token, which is exactly what uninstallUser writes, makes this return
        // false.
        val token = SPUtils.get(MyApplication.appContext, "token", "") as String
        return token.isNotEmpty()
    }

    /**
     * An empty appId returns false; goToService is the only helper here that writes this key.
     */
    fun appIdNotEmpty(): Boolean {
        val appId = SPUtils.get(MyApplication.appContext, "appId", "") as String
        return appId.isNotEmpty()
    }

    /**
     * Reads the stored value on every access, so it reflects the latest write by goToService.
     */
    val appId: String
        get() = SPUtils.get(MyApplication.appContext, "appId", "") as String

    /**
     * Routing depends on the bean's type. An H5 type opens PublicH5Activity with the bean's url
     * and title as extras and leaves the caller running. Any other type opens MainActivity and
     * finishes the caller, so Back does not return to it.
     */
    fun goToService(
        rangeOfServicesBean: GeneralIndexEntity.DataBeanX.RangeOfServicesBean?,
        activity: Activity
    ) {
        rangeOfServicesBean?.let {
            // appId is stored before navigating, so appId and appIdNotEmpty see it on the next
            // screen. A null bean stores and starts nothing.
            SPUtils.put(MyApplication.appContext, "appId", rangeOfServicesBean.appId)
            if (rangeOfServicesBean.type == SystemType.H5.value) {
                activity.startActivity(
                    Intent(activity, PublicH5Activity::class.java)
                        .putExtra("url", rangeOfServicesBean.url)
                        .putExtra(
                            "title",
                            rangeOfServicesBean.title
                        )
                )
            } else {
                activity.startActivity(
                    Intent(activity, MainActivity::class.java)
                )
                activity.finish()
            }
        }
    }

    /**
     * With no saved token, cls is ignored and LoginActivity opens instead. For example, after
     * uninstallUser, goCheckLogin(a, X::class.java) shows the login screen. A null activity makes
     * both branches do nothing.
     */
    fun goCheckLogin(activity: Activity?, cls: Class<*>) {
        if (!loadToken()) {
            activity?.startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            activity?.startActivity(Intent(activity, cls))
        }
    }


    /**
     * Maps an authentication result code to a message. Codes 3 and 4 share one text, and 9 and 10
     * give the same text. An unknown code falls to the empty else, so the raw code string itself
     * is shown.
     */
    fun realPeopleMessage(code: String, activity: AppCompatActivity) {
        var msg = code
        when (code) {
            "-1" -> {
                msg = "认证不通过，可能是用户主动退出或身份证校验异常"
            }
            "3", "4" -> {
                msg = "认证不通过，可能是照片模糊或身份信息不匹配"
            }
            "5" -> {
                msg = "认证不通过，可能是身份证已超过有效期"
            }
            "6" -> {
                msg = "认证不通过，可能是人脸与身份证头像不一致"
            }
            "7" -> {
                msg = "认证不通过，可能是人脸与公安网照片不一致"
            }
            "8" -> {
                msg = "认证不通过，可能是刚拍摄的身份证照片非原件"
            }
            "9" -> {
                msg = "认证不通过，可能是非账户本人操作"
            }
            "10" -> {
                msg = "认证不通过，可能是非账户本人操作"
            }
            "11" -> {
                msg = "认证不通过，可能是公安网照片缺失"
            }
            "12" -> {
                msg = "认证不通过，可能公安网系统异常"
            }
            "-2" -> {
                msg = "网络异常"
            }
            "3001" -> {
                msg = "认证token无效或已过期"
            }
            "3103" -> {
                msg = "实名校验身份证号不合法"
            }
            "3101" -> {
                msg = "用户姓名身份证实名校验不匹配"
            }
            "3104" -> {
                msg = "认证已通过，重复提交"
            }
            "3204" -> {
                msg = "操作太频繁"
            }
            "3206" -> {
                msg = "非本人操作"
            }
            "3208" -> {
                msg = "公安网无底照"
            }
            else -> {
            }

        }
        // The message appears twice: as a short toast posted to the UI thread and as a dialog with
        // a confirm button. commitAllowingStateLoss lets the dialog be added even after the
        // activity has saved its state. Any exception in this block is caught and dropped.
        try {
            activity.runOnUiThread {
                T.showShort(activity, msg)
            }
            val dialog = SingleToastDialog.newInstance(msg, "我知道了")
            activity.supportFragmentManager.beginTransaction()
                .add(dialog, "tag")
                .commitAllowingStateLoss()
        } catch (e: Exception) {

        }

    }

    /**
     * Only the token is blanked. appId and the JPush alias are left as they are, so loadToken
     * turns false while appIdNotEmpty may stay true.
     */
    fun uninstallUser() {
        SPUtils.put(MyApplication.appContext, "token", "")
    }

    /**
     * Both callbacks are empty, so the caller never learns whether the upload succeeded.
     */
    fun uploadLog(function_id: String, result: String, description: String) {
        Api.uploadLog(function_id,result,description,object : Cback<BaseEntity>{
            override fun onSuccess(data: BaseEntity) {

            }

            override fun onErr(errCode: String, errorDesc: String) {

            }

        })
    }

    /**
     * study_id and course_id default to "0". ticket_id and code have no default, so callers
     * skipping the first two must pass them by name. As with uploadLog, the result is ignored.
     */
    fun thanFailure(study_id: String="0",course_id: String="0",ticket_id: String,code:String) {
        Api.thanFailure(study_id,course_id,ticket_id,code,object : Cback<BaseEntity>{
            override fun onSuccess(data: BaseEntity) {

            }

            override fun onErr(errCode: String, errorDesc: String) {

            }

        })
    }


    fun getAuthMistake(authType:Int,code:String,activity:FragmentActivity) {
        // authType 1 sends type "2"; any other value, such as 0 or 2, sends "1".
        val type=if(authType==1)"2" else "1"
        Api.authMistake(type,code,object :Cback<AuthMistakeEntity>{
            override fun onSuccess(data: AuthMistakeEntity) {
                try {
                    activity.runOnUiThread {
                        Log.v("++++++authMistake",data.data.count.toString()+":"+data.data.errMsg)
                        val dialog= SingleToastDialog.newInstance(data.data.errMsg,"我知道了")
                        // When the dialog reports back, only authType 1 finishes the activity. The
                        // Boolean passed to response is not read.
                        dialog.setRsp(object :ResponseListener<Boolean>{
                            override fun response(data: Boolean) {
                                if(authType==1){
                                    activity.finish()
                                }
                            }
                        })
                        activity.supportFragmentManager.beginTransaction().add(dialog, "tag")
                            .commitAllowingStateLoss()
                    }
                } catch (e: Exception) {

                }

            }

            // On failure only a toast with errorDesc is shown; no dialog is added and the activity
            // is not finished.
            override fun onErr(errCode: String, errorDesc: String) {
                activity.runOnUiThread {
                    T.showShort(activity, errorDesc)
                }
            }

        })
    }

    /**
     * Free space on the data partition is available blocks times block size. For example, 1000
     * blocks of 4096 bytes gives 4096000 bytes, which Formatter turns into a readable size string.
     */
    fun getMemorySize(): String {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return Formatter.formatFileSize(MyApplication.appContext, availableBlocks * blockSize)
    }

    /**
     * Reports available RAM from ActivityManager.MemoryInfo.availMem, formatted the same way as
     * getMemorySize.
     */
    fun getAvailMemory(): String {
        val activityManager =
            MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return Formatter.formatFileSize(MyApplication.appContext, memoryInfo.availMem)
    }

    /**
     * Binds the device to alias for push delivery. The callback only logs, and responseCode is not
     * checked, so a failed set looks the same as a successful one.
     */
    fun initJpush(alias: String, context: Context) {
        JPushInterface.setAlias(context,alias, object : TagAliasCallback{
            override fun gotResult(responseCode: Int, alias: String?, tags: Set<String>?) {
                Log.d("JPush", "setAliasOk, alias=$alias")
            }

        })
    }

    /**
     * Removes the push alias without a result callback.
     */
    fun deleteJpushAlias(context: Context) {
        JPushInterface.deleteAlias(context,0)
    }

    /**
     * Requests an OCR access token with the application context. Both outcomes are only logged, so
     * callers cannot tell whether OCR is ready.
     */
    fun initOCRSDK() {
        OCR.getInstance().initAccessToken(
            object : OnResultListener<com.baidu.ocr.sdk.model.AccessToken> {
                override fun onResult(result: com.baidu.ocr.sdk.model.AccessToken) {
                    Log.v("++++++accessToken",result.accessToken)
                }

                override fun onError(error: OCRError) {
                    Log.v("++++++accessToken",error.message)
                }
            },
            MyApplication.appContext
        )
    }

    /**
     * Returns at once when no token is saved. Otherwise an update dialog appears only when data is
     * non-null, no download is running and the installed version is lower than the server's.
     * Errors are ignored.
     */
    fun checkVersion(downloadManager: AppDownloadManager,activity: FragmentActivity){
        if(!CommonUtils.loadToken()){
            return
        }
        Api.versionCheck("2",object :Cback<UpdateEntity>{
            override fun onSuccess(data: UpdateEntity) {
                activity.runOnUiThread {
                    data.data?.let {
                        // The download check runs when the response arrives, so a download started
                        // while the request was in flight still suppresses the dialog.
                        if(downloadManager.isDownloadIng()){
                            return@runOnUiThread
                        }
                        if(Utils.getVersion(activity)<it.version)
                            UpdateAppDialog().setData(it,downloadManager).show(activity.supportFragmentManager)
                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {

            }

        })
    }

    /**
     * The progress dialog stays up across both requests. getPayInfo receives the orderId returned
     * by the server, not the orderId argument, which defaults to empty. The dialog is dismissed by
     * getPayInfo's success or by either onErr.
     */
    fun getOrderDetail(activity: BaseActivity,studyId:String,orderId:String=""){
        activity.showProgessDialog(true)
        Api.getOrderDetail(orderId,studyId,object :Cback<OrderDetailEntity>{
            override fun onSuccess(data: OrderDetailEntity) {
                activity.runOnUiThread {
                    getPayInfo(activity,data.data.orderId)
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity.dialogCancel()
                activity.showMessage(errorDesc)
            }

        })
    }

    /**
     * payWay defaults to "3". On success the returned sign is opened as the url of
     * PublicH5Activity, with type 1 and a payment title.
     */
    fun getPayInfo(activity: BaseActivity, orderId:String, payWay:String="3"){
        Api.getOrderPayment(orderId,payWay,object : Cback<PayMentEntity>{
            override fun onSuccess(data: PayMentEntity) {
                activity.runOnUiThread {
                    activity.dialogCancel()
                    activity.startActivity(Intent(activity,PublicH5Activity::class.java).putExtra("type",1)
                        .putExtra("url",data.data.sign).putExtra("title","支付"))
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity.dialogCancel()
                activity.showMessage(errorDesc)
            }

        })

    }
}
