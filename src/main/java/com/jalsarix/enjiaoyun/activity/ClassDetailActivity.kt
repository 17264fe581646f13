/*
 * Shows one pre-shift meeting, fetched by the "id" extra of the launching intent, and lets the
 * user cancel, edit, pick on-site attendees or upload a site photo depending on its status.
 * loadDataTask calls Api.beforeDetail and hands the result to bindData, which fills every text,
 * toggles sections by status and builds the file, people and photo lists. Each action posts to Api
 * and on success calls loadDataTask again, so the screen is rebuilt from fresh data; cancellation
 * instead closes the screen. Photo upload runs checkAndRequestPermission, then the dialog
 * callbacks launch camera or album, and onActivityResult turns the image into a compressed Base64
 * string. Request codes link the steps: 1 for attendee selection, 2 for camera, and 3 for both the
 * album and the camera permission.
 */
package com.jalsarix.enjiaoyun.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.dialog.PhotoChooseDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.BeforeDetailEntity
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.FileUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.goneViews
import com.jalsarix.enjiaoyun.utils.showViews

import kotlinx.android.synthetic.main.activity_class_detail.*
import kotlinx.android.synthetic.main.item_meeting_file.view.*
import kotlinx.android.synthetic.main.item_meeting_people.view.*
import kotlinx.android.synthetic.main.item_meeting_photo.view.*

class ClassDetailActivity : BaseActivity(), PhotoChooseDialog.ClickCallback {
    // Created on first use; initViews registers this activity as its click callback before any
    // button can show it.
    private val dialog: PhotoChooseDialog by lazy {
        PhotoChooseDialog(this)
    }

    // Request code 2 routes the result to the camera branch of onActivityResult, which reads the
    // image from the uri returned here, so it must be kept until then.
    override fun doCamera() {
        uri = BitmapUtils.openCamera70(this, 2)
    }

