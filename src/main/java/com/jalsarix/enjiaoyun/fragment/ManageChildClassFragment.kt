/*
 * Shows a paged list of meetings from Api.beforeIndex in a swipe-refresh RecyclerView. Each row
 * can open a detail, edit, attendee-picking or photo-upload screen. onResume and getRefreshData
 * reload from page 1, and loadDataTask posts each page to the UI thread and shows or hides the
 * empty-state layout. The attendee and photo taps store the row's meetingId in a shared field that
 * onActivityResult reads later: request 1 sends the picked attendees to updateConferee, and
 * requests 2 (camera) and 3 (album) turn the image into compressed Base64 for beforeUploadPhoto.
 * Photo uploads first pass through checkAndRequestPermission and PhotoChooseDialog, whose doCamera
 * and doAlbum callbacks start the pickers.
 */
package com.jalsarix.enjiaoyun.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AddClassManageActivity
import com.jalsarix.enjiaoyun.activity.AttendeesActivity
import com.jalsarix.enjiaoyun.activity.ClassDetailActivity
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeRecyclerFragment
import com.jalsarix.enjiaoyun.dialog.PhotoChooseDialog
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.BeforeIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.BitmapCompress
import com.jalsarix.enjiaoyun.utils.BitmapUtils
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.SpanUtils
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

/**
 * Acts as the click listener for the add button and as PhotoChooseDialog's callback. dataLists,
 * pageNumber, adapter, swipeLayout and recyclerView are not declared here and are used as the base
 * class provides them.
 */
class ManageChildClassFragment : BaseSwipeRecyclerFragment<BeforeIndexEntity.DataBean>(), View.OnClickListener, PhotoChooseDialog.ClickCallback {
    override fun doCancel() {

    }

    /**
     * Holds the decoded and then compressed image of the latest photo result, and is overwritten
     * on each one.
     */
    private var bitmap: Bitmap? = null
    /**
     * For the camera, this is the uri openCamera70 returns before the camera runs. For the album,
     * it is the uri parsed from the pick result. onActivityResult reads it back in both cases.
     */
    private var uri: Uri? = null

