/*
 * Shows an app-update prompt with the server's release notes and starts the APK download from it.
 * Callers chain setData before the dialog initialises, since downloadManager is lateinit and
 * initEventAndData reads it at once. initEventAndData then wires both buttons, subscribes to
 * download progress and fills the views. When force is 1 a tip is shown and cancelling exits the
 * app instead of dismissing.
 */
package com.jalsarix.enjiaoyun.dialog

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.UpdateEntity
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.utils.AppDownloadManager
import com.jalsarix.enjiaoyun.utils.AppManager
import com.jalsarix.enjiaoyun.utils.goneViews
import com.jalsarix.enjiaoyun.utils.showViews
import kotlinx.android.synthetic.main.dialog_update_app.*

class UpdateAppDialog : SimpleDialog(), View.OnClickListener {
    private var rsp: ResponseListener<in Boolean>? = null
    private var updateInfo: UpdateEntity.DataBean? = null
    private lateinit var downloadManager: AppDownloadManager

    init {
        setMargin(30)
    }

    fun setOnResponseListener(response: ResponseListener<in Boolean>): UpdateAppDialog {
        rsp = response
        return this
    }

    fun setData(updateInfo: UpdateEntity.DataBean, downloadManager: AppDownloadManager): UpdateAppDialog {
        this.updateInfo = updateInfo
        this.downloadManager = downloadManager
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_update_app

    override fun initEventAndData() {
        setOutCancel(false)
        btn_cancel.setOnClickListener(this)
        btn_sure.setOnClickListener(this)
        downloadManager.setUpdateListener(object : AppDownloadManager.OnUpdateListener {
            override fun update(downloaded: Long, total: Long) {
                if (total > 0) {
                    // Progress is a 0–100 percentage, e.g. 25 of 200 bytes gives 2500 / 200 = 12;
                    // multiplying before dividing keeps integer division from truncating every
                    // partial value to 0.
                    progressBar.progress = ((downloaded * 100) / total).toInt()
                }
            }

        })
        updateView()
    }

    private fun updateView() {
        if (updateInfo?.force == 1) {
            showViews(tips)
        } else {
            goneViews(tips)
        }
        // Server text may contain escaped line breaks
        var explain = updateInfo?.explain ?: ""
        if (explain.contains("\\n")) explain = explain.replace("\\n", "\n")
        content.text = explain
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_sure -> {

                // The force flag goes to the download manager as a Boolean; the button is then
                // disabled so a second tap cannot start another download.
                downloadManager.downloadApk(updateInfo?.url, updateInfo?.force == 1);
                progressBar.visibility = View.VISIBLE
                btn_sure.isEnabled = false
                btn_sure.text = "下载中"
                btn_sure.setBackgroundResource(R.drawable.stroke_gray)
            }
            // The guideline view acts as cancel too; for a forced update this exits the app
            // through AppManager instead of closing the dialog.
            R.id.btn_cancel, R.id.guideline -> {
                if (updateInfo?.force == 1) {
                    AppManager.getAppManager().AppExit(context, false)
                } else {
                    dismiss()
                }
            }
        }
    }

}