    override fun doAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Without an app that handles the pick intent, startActivityForResult would throw, so the
        // request is skipped and nothing happens.
        if (intent.resolveActivity(packageManager) != null)
            startActivityForResult(intent, 3)
    }

    override fun doCancel() {

    }

    // `uri` holds the image source between launching the camera or album and onActivityResult,
    // kept over a recreation while the camera is in front.
    private var uri: Uri? = null
    // Holds the last decoded and compressed image; it is overwritten on every camera or album
    // result and only used to build the upload string.
    private var bitmap: Bitmap? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("uri", uri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        uri = savedInstanceState.getParcelable("uri")
    }
    override fun initViews() {
        setContentView(R.layout.activity_class_detail)
        dialog.setClickCallback(this)
        tvTitle.text = "班前会"
        // The fetch starts immediately, and the layout stays in its default state until the result
        // is bound.
        loadDataTask()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            // Only the back control is handled; other clicks routed here are ignored.
            R.id.backspace -> finish()
        }
    }

    // Runs on the main thread each time loadDataTask gets details, so every call resets texts and
    // replaces adapters and listeners rather than adding to them. A null data or body leaves the
    // matching views as they were.
    fun bindData(data: BeforeDetailEntity) {
        val dataBean = data.data
        dataBean?.apply {
            this.body?.apply {
                tv_meeting_name.text = meetingName
                tv_meeting_time.text = meetingTime
                tv_initiator.text = initiator
                tv_address.text = address
                tv_amount.text = "${amount}人"
                tv_plan_amount.text = "计划参会人员：${amount}人"
                tv_attended.text = "已参会人员：  ${attend}人"
                tv_unattended.text = "未参会人员：  ${unAttend}人"
                // Status picks the sections: 0 shows only the action row; 1 shows attendance,
                // photos and actions; 2 adds the unattended list and the end badge; -1 shows only
                // the cancel badge; 10 shows attendance and unattended without actions or badge.
                // Any other value leaves visibility untouched.
                when (status) {
                    0 -> {
                        goneViews(layout_attend, layout_unattended, iv_status, gv_photo)
                        showViews(layout_deal)
                        tv_attend_result.text = "参会人员情况（会议未开始）"
                        tv_photo.text = "会议现场照片（会议未开始）"
                        tv_deal_one.text = "取消班前会"
                        tv_deal_two.text = "编辑班前会"
                    }
                    1 -> {
                        tv_attend_result.text = "参会人员情况（${attend}/${amount}）"
                        // The photo count falls back to 0 when the response has no photo list.
                        tv_photo.text = "会议现场照片（${dataBean.photo?.size ?: 0}）"
                        showViews(layout_attend, layout_deal, gv_photo)
                        goneViews(layout_unattended, iv_status)
                        tv_deal_one.text = "选择现场参会人员"
                        tv_deal_two.text = "上传现场照片"
                    }
                    2 -> {
                        tv_attend_result.text = "参会人员情况（${attend}/${amount}）"
                        tv_photo.text = "会议现场照片（${dataBean.photo?.size ?: 0}）"
                        showViews(layout_attend, gv_photo, layout_unattended, iv_status)
                        goneViews(layout_deal)
                        iv_status.setImageResource(R.mipmap.meeting_end_pic)
                    }
                    -1 -> {
                        goneViews(layout_attend, layout_unattended, layout_deal, gv_photo)
                        showViews(iv_status)
                        tv_attend_result.text = "参会人员情况（会议已取消）"
                        tv_photo.text = "会议现场照片（会议已取消）"
                        iv_status.setImageResource(R.mipmap.meeting_cancel_pic)
                    }
                    10 -> {
                        tv_attend_result.text = "参会人员情况（${attend}/${amount}）"
                        tv_photo.text = "会议现场照片（${dataBean.photo?.size ?: 0}）"
                        showViews(layout_attend, gv_photo, layout_unattended)
                        goneViews(layout_deal, iv_status)
                    }
                }

                // The listener reads status from the body bound now; a reload rebinds it with the
                // new status. Statuses other than 0 and 1 make the button do nothing.
                tv_deal_one.setOnClickListener {
                    if (status == 0) {
                        this@ClassDetailActivity.beforeDelete()
                    } else if (status == 1) {
                        val intent = Intent(context, AttendeesActivity::class.java)
                            .putExtra("title", "选择现场参会人员")
                            .putExtra("meetingId", meetingId)
                        // Request code 1 brings the chosen attendees back to onActivityResult.
                        startActivityForResult(intent, 1)
                    }
                }
                tv_deal_two.setOnClickListener {
                    if (status == 0) {
                        startActivity(
                            Intent(context, AddClassManageActivity::class.java)
                                .putExtra("id", meetingId)
                        )
                        // The edit screen replaces this one, so going back does not return to
                        // these details.
                        finish()
                    } else if (status == 1) {
                        // Before the photo source dialog can open, the camera permission is
                        // checked.
                        checkAndRequestPermission()
                    }
                }

            }
            val file = dataBean.file
            tv_file_count.text = "会议文件(${file.size})"

            recycler_file.layoutManager = LinearLayoutManager(context)
            recycler_file.adapter =
                object : BaseRecyclerAdapter<BeforeDetailEntity.DataBean.FileBean>(
                    context,
                    R.layout.item_meeting_file,
                    file
                ) {
                    override fun bindData(
                        holder: SuperHolder,
                        position: Int,
                        bean: BeforeDetailEntity.DataBean.FileBean?
                    ) {
                        bean?.let {
                            holder.convertView.apply {
                                tv_file_name.text = it.name
                                tv_file_tips.text = "至少观看${it.duration}分钟"
                                // FileUtils.fileExtensionType maps the extension to something
                                // Glide loads as the type icon; a failed load shows the
                                // unknown-file icon.
                                Glide.with(this@ClassDetailActivity.context)
                                    .load(FileUtils.fileExtensionType(it.fileExtension))
                                    .error(R.mipmap.upload_unknown)
                                    .into(iv_file_type)
                            }
                        }
                    }
                }
            val personnel = dataBean.personnel

            personnel?.let {
                // Show at most four people, plus a "view all" entry when there are more
                val data: MutableList<BeforeDetailEntity.DataBean.PersonnelBean.AllBean>
                // With 7 people, subList keeps indices 0 to 3 and the extra entry goes in at index
                // 4, so five cells show; with exactly 4 people all are shown and nothing is added.
                if (it.all.size < 5) {
                    data = it.all
                } else {
                    data = it.all.subList(0, 4)
                }
                if (it.all.size > 4) {
                    data.add(
                        4,
                        BeforeDetailEntity.DataBean.PersonnelBean.AllBean(
                            "查看全部",
                            R.mipmap.meeting_all_peo_icon
                        )
                    )
                }
                gv_plan_people.adapter = object :
                    CommonAdapter<BeforeDetailEntity.DataBean.PersonnelBean.AllBean>(
                        context,
                        data,
                        R.layout.item_meeting_people
                    ) {
                    override fun convert(
                        helper: ViewHolder, item: BeforeDetailEntity.DataBean.PersonnelBean.AllBean
                    ) {
                        helper.convertView.apply {
                            tv_people_name.text = item.nickname
                            Glide.with(this@ClassDetailActivity.context)
                                .load(item.avatar)
                                .error(R.mipmap.mine_touxiang_pic)
                                .into(cv_head_pic)
                        }
                    }
                }

                // Every cell, not only the extra entry, opens the full personnel list for this
                // meeting; the tapped position is not used.
                gv_plan_people.setOnItemClickListener { parent, view, position, id ->
                    startActivity(
                        Intent(
                            context,
                            PlanPersonnelActivity::class.java
                        ).putExtra("id", dataBean.body?.meetingId)
                            .putExtra("amount", dataBean.body?.amount)
                    )
                }
                // A missing count leaves nothing after the colon.
                tv_online.text = String.format("远程参会：${it.attend?.online ?: ""}")
                tv_scene.text = String.format("现场参会：${it.attend?.scene ?: ""}")
                // Builds the names, each followed by a comma, then the total: for two people A and
                // B the text is "A,B,共2人", and with no list it is just "共0人".
                val buffer = StringBuffer()
                it.unAttend?.apply {
                    for (personnelBean in this) {
                        buffer.append(personnelBean.nickname).append(",")
                    }
                }
                buffer.append("共${it.unAttend?.size ?: 0}人")

                tv_unattended_detail.text = buffer.toString()
            }

            dataBean.photo?.apply {
                gv_photo.adapter = object : CommonAdapter<String>(
                    context,
                    this,
                    R.layout.item_meeting_photo
                ) {
                    override fun convert(helper: ViewHolder, item: String) {
                        helper.convertView.apply {
                            Glide.with(this@ClassDetailActivity.context)
                                .load(item)
                                .error(R.mipmap.mine_touxiang_pic)
                                .into(iv_photo)
                        }
                    }

                }
                // Each URL is wrapped as a PictureBean, so the viewer gets the whole list and
                // opens at the tapped position.
                gv_photo.setOnItemClickListener { parent, view, position, id ->
                    val imgs = ArrayList<StudyRecordEntity.DataBean.DetailBean.PictureBean>()
                    for (s in this) {
                        imgs.add(StudyRecordEntity.DataBean.DetailBean.PictureBean(s))
                    }
                    startActivity(
                        Intent(context, ImageViewActivity::class.java)
                            .putExtra("picture", imgs)
                            .putExtra("position", position)
                    )
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including the user backing out, is dropped before the
        // request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {
                // The attendee screen returns its selection as one string under "id"; without it
                // nothing is sent.
                val participants = data?.getStringExtra("id") ?: return
                updateConferee(participants)
            }
            2 -> {
                // The image is read from the uri stored by doCamera, which onRestoreInstanceState
                // brings back if the activity was recreated meanwhile.
                uri?.apply {
                    bitmap = BitmapUtils.uri2bitmap(this, this@ClassDetailActivity)
                    // Compression happens before encoding, so the upload string comes from the
                    // reduced bitmap.
                    bitmap = BitmapCompress.comp(bitmap, 512)
                    // A null bitmap gives an empty string.
                    beforeUploadPhoto(Utils.bitmapToBase64(bitmap))
                }
            }
            3 -> {
                data?.apply {
                    // The picked image's uri replaces any earlier camera uri in the field.
                    uri = BitmapUtils.parseIntent2Uri(this, this@ClassDetailActivity)
                    uri?.apply {
                        bitmap = BitmapUtils.uri2bitmap(
                            this, this@ClassDetailActivity
                        )
                        bitmap = BitmapCompress.comp(bitmap, 512)
                        beforeUploadPhoto(Utils.bitmapToBase64(bitmap))
                    }
                }
            }
        }
    }

    fun checkAndRequestPermission() {
        // Runtime permissions exist from API 23; older versions grant CAMERA at install, so the
        // dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 3 is answered in onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 3)
            } else {
                dialog.show()
            }
        } else {
            dialog.show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only the camera request is handled here; a refusal shows a prompt asking the user to
        // grant it, and other codes go to the superclass.
        when (requestCode) {
            3 -> {
                // an interrupted request answers with no result at all
                if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                    showToast("请同意权限")
                }

            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    // Uploads the Base64 image for the meeting named by the intent's "id" extra; success reloads
    // the details, so the photo count and grid update.
    private fun beforeUploadPhoto(picture: String) {
        showProgessDialog(true)
        intent.getStringExtra("id")?.apply {
            Api.beforeUploadPhoto(this, picture, object : Cback<BaseEntity> {
                override fun onSuccess(data: BaseEntity) {
                    // Callbacks move to the main thread because they touch views and the progress
                    // dialog.
                    runOnUiThread {
                        dialogCancel()
                        showMessage("现场照片上传成功")
                        loadDataTask()
                    }

                }

                override fun onErr(errCode: String, errorDesc: String) {
                    runOnUiThread {
                        // Upload errors show the returned description directly, while the other
                        // calls pass both code and description to showErrMsg.
                        showMessage(errorDesc)
                        dialogCancel()
                    }

                }

            })
        }

    }


    // Sends the attendee selection string for this meeting; success reloads the details to show
    // the new attendance.
    private fun updateConferee(participants: String) {
        showProgessDialog(true)
        intent.getStringExtra("id")?.apply {
            Api.updateConferee(this, participants, object : Cback<BaseEntity> {
                override fun onSuccess(data: BaseEntity) {
                    runOnUiThread {
                        dialogCancel()
                        showMessage("现场参会人员变更成功")
                        loadDataTask()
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

    // Cancels the meeting; in this class it is called only from the status 0 button. On success
    // the screen closes instead of reloading.
    fun beforeDelete() {
        showProgessDialog(true)
        intent.getStringExtra("id")?.apply {
            Api.beforeDelete(this, object : Cback<BaseEntity> {
                override fun onSuccess(data: BaseEntity) {
                    runOnUiThread {
                        dialogCancel()
                        showMessage("取消成功")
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

    // Fetches details for the intent's "id" extra; it runs at start and after each successful
    // change. Both callbacks dismiss the progress dialog before anything else.
    fun loadDataTask() {
        showProgessDialog(true)
        intent.getStringExtra("id")?.apply {
            Api.beforeDetail(
                this,
                object : Cback<BeforeDetailEntity> {
                    override fun onSuccess(data: BeforeDetailEntity) {
                        runOnUiThread {
                            dialogCancel()
                            bindData(data)
                        }
                    }

                    override fun onErr(errCode: String, errorDesc: String) {
                        runOnUiThread {
                            dialogCancel()
                            showErrMsg(errCode, errorDesc)
                        }
                    }
                }
            )
        }

    }
}
