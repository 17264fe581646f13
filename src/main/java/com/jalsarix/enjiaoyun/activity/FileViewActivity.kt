/*
 * Shows an online document in a web view while counting down a required study time, then reports
 * study progress through Api.studyUpload. Launch extras decide whether StudyAuthUtils
 * authentication runs before the document opens and whether the final commit needs it too. The
 * auth callbacks route back into getFileUrl or studyUpload, depending on playCurrentType. A Timer
 * posts one message per second to handlerTime, which counts minute and second down on the main
 * thread and, at zero, moves to state 3 and enables the commit button. Pause, resume and back
 * handling stop or restart the timer, so time only counts while the screen is in front.
 */
package com.jalsarix.enjiaoyun.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.ComTwoToastDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.VideoTokenEntity
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.StudyAuthUtils
import com.jalsarix.enjiaoyun.view.MyWebView

import java.util.Timer
import java.util.TimerTask

/**
 * 文件页面
 */
class FileViewActivity : BaseActivity(), StudyAuthUtils.AuthCallBack {
    /**
     * Read and updated only by isFastDoubleClick. Starting at 0 means the first click is never
     * treated as a double click.
     */
    private var lastClickTime: Long = 0
    /**
     * Remaining countdown, split from duration in initViews; for example, a duration of 125 gives
     * minute 2 and second 5.
     */
    private var minute = 0
    private var second = 0
    var duration: Int = 0
    /**
     * Also passed as the state argument to studyUpload and chooseAuthMethod, and read by the back
     * handlers to choose which dialog to show.
     */
    var playCurrentType: Int = 1//1未开始计时  2计时中 3计时结束
    lateinit var courseId: String
    lateinit var studyId: String
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * When true the screen is view-only: initViews clears begin and endLive, and both back and
     * commit just finish.
     */
    private var complete = false
    /**
     * When set, committing goes through authentication first, and the upload then happens in
     * authSuccess while in state 3.
     */
    private var endLive = false
    /**
     * 1 selects auth method 4; any other value selects method 1.
     */
    private var serviceProvider = 1

