/*
 * Collects a handwritten signature for a course and submits it. SignPadActivity reads method,
 * studyId and studyName from the extras. Its clear and submit buttons act on the SignPadView in
 * the layout; submit refuses an empty pad, then renders the pad to a bitmap, base64-encodes it and
 * sends it with method as the type. SignPadView keeps every stroke in one Path and draws it with
 * the same Paint both on screen and into the exported bitmap. Its drawn flag is what decides
 * emptiness.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.Utils

/**
 * 在线签名：在签名板上手写，可重写，提交时签名图转 base64 交 Api.studySign。
 * Extras: method (sent as type_id), studyId, studyName.
 */
class SignPadActivity : BaseActivity() {
    private var method = ""
    private var studyId = ""

    override fun initViews() {
        setContentView(R.layout.activity_sign_pad)
        findViewById<TextView>(R.id.tvTitle).text = "学习签名"
        method = intent.getStringExtra("method") ?: ""
        studyId = intent.getStringExtra("studyId") ?: ""
        findViewById<TextView>(R.id.tv_sign_study).text = "请在下方签名确认参加《" + (intent.getStringExtra("studyName") ?: "") + "》"
    }

    override fun clickButton(v: View) {
        // The pad is looked up on every click, including back, and is used only by the clear and
        // submit branches.
        val pad = findViewById<SignPadView>(R.id.sign_pad)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tv_sign_clear -> pad.clear()
            R.id.tv_sign_submit -> {
                // A pad counts as empty until some finger movement has been drawn since the last
                // clear, so a tap alone counts as empty.
                if (pad.isEmpty()) {
                    showMessage("请先签名")
                    return
                }
                // The exported image has the view's on-screen size.
                studySign(Utils.bitmapToBase64(pad.getBitmap()))
            }
        }
    }

    private fun studySign(signature: String) {
        showProgessDialog(false)
        Api.studySign(method, studyId, signature, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("签名成功")
                    finish()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }
}

/**
 * 签名板：手指划过处画黑线，getBitmap 给出白底签名图。
 */
class SignPadView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * All strokes share this path. moveTo on each touch-down starts a new stroke without joining
     * it to the previous one.
     */
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Only ACTION_MOVE sets this, and only clear resets it.
     */
    private var drawn = false

    fun isEmpty() = !drawn

    fun clear() {
        path.reset()
        drawn = false
        invalidate()
    }

    fun getBitmap(): Bitmap {
        // createBitmap throws on a zero width or height, which the view has before layout, so each
        // size is raised to at least 1.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // An ARGB_8888 bitmap starts transparent, so it is filled white before the strokes are
        // drawn.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Up and cancel events are not handled, so the path simply stays as drawn.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                drawn = true
            }
        }
        invalidate()
        // Returning true claims the gesture, so the later move events keep arriving here.
        return true
    }
}
