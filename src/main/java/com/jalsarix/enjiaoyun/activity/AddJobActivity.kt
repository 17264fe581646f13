/*
 * Drives a screen for creating or editing a job-seeking entry: the user picks a post and a salary
 * range from lists fetched from the server, types an introduction, and submits. A non-empty
 * "workId" extra puts it in edit mode, where the labels come from the "postName" and "salaryName"
 * extras and the ids come from getWorkView. Each picker is built only after its list has loaded,
 * and each pick sets both the label text and the matching id. Every network callback switches to
 * the UI thread and closes the progress dialog before it touches views.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.Gravity
import android.view.View
import cn.addapp.pickers.picker.SinglePicker
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.JobPostEntity
import com.jalsarix.enjiaoyun.entity.JobSalaryEntity
import com.jalsarix.enjiaoyun.entity.WorkViewEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import kotlinx.android.synthetic.main.activity_add_job.*

class AddJobActivity : BaseActivity() {
    // A non-empty workId decides both the title in initViews and whether submit calls update or
    // create.
    private var workId: String = ""
    // jobId and salaryId are the values sent to the server. They are set by a pick or by the
    // entries getWorkView finds marked selected, and stay empty until one of these happens.
    private var jobId: String = ""
    private var salaryId: String = ""
    private var introduction: String = ""

    // Each load replaces the whole list, and the picker reads it when it is built.
    var jobPostList: ArrayList<JobPostEntity.DataBean> = arrayListOf()
    var jobSalaryList: ArrayList<JobSalaryEntity.DataBean> = arrayListOf()

    override fun initViews() {
        setContentView(R.layout.activity_add_job)
        workId = intent.getStringExtra("workId") ?: ""
        tv_add_jobName.text = intent.getStringExtra("postName") ?: ""
        tv_add_jobPrice.text = intent.getStringExtra("salaryName") ?: ""

        if (workId.isNullOrEmpty()) {
            tvTitle.text = "添加求职"
        }else{
            tvTitle.text = "编辑求职"
            // Loads the saved entry to fill in the introduction and the selected ids; the labels
            // are cleared only when it fails.
            getWorkView()
        }

    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()
            R.id.tv_job_post -> getJobPost()
            R.id.tv_job_salary -> getJobSalary()
            R.id.tv_jov_commit -> {

                // Validation checks the label text, not jobId or salaryId. In edit mode the labels
                // are filled from the extras while the ids come from the separate getWorkView
                // request.
                if (tv_add_jobName.text.isNullOrEmpty()) {
                    showMessage("请选择岗位")
                    return
                }
                if (tv_add_jobPrice.text.isNullOrEmpty()) {
                    showMessage("请选择薪资范围")
                    return
                }
                // The introduction is read only at submit time, so it includes any edits made
                // after getWorkView filled the field.
                introduction = et_job_introduction.text.toString()

                // Same test as in initViews: edit mode sends workId along with the ids, and create
                // mode sends only the ids and the introduction.
                if (workId.isNotEmpty()) {
                    getWorkUpdate()
                }else{
                    getWorkCreate()
                }
            }
        }
    }

    fun onOptionPicker() {
        // The picker is built from the list that has just loaded, with the first item preselected.
        val picker = SinglePicker<JobPostEntity.DataBean>(this, jobPostList)
        picker.setCanLoop(false)//禁用循环
        picker.setLineVisible(true)//显示上下两条线
        picker.setTextSize(16)
        picker.setItemWidth(150)
        picker.setSelectedIndex(0)
        picker.setGravity(Gravity.BOTTOM)
        picker.setSelectedTextColor(resources.getColor(R.color.home))//select线以及文字颜色
        picker.setUnSelectedTextColor(resources.getColor(R.color.ff666))
        // A pick overwrites both the label shown and the id sent, so the two stay in step after
        // any choice.
        picker.setOnItemPickListener { _, item ->
            tv_add_jobName.text = item.value
            jobId = item.id
        }
        picker.show()
    }

    // Every tap on the post field fetches the list again before showing the picker. On error, no
    // picker opens and the previous selection stays.
    private fun getJobPost() {
        showProgessDialog(false)
        Api.getJobPost(object : Cback<JobPostEntity> {
            override fun onSuccess(data: JobPostEntity) {
                runOnUiThread {
                    dialogCancel()
                    jobPostList = data.data
                    onOptionPicker()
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

    private fun getWorkCreate() {

        showProgessDialog(true)
        Api.getWorkCreate(jobId, salaryId, introduction, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("添加成功")
                    // The screen closes only on success. On error it stays open with its input
                    // intact, so the user can submit again.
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

    private fun getWorkUpdate() {

        showProgessDialog(true)
        Api.getWorkUpdate(workId,jobId, salaryId, introduction, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("编辑成功")
                    // On success this matches create: a message is shown and the screen closes.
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

    private fun getJobSalary() {

        showProgessDialog(false)
        Api.getJobSalary(object : Cback<JobSalaryEntity> {
            override fun onSuccess(data: JobSalaryEntity) {
                runOnUiThread {
                    dialogCancel()
                    jobSalaryList = data.data
                    salaryId
                    onSalaryPicker()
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
    private fun getWorkView() {

        showProgessDialog(false)
        Api.getWorkView(workId, object : Cback<WorkViewEntity> {
            override fun onSuccess(data: WorkViewEntity) {
                runOnUiThread {
                    dialogCancel()
                    // The ids are taken only from entries with isSelected set. If several are
                    // marked, the last one in the list wins. If none is marked, the id keeps its
                    // current value.
                    if (data.data!=null){
                        et_job_introduction.setText(data.data?.introduction?:"")
                        // Salary entries go through id.toString() here, while the salary picker
                        // assigns item.id directly.
                        data.data.workSalary?.forEach {
                            if (it.isSelected) salaryId = it.id.toString()
                        }
                        data.data.workName?.forEach {
                            if (it.isSelected) jobId = it.id.toString()
                        }
                    }
                }
            }

            // On failure the ids stay empty until a pick, so the labels from the extras are cleared
            // too and the submit check asks for both again.
            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showErrMsg(errCode, errorDesc)
                    tv_add_jobName.text = ""
                    tv_add_jobPrice.text = ""
                }
            }

        })
    }

    fun onSalaryPicker() {
        // This mirrors onOptionPicker for the salary list. It writes tv_add_jobPrice and salaryId
        // instead of the post label and jobId.
        val picker = SinglePicker<JobSalaryEntity.DataBean>(this, jobSalaryList)
        picker.setCanLoop(false)//禁用循环
        picker.setLineVisible(true)//显示上下两条线
        picker.setTextSize(16)
        picker.setItemWidth(150)
        picker.setSelectedIndex(0)
        picker.setGravity(Gravity.BOTTOM)
        picker.setSelectedTextColor(resources.getColor(R.color.home))//select线以及文字颜色
        picker.setUnSelectedTextColor(resources.getColor(R.color.ff666))
        picker.setOnItemPickListener { _, item: JobSalaryEntity.DataBean ->
            tv_add_jobPrice.text = item.value
            // This is the only place besides getWorkView that sets salaryId.
            salaryId = item.id
        }

        picker.show()
    }
}
