package com.jalsarix.enjiaoyun.utils

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.vodplayer.media.AliyunVodPlayer
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity

// LEAD-SKELETON: signatures only, so that the tree compiles; the video helper writes the real object.
object VideoXueXiUtils {
    @JvmStatic
    fun go2FileActivity(activity: Activity, outLineData: OutLineEntity.DataBean?, courserBean: OutLineEntity.DataBean.OutlineListBean.CoursewareListBean, studyId: String?) {
    }

    @JvmStatic
    fun pauseOrPlay(activity: Activity, play: Boolean, player: AliyunVodPlayer?, button: Button?) {
    }

    @JvmStatic
    fun startAnim(activity: Activity, loading: ImageView?, control: View?) {
    }

    @JvmStatic
    fun endAnim(activity: Activity, loading: ImageView?, control: View?, show: Boolean, progress: TextView?) {
    }

    @JvmStatic
    fun uploadShowToast(activity: Activity, data: UploadStudyEntity.DataBean?, player: AliyunVodPlayer?, button: Button?) {
    }

    @JvmStatic
    fun setWindowImmersive(activity: Activity, studyId: String?) {
    }
}
