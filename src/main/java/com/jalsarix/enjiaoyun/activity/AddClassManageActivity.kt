/*
 * Drives a form that creates a meeting or, with an "id" extra, edits one. People come back from
 * AttendeesActivity as request 1. Files come from the system picker as request 2: each is copied
 * to cacheDir, uploaded to the object store with a freshly fetched STS token, then registered
 * through Api.beforeUpload, which returns its file id. A file is added to files and fileIds
 * together only when registration succeeds, and beforeCreate sends fileIds joined by commas with
 * the form. Every network callback switches to the UI thread before it touches views or lists.
 */
package com.jalsarix.enjiaoyun.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.BeforeDetailEntity
import com.jalsarix.enjiaoyun.entity.FileUploadEntity
import com.jalsarix.enjiaoyun.entity.OssTokenEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.FileUtils
import com.jalsarix.enjiaoyun.utils.OssService
import com.jalsarix.enjiaoyun.utils.onYearMonthDayTimePicker
import kotlinx.android.synthetic.main.activity_add_class_manage.*
import kotlinx.android.synthetic.main.item_meeting_file.view.*
import java.io.File

/**
 * Creating a pre-shift meeting, or editing one [id] that has not started: title, time, sponsor,
 * address, people (AttendeesActivity) and files. A file goes to the object store with the STS
 * token, then is registered with the server; the meeting is saved with the files' ids.
 */