    // The camera's uri and the meeting it is for are kept over a recreation while the camera is
    // in front.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("uri", uri)
        outState.putString("meetingId", meetingId)
    }

    /**
     * On first creation savedInstanceState is null, so both uri and meetingId start as null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uri = savedInstanceState?.getParcelable("uri")
        meetingId = savedInstanceState?.getString("meetingId")
    }


    /**
     * Request code 2 routes the result to the camera branch of onActivityResult. The photo is
     * found through the stored uri, not through the result intent.
     */
    override fun doCamera() {
        uri = BitmapUtils.openCamera70(this, mActivity, 2)
    }

    /**
     * If no app handles ACTION_PICK, nothing is started and no result with request code 3 ever
     * arrives.
     */
    override fun doAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (intent.resolveActivity(mActivity.packageManager) != null) {
            startActivityForResult(intent, 3)
        }
    }

    /**
     * Runs on every resume, including the return from the add or edit screens. Clearing first
     * keeps the reloaded page 1 from being appended after the old rows.
     */
    override fun onResume() {
        super.onResume()
        dataLists.clear()
        pageNumber = 1
        adapter?.notifyDataSetChanged()
        loadDataTask()
    }

    /**
     * Touching photoDialog here creates it lazily with mActivity, so mActivity must already be set
     * when this runs.
     */
    override fun setContentView(){
        v = inflater.inflate(R.layout.fragment_child_manage, null, false)
        v.findViewById<ImageButton>(R.id.tv_add_attendees).setOnClickListener(this)
        photoDialog.setClickCallback(this)
        swipeLayout = v.findViewById<SuperSwipeRefreshLayout>(R.id.swipelayout)
        recyclerView = v.findViewById<RecyclerView>(R.id.recyc_v)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        alwaysRefresh = true
        refreshOnSwitch = true
    }

    override fun initArguments() {

    }

    companion object {
        fun newInstance(): ManageChildClassFragment {
            return ManageChildClassFragment()
        }
    }

    /**
     * Built on first access and reused for every photo tap.
     */
    private val photoDialog: PhotoChooseDialog by lazy { PhotoChooseDialog(mActivity) }
    /**
     * One field shared by all rows: the last tapped attendee or photo button decides which meeting
     * a later result or upload belongs to.
     */
    var meetingId: String? = null

    override fun initMyViews() {
        // Binds over dataLists, the same list that refreshes clear and loads append to. Each
        // notifyDataSetChanged redraws from it.
        adapter = object : BaseRecyclerAdapter<BeforeIndexEntity.DataBean>(mContext, R.layout.item_manager_class, dataLists) {
            override fun bindData(holder: SuperHolder, position: Int, item: BeforeIndexEntity.DataBean?) {
                val convertView = holder.getConvertView()
                if (item != null) {
                    convertView.findViewById<TextView>(R.id.tv_title).text = item.meetingName
                    convertView.findViewById<TextView>(R.id.tv_time).text = String.format("会议时间：" + item.meetingTime)
                    // The icons depend on status. For example, status 1 shows the people and photo
                    // icons and hides edit, result and status. Status 0 shows only the edit
                    // button.
                    convertView.findViewById<ImageView>(R.id.tv_people).visibility =
                            if (item.status == 1) View.VISIBLE else View.GONE
                    convertView.findViewById<ImageView>(R.id.tv_photo).visibility =
                            if (item.status == 1) View.VISIBLE else View.GONE
                    convertView.findViewById<ImageButton>(R.id.ib_edit).visibility =
                            if (item.status == 0) View.VISIBLE else View.GONE
                    //如果已已结束 显示 签到未签到
                    convertView.findViewById<TextView>(R.id.tv_result).visibility =
                            if (item.status == 2 || item.status == 10) View.VISIBLE else View.GONE
                    convertView.findViewById<TextView>(R.id.tv_status).visibility =
                            if (item.status == -1 || item.status == 2 || item.status == 10) View.VISIBLE else View.GONE
                    // A non-zero status shows the total plus the online and on-site split. For
                    // example, amount 5, online 3 and scene 2 give "参会人数：5人(线上3人,现场2人)". Status 0
                    // shows only the total.
                    if (item.status != 0) {
                        convertView.findViewById<TextView>(R.id.tv_count).text = String.format("参会人数：" + item.amount.toString() + "人" + "(线上" + item.online.toString() + "人,现场" + item.scene.toString() + "人)")
                        if (item.status == 2) {
                            convertView.findViewById<TextView>(R.id.tv_status).text = "已结束"
                            convertView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#666666"))
                            // Builds a three-part span in which only the notJoin count segment is
                            // coloured #FF5754, and the text around it is grey.
                            convertView.findViewById<TextView>(R.id.tv_result).text = SpanUtils()
                                    .append("参会情况：")
                                    .setForegroundColor(Color.parseColor("#ff666666"))
                                    .append(item.notJoin.toString() + "人")
                                    .setForegroundColor(Color.parseColor("#FF5754"))
                                    .append("未参加")
                                    .setForegroundColor(Color.parseColor("#ff666666"))
                                    .create()
                        }
                        if (item.status == 10) {
                            convertView.findViewById<TextView>(R.id.tv_status).text = "已完成"
                            convertView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#44D38A"))
                            convertView.findViewById<TextView>(R.id.tv_result).text = String.format("参会情况：全部参加")
                        }
                        if (item.status == -1) {
                            convertView.findViewById<TextView>(R.id.tv_status).text = "已取消"
                            convertView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#666666"))
                        }

                    } else {
                        convertView.findViewById<TextView>(R.id.tv_count).text = String.format(
                                "参会人数：" + item.amount.toString() + "人")
                    }

                }
                // These listeners are set outside the null check, so a row with a null item still
                // gets them and passes a null id.
                convertView.findViewById<ImageButton>(R.id.ib_edit).setOnClickListener {
                    startActivity(Intent(this@ManageChildClassFragment.context, AddClassManageActivity::class.java).putExtra("id", item?.meetingId))
                }
                // meetingId is stored before launching, because the request-code-1 result carries
                // only the attendee ids and updateConferee reads the meeting from the field.
                convertView.findViewById<ImageView>(R.id.tv_people).setOnClickListener {
                    //will jump to a page
                    meetingId = item?.meetingId
                    startActivityForResult(Intent(this@ManageChildClassFragment.context, AttendeesActivity::class.java).putExtra("title", "选择现场参会人员").putExtra("meetingId", meetingId), 1)
                }
                // Stores the meeting for the upload, then goes through the permission check before
                // the photo dialog can open.
                convertView.findViewById<ImageView>(R.id.tv_photo).setOnClickListener {
                    meetingId = item?.meetingId
                    checkAndRequestPermission()
                }
                holder.getConvertView().setOnClickListener {
                    startActivity(Intent(this@ManageChildClassFragment.context, ClassDetailActivity::class.java).putExtra("id", item?.meetingId))
                }
            }
        }
        recyclerView?.adapter = adapter
    }


    override fun getRefreshData() {
        // A pull-to-refresh starts again from the first page; the list is told of the clear, as
        // onResume does.
        dataLists.clear()
        pageNumber = 1
        adapter?.notifyDataSetChanged()
        loadDataTask()
    }

    /**
     * Stops the indicators, then loads using the current pageNumber without clearing, so the
     * result is appended by updateData. pageNumber is not changed here.
     */
    override fun getLoadMoreData() {
        stopRefreshAndLoad()
        loadDataTask()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_add_attendees -> {
                startActivity(Intent(context, AddClassManageActivity::class.java))
            }
        }
    }

    /**
     * A cancelled or failed result returns before the progress dialog is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        showProgessDialog(true)
        when (requestCode) {
            1 -> {
                // If the result has no "id" extra, the method returns without calling
                // updateConferee.
                updateConferee(data?.getStringExtra("id") ?: return)
            }
            2 -> {
                val uri: Uri
                // The uri is null if the camera was opened but openCamera70 returned nothing, or
                // if it was not restored.
                if (this.uri == null) {
                    return
                }
                uri = this.uri!!
                bitmap = BitmapUtils.uri2bitmap(uri, mActivity)
                // The bitmap goes through BitmapCompress.comp with 512 before being Base64-encoded
                // for the upload.
                bitmap = BitmapCompress.comp(bitmap, 512)
                val photo = Utils.bitmapToBase64(bitmap)
                beforeUploadPhoto(photo)
            }
            3 -> {
                //相册的intent requestcode
                if (data == null) {
                    return
                }
                // Replaces any earlier camera uri with the picked image's uri, so the field always
                // points to the latest source.
                this.uri = BitmapUtils.parseIntent2Uri(data, mActivity)
                val uri: Uri
                if (this.uri == null) {
                    return
                }
                uri = this.uri!!
                bitmap = BitmapUtils.uri2bitmap(uri, mActivity)
                bitmap = BitmapCompress.comp(bitmap, 512)
                val photo = Utils.bitmapToBase64(bitmap)
                beforeUploadPhoto(photo)
            }
        }
    }

    /**
     * Below Android M the permission is granted at install, so the dialog opens directly. Code 3
     * here is a permission request code, separate from the activity request code 3.
     */
    @SuppressLint("WrongConstant")
    internal fun checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionCheck = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 3)
            } else {
                photoDialog.show()
            }
        } else {
            photoDialog.show()
        }
    }

    /**
     * For request 3, firstOrNull makes an empty result array, as from an interrupted request,
     * count as not granted and show the message. Other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            3 -> if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                showMessage("请同意权限")
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }


    /**
     * A request is sent only when CommonUtils.loadToken() returns true.
     */
    private fun loadDataTask() {
        if (CommonUtils.loadToken()) {
            Api.beforeIndex(pageNumber.toString(), object : Cback<BeforeIndexEntity> {
                override fun onSuccess(data: BeforeIndexEntity) {
                    // The callback may arrive off the main thread. activity?. skips the UI work
                    // once the fragment is detached.
                    activity?.runOnUiThread {
                        stopRefreshAndLoad()
                        // An empty or null page leaves dataLists unchanged, so a load-more past
                        // the last page adds nothing.
                        if (data.data != null && data.data.size > 0) {
                            updateData(data.data)
                        }
                        if (dataLists.size > 0) {
                            v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                        } else {
                            // With no rows at all, the server's msg is shown as the empty-state
                            // text.
                            v.findViewById<TextView>(R.id.tv_no_data).text = data.msg
                            v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun onErr(errCode: String, errorDesc: String) {
                    activity?.runOnUiThread {
                        stopRefreshAndLoad()
                        // On error, any rows already shown are kept, and the error text appears
                        // only when the list is empty.
                        if (dataLists.isNullOrEmpty()) {
                            v.findViewById<TextView>(R.id.tv_no_data).text = errorDesc
                            v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                        }
                    }
                }

            })
        }
    }

    private fun beforeUploadPhoto(picture: String) {
        // Reads meetingId once into a local, so a later row tap cannot change which meeting this
        // upload targets.
        val meetingId = meetingId ?: return
        Api.beforeUploadPhoto(meetingId, picture, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    showMessage("现场照片上传成功")
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    showMessage(errorDesc)
                    dialogCancel()
                }
            }

        })
    }

    /**
     * participants is the "id" extra returned by AttendeesActivity, sent to the API unchanged.
     */
    private fun updateConferee(participants: String) {
        val meetingId = meetingId ?: return
        Api.updateConferee(meetingId, participants, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                activity?.runOnUiThread {
                    dialogCancel()
                    showMessage("现场参会人员变更成功")
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    dialogCancel()
                    // Unlike the photo upload, this passes the error code as well as the text to
                    // showErrMsg.
                    showErrMsg(errCode, errorDesc)
                }
            }

        })
    }
}
