package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aliyun.vodplayer.media.AliyunVodPlayer
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.FileViewActivity
import com.jalsarix.enjiaoyun.activity.VideoXueXiListActivity
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity
import com.jalsarix.enjiaoyun.interfaces.LogType
import com.jalsarix.enjiaoyun.interfaces.ResponseListener

/**
 * 视频学习页的播放控制、加载动画和文档课件跳转
 */
object VideoXueXiUtils {
    /**
     * 打开文档课件（requestCode 1001）：学完后 FileViewActivity 带回 duration 和上传结果 data。
     */
    @JvmStatic
    fun go2FileActivity(activity: Activity, outLineData: OutLineEntity.DataBean?, courserBean: OutLineEntity.DataBean.OutlineListBean.CoursewareListBean, studyId: String?) {
        val rule = outLineData?.studyRule ?: return
        // the outline reloads on return, so a document read to the end shows as studied
        VideoXueXiListActivity.refreshList = true
        activity.startActivityForResult(Intent(activity, FileViewActivity::class.java)
                .putExtra("studyId", studyId)
                .putExtra("courseId", courserBean.coursewareId)
                .putExtra("duration", courserBean.coursewareDuration.toInt())
                .putExtra("complete", courserBean.isCoursewareComplete)
                .putExtra("begin", rule.auth.control.start.enabled == 1)
                .putExtra("end", rule.auth.control.end.enabled == 1)
                .putExtra("serviceProvider", rule.serviceProvider), LogType.GO_File_VIEW)
    }

    /**
     * play 为 true 时在播放与暂停间切换，为 false 时暂停；按钮显示当前状态。
     */
    @JvmStatic
    fun pauseOrPlay(activity: Activity, play: Boolean, player: AliyunVodPlayer?, button: Button?) {
        player ?: return
        activity.runOnUiThread {
            if (play && player.playerState != IAliyunVodPlayer.PlayerState.Started) {
                player.start()
                button?.setBackgroundResource(R.mipmap.videoplayer_play)
            } else {
                player.pause()
                button?.setBackgroundResource(R.mipmap.videoplayer_pause)
            }
        }
    }

    /** 显示转动的加载图，隐藏播放控制栏 */
    @JvmStatic
    fun startAnim(activity: Activity, loading: ImageView?, control: View?) {
        activity.runOnUiThread {
            control?.visibility = View.GONE
            loading?.visibility = View.VISIBLE
            loading?.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
            })
        }
    }

    /** 停止加载图并清掉进度文字；show 为 true 时恢复播放控制栏 */
    @JvmStatic
    fun endAnim(activity: Activity, loading: ImageView?, control: View?, show: Boolean, progress: TextView?) {
        activity.runOnUiThread {
            loading?.clearAnimation()
            loading?.visibility = View.GONE
            progress?.text = ""
            progress?.visibility = View.GONE
            if (show) control?.visibility = View.VISIBLE
        }
    }

    /**
     * 学时上传的结果带有提示时，暂停播放并弹出提示，确认后继续播放。
     */
    @JvmStatic
    fun uploadShowToast(activity: Activity, data: UploadStudyEntity.DataBean?, player: AliyunVodPlayer?, button: Button?) {
        val message = data?.message
        if (message.isNullOrEmpty() || activity !is AppCompatActivity) return
        val playing = player?.playerState == IAliyunVodPlayer.PlayerState.Started
        if (playing) pauseOrPlay(activity, false, player, button)
        val dialog = SingleToastDialog.newInstance(message, "我知道了")
        dialog.setRsp(object : ResponseListener<Boolean> {
            override fun response(data: Boolean) {
                if (playing) pauseOrPlay(activity, true, player, button)
            }
        })
        activity.supportFragmentManager.beginTransaction().add(dialog, "tag").commitAllowingStateLoss()
    }

    /** 播放页常亮、黑色状态栏，并记下进入的课程 */
    @JvmStatic
    fun setWindowImmersive(activity: Activity, studyId: String?) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.window.statusBarColor = Color.BLACK
        CommonUtils.uploadLog("14", "study_id =$studyId", "进入视频学习列表")
    }
}