class AddClassManageActivity : BaseActivity() {
    /**
     * Null means create mode. It picks the screen title, decides whether loadMeeting runs and
     * whether people are required, and an empty string is sent in its place on create.
     */
    private val meetingId: String? by lazy { intent.getStringExtra("id") }
    /** The chosen people as AttendeesActivity returns them; empty on editing keeps the meeting's. */
    private var participants = ""
    /**
     * Holds the ids of files registered on this screen only. Files loaded from an existing meeting
     * go into files but not here, so on edit the two lists can differ in length.
     */
    private val fileIds = ArrayList<String>()
    /**
     * The adapter is given this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private val files = ArrayList<BeforeDetailEntity.DataBean.FileBean>()

    override fun initViews() {
        setContentView(R.layout.activity_add_class_manage)
        tvTitle.text = getString(if (meetingId == null) R.string.manage_meeting_add else R.string.manage_meeting_edit)
        rv_files.layoutManager = LinearLayoutManager(context)
        rv_files.adapter = object : BaseRecyclerAdapter<BeforeDetailEntity.DataBean.FileBean>(context, R.layout.item_meeting_file, files) {
            override fun bindData(holder: SuperHolder, position: Int, item: BeforeDetailEntity.DataBean.FileBean?) {
                item ?: return
                holder.convertView.tv_file_name.text = item.name
                holder.convertView.tv_file_tips.text = "至少观看${item.duration}分钟"
                // The icon is chosen from the file's extension through
                // FileUtils.fileExtensionType.
                Glide.with(context).load(FileUtils.fileExtensionType(item.fileExtension)).into(holder.convertView.iv_file_type)
            }
        }
        // Runs only in edit mode.
        meetingId?.let { loadMeeting(it) }
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.tv_add_back -> finish()
            R.id.tv_start -> onYearMonthDayTimePicker(this) { year, month, day, hour, minute ->
                tv_start.text = "$year-$month-$day $hour:$minute"
            }
            R.id.tv_end -> onYearMonthDayTimePicker(this) { year, month, day, hour, minute ->
                tv_end.text = "$year-$month-$day $hour:$minute"
            }
            // When creating, an empty meetingId is passed.
            R.id.tv_participants -> startActivityForResult(
                Intent(context, AttendeesActivity::class.java).putExtra("title", "选择参会人员").putExtra("meetingId", meetingId ?: ""), 1
            )
            R.id.tv_add_file -> {
                // The minutes must parse to a positive integer before a file can be picked. Both
                // "abc" and "0" give 0 here and block the picker.
                if ((et_duration.text.toString().toIntOrNull() ?: 0) <= 0) {
                    showToast("请先填写文件至少观看的分钟数")
                    return
                }
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 2)
            }
            R.id.tv_submit -> beforeCreate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves all state untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {
                // A result without an "id" extra returns early and keeps the old choice. The count
                // is the number of comma-separated pieces, so "a,b,c" shows 3.
                participants = data?.getStringExtra("id") ?: return
                tv_participants.text = "已选择${participants.split(",").size}人"
            }
            // A result without a uri is ignored.
            2 -> uploadFile(data?.data ?: return)
        }
    }

    /** Fills the form from the meeting; its time reads "start 至 end". */
    private fun loadMeeting(id: String) {
        showProgessDialog(true)
        Api.beforeDetail(id, object : Cback<BeforeDetailEntity> {
            override fun onSuccess(data: BeforeDetailEntity) {
                runOnUiThread {
                    dialogCancel()
                    data.data?.body?.apply {
                        et_title.setText(meetingName)
                        // A meetingTime of "A 至 B" gives start A and end B. Without the separator,
                        // substringBefore and substringAfter both return the whole string, so both
                        // fields show it.
                        tv_start.text = meetingTime.substringBefore(" 至 ")
                        tv_end.text = meetingTime.substringAfter(" 至 ")
                        et_sponsor.setText(initiator)
                        et_address.setText(address)
                        // participants stays empty here, so saving without reopening the picker
                        // sends "".
                        tv_participants.text = "已选择${amount}人"
                    }
                    data.data?.file?.let { files.addAll(it) }
                    rv_files.adapter?.notifyDataSetChanged()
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

    /** Copies the picked file here (the object store client reads a path), then uploads it. */
    private fun uploadFile(uri: Uri) {
        // The name is taken from DISPLAY_NAME, falling back to the uri's last path segment and
        // then to "".
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: ""
        // A dot is required because the part after the last dot is stored as the file's extension.
        // An empty name also stops here.
        if (!name.contains(".")) {
            showToast("无法识别的文件类型")
            return
        }
        // A later pick with the same name overwrites this cached copy.
        val file = File(cacheDir, name)
        // If the stream cannot be opened, the method returns before the progress dialog is shown.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        // The minutes are read now, so editing the field during the upload does not change this
        // file's value.
        val duration = et_duration.text.toString()
        showProgessDialog(true)
        Api.getOSStoken(object : Cback<OssTokenEntity> {
            override fun onSuccess(data: OssTokenEntity) {
                // Each upload builds a new OssService from the STS response's key id, secret and
                // security token.
                val ossService = OssService(context, OSS_ENDPOINT, OSS_BUCKET, data.data.accessKeyId, data.data.accessKeySecret, data.data.securityToken)
                ossService.initOSSClient()
                ossService.progressCallback = object : OssService.ProgressCallback {
                    // The string OssService reports on success is appended after endpoint and
                    // bucket to form the URL that is registered. The progress dialog stays up
                    // until beforeUpload answers.
                    override fun onSuccess(data: String) {
                        beforeUpload(name, duration, "$OSS_ENDPOINT/$OSS_BUCKET/$data")
                    }

                    override fun onErr(errCode: String?, errorDesc: String?) {
                        runOnUiThread {
                            dialogCancel()
                            showMessage(errorDesc ?: "文件上传失败")
                        }
                    }

                    override fun onProgressCallback(progress: Int) {
                        runOnUiThread { tv_upload_progress.text = "已上传$progress%" }
                    }
                }
                // Passes the display name and the path of the cached copy.
                ossService.beginUpload(name, file.path)
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                }
            }
        })
    }

    /** Registers the stored file; its id goes with the meeting. */
    private fun beforeUpload(name: String, duration: String, fileUrl: String) {
        Api.beforeUpload(duration, fileUrl, object : Cback<FileUploadEntity> {
            override fun onSuccess(data: FileUploadEntity) {
                runOnUiThread {
                    dialogCancel()
                    fileIds.add(data.data.fileId)
                    // The extension is the part after the last dot, so "plan.v2.pdf" gives "pdf".
                    files.add(BeforeDetailEntity.DataBean.FileBean(name, duration.toInt(), name.substringAfterLast(".")))
                    rv_files.adapter?.notifyDataSetChanged()
                    tv_upload_progress.text = ""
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

    private fun beforeCreate() {
        val title = et_title.text.toString().trim()
        val start = tv_start.text.toString()
        val end = tv_end.text.toString()
        val sponsor = et_sponsor.text.toString().trim()
        val address = et_address.text.toString().trim()
        // The first empty field, in this order, is reported. People are required only when
        // creating.
        val missing = when {
            title.isEmpty() -> "请输入会议主题"
            start.isEmpty() -> "请选择开始时间"
            end.isEmpty() -> "请选择结束时间"
            sponsor.isEmpty() -> "请输入发起人"
            address.isEmpty() -> "请输入会议地点"
            meetingId == null && participants.isEmpty() -> "请选择参会人员"
            else -> null
        }
        if (missing != null) {
            showToast(missing)
            return
        }
        showProgessDialog(true)
        // On create, "" goes in place of the meeting id. On edit, participants may be "". fileIds
        // ["7","9"] becomes "7,9", and an empty list becomes "".
        Api.beforeCreate(meetingId ?: "", title, start, end, sponsor, address, participants, fileIds.joinToString(","), object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("保存成功")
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

    companion object {
        /** The object store that keeps meeting files, and its bucket. */
        const val OSS_ENDPOINT = "http://oss.example"
        const val OSS_BUCKET = "meeting-files"
    }
}
