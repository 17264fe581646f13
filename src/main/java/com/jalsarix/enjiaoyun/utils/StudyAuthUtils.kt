package com.jalsarix.enjiaoyun.utils

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

// LEAD-SKELETON: signatures only, so that the tree compiles; the video helper writes the real class.
class StudyAuthUtils(private val activity: AppCompatActivity, private val studyId: String, private val kind: Int) {
    private var callBack: AuthCallBack? = null

    fun setAuthCallBack(callBack: AuthCallBack, tag: String) {
        this.callBack = callBack
    }

    @JvmOverloads
    fun chooseAuthMethod(mode: Int, stage: Int, courseId: String, reason: String = "", progress: TextView? = null) {
        callBack?.authError(mode)
    }

    interface AuthCallBack {
        fun authSuccess(authType: Int)
        fun authFailed(authType: Int, title: String, content: String)
        fun authCancel(authType: Int)
        fun authError(authType: Int)
    }
}