    @SuppressLint("HandlerLeak")
    internal var handlerTime: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            // Reaching 0:00 is the only place state 3 is set and tv_commit_study is enabled.
            if (minute == 0) {
                if (second == 0) {
                    playCurrentType = 3
                    findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 00:00")
                    findViewById<TextView>(R.id.tv_commit_study).isEnabled = true
                    findViewById<TextView>(R.id.tv_commit_study).setBackgroundColor(resources.getColor(R.color.home))
                    if (timer != null) {
                        timer!!.cancel()
                        timer = null
                    }
                    if (timerTask != null) {
                        timerTask = null
                    }
                } else {
                    second--
                    if (second >= 10) {
                        findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 0" + minute + ":" + second)
                    } else {
                        findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 0" + minute + ":0" + second)
                    }

                }
            } else {
                // Borrowing a minute: at 1:00 this sets second 59 and minute 0, then shows "倒计时
                // 00:59".
                if (second == 0) {
                    second = 59
                    minute--
                    if (minute >= 10) {
                        findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 " + minute + ":" + second)
                    } else {
                        findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 0" + minute + ":" + second)
                    }
                } else {
                    // Example: at 12:07 the next tick shows "倒计时 12:06"; at 3:10 it shows "倒计时
                    // 03:09".
                    second--
                    if (second >= 10) {
                        if (minute >= 10) {
                            findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 " + minute + ":" + second)
                        } else {
                            findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 0" + minute + ":" + second)
                        }
                    } else {
                        if (minute >= 10) {
                            findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 " + minute + ":0" + second)
                        } else {
                            findViewById<TextView>(R.id.tvTitle).text = String.format("倒计时 0" + minute + ":0" + second)
                        }
                    }
                }
            }
        }
    }
    private lateinit var studyAuthUtils: StudyAuthUtils

    override fun initViews() {
        setContentView(R.layout.activity_file_view)
        findViewById<TextView>(R.id.tvTitle).text = "在线文档"
        var begin = intent.getBooleanExtra("begin", false)
        endLive = intent.getBooleanExtra("end", false)
        complete = intent.getBooleanExtra("complete", false)
        duration = intent.getIntExtra("duration", 0)
        studyId = intent.getStringExtra("studyId") ?: ""
        courseId = intent.getStringExtra("courseId") ?: ""
        serviceProvider = intent.getIntExtra("serviceProvider", 1)
        studyAuthUtils = StudyAuthUtils(this, studyId, 1)
        // Registers this activity as the callback, keyed by the helper's hash code as a string.
        studyAuthUtils.setAuthCallBack(this, studyAuthUtils.hashCode().toString())
        if (complete) {
            begin = false
            endLive = false
        }
        minute = duration / 60
        second = duration % 60
        // With begin set, the document is fetched only after authSuccess arrives in state 1.
        if (begin) {
            studyAuthUtils.chooseAuthMethod(if (serviceProvider == 1) 4 else 1, playCurrentType, courseId)
        } else {
            getFileUrl()
        }
    }

    /**
     * State 1 means authentication was for opening the document, and state 3 means it was for
     * committing. In state 2 nothing happens.
     */
    override fun authSuccess(authMode: Int) {
        if (playCurrentType == 1) {
            getFileUrl()
        } else if (playCurrentType == 3) {
            studyUpload()
        }
    }

    override fun authError(authMode: Int) {

    }

    /**
     * A failure closes the screen only before the document opens. Later failures leave the user
     * here to retry the commit.
     */
    override fun authFailed(authMode: Int, url: String, message: String) {
        if (playCurrentType == 1) {
            finish()
        }
    }

    override fun authCancel(authMode: Int) {
        finish()
    }

    /**
     * studyUpload runs before startTime, so the upload is sent while playCurrentType is still 1.
     * Only then does the countdown start and switch to state 2.
     */
    fun showOffice(urlStr: String) {
        findViewById<MyWebView>(R.id.public_web).loadUrl(urlStr)
        findViewById<MyWebView>(R.id.public_web).webViewClient = object : WebViewClient() {
            // Returning true stops every link inside the document from navigating.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return true
            }

        }
        studyUpload()
        startTime()
    }

    override fun clickButton(v: View) {
        if (v.id == R.id.fl_back) {
            // The timer is stopped before any dialog appears, and a dialog may restart it.
            stopTime()
            if (complete) {
                finish()
            } else if (playCurrentType == 3) {
                showFinishDialog()
            } else if (playCurrentType == 2) {
                showSubmitDialog()
            } else {
                finish()
            }
        } else if (v.id == R.id.tv_commit_study) {
            // lastClickTime is updated even when a click is ignored, so repeated taps within 3 s
            // keep being ignored.
            if (isFastDoubleClick())
                return
            if (complete) {
                finish()
            } else {
                if (endLive)
                    studyAuthUtils.chooseAuthMethod(if (serviceProvider == 1) 4 else 1, playCurrentType, courseId)
                else
                    studyUpload()
            }
        }
    }

    /**
     * 开始倒计时
     */
    private fun startTime() {
        // Both the timer and its task are recreated after stopTime nulls them. A cancelled Timer
        // or an already scheduled TimerTask cannot be scheduled again, and that
        // IllegalStateException is caught below.
        playCurrentType = 2
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    val message = Message()
                    message.what = 0
                    handlerTime.sendMessage(message)
                }
            }
        }
        if (timer != null) {
            try {
                // With a delay of 0, the first tick fires immediately, so each restart consumes
                // one second at once.
                timer!!.schedule(timerTask, 0, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 停止倒计时
     */
    private fun stopTime() {

        // Both null checks let this run any number of times, from back handling, pause or destroy.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }

    private fun showSubmitDialog() {
        try {
            // Minute and second are inserted unpadded, so 3 minutes 5 seconds reads "3:5".
            val dialog = ComTwoToastDialog.newInstance(
                    "还剩" + minute + ":" + second + "分钟未学习，如果退出，下次将重新学习",
                    "退出", "继续学习")
            dialog.setRsp(object : ResponseListener<Boolean> {
                override fun response(data: Boolean) {
                    // A true response closes the screen. False restarts the countdown from the
                    // remaining minute and second.
                    if (data)
                        finish()
                    else startTime()
                }
            })
            dialog.show(supportFragmentManager, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 未提交学时的弹框
     */
    private fun showFinishDialog() {
        try {
            val dialog = ComTwoToastDialog.newInstance("当前课程已经学习完成，但未提交学时，如果退出，下次将重新学习", "去提交", "下次重学")
            dialog.setRsp(object : ResponseListener<Boolean> {
                override fun response(data: Boolean) {
                    if (data) {
                        // Committing from this dialog follows the same route as the commit button.
                        if (endLive)
                            studyAuthUtils.chooseAuthMethod(if (serviceProvider == 1) 4 else 1, playCurrentType, courseId)
                        else
                            studyUpload()
                    } else
                        finish()

                }
            })
            dialog.show(supportFragmentManager, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取视频信息
     */
    private fun getFileUrl() {
        Api.getVideos(studyId, courseId, object : Cback<VideoTokenEntity> {
            override fun onErr(errCode: String, errorDesc: String) {
                showErrMsg("", errorDesc)
            }

            override fun onSuccess(data: VideoTokenEntity) {
                // runOnUiThread keeps the web view and timer setup on the main thread, whatever
                // thread the callback arrives on.
                runOnUiThread {
                    // Only fileType 2 with a non-null fileUrl is shown. Anything else leaves the
                    // page blank, and the countdown never starts.
                    if (data.data.fileType == 2) {
                        if (data.data.fileUrl != null) {
                            showOffice(data.data.fileUrl)
                        }
                    }
                }
            }

        })
    }

    /**
     * 上传学时
     */
    fun studyUpload() {
        // The current state is sent along with two zero arguments. An error only shows a message
        // and leaves the screen open.
        Api.studyUpload(studyId, courseId, playCurrentType, 0, 0, object : Cback<UploadStudyEntity> {
            override fun onErr(errCode: String, errorDesc: String) {
                showErrMsg("", errorDesc)
            }

            override fun onSuccess(bean: UploadStudyEntity) {
                // The committed reading (state 3) closes the screen and hands duration and data back.
                if (playCurrentType == 3) runOnUiThread {
                    setResult(RESULT_OK, Intent().putExtra("duration", duration).putExtra("data", bean.data))
                    finish()
                }
            }
        })
    }
    // 设置返回键不可点击
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        stopTime()
        if (complete) {
            finish()
        } else if (playCurrentType == 3) {
            showFinishDialog()
        } else if (playCurrentType == 2) {
            showSubmitDialog()
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // nothing opened yet (state 1): back just closes the screen
            finish()
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * 手机监听是否进行了按键操作 当按了返回键或者点击了手机的Home键 都会触发这个方法
     */
    override fun onPause() {
        stopTime()
        super.onPause()
    }

    /**
     * Restarts only in state 2, so a countdown that has finished or has not yet begun stays as it
     * is.
     */
    override fun onResume() {
        super.onResume()
        if (playCurrentType == 2)
            startTime()
    }

    override fun onDestroy() {
        // Cancelling here stops any further ticks from being posted to handlerTime once the
        // activity is gone.
        stopTime()
        minute = -1
        second = -1
        timer = null
        timerTask = null
        super.onDestroy()
    }

    private fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        lastClickTime = time
        // Example: clicks at 1000 ms and 3500 ms are 2500 ms apart, so the second returns true and
        // is ignored.
        return timeD <= 3000
    }
}
