/*
 * Shows a paged list of job postings in a swipe-refresh recycler, filtered by two dropdowns for
 * post and salary. Setting up the views starts async fetches of both option lists and binds the
 * adapter to the shared dataLists. Picking a filter stores its id, empties the list, resets
 * pageNumber to 1 and reloads through loadDataTask. Pull-to-refresh and load-more go through
 * loadDataTask as well, which sends post_id, salary_id and the current page. Every network
 * callback runs its UI work on the activity's UI thread and is skipped when the fragment has no
 * activity.
 */
package com.jalsarix.enjiaoyun.fragmentt

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.BaseRecyclerAdapter
import com.jalsarix.enjiaoyun.adapter.SuperHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeRecyclerFragment
import com.jalsarix.enjiaoyun.dialog.ComToastDialog
import com.jalsarix.enjiaoyun.entity.DropBean
import com.jalsarix.enjiaoyun.entity.JobListEntity
import com.jalsarix.enjiaoyun.entity.JobPostEntity
import com.jalsarix.enjiaoyun.entity.JobSalaryEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.interfaces.ResponseListener
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.view.DropdownButton
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout

class JobWantedFragment : BaseSwipeRecyclerFragment<JobListEntity.DataBean>() {

    /**
     * Keeps the value "2" unless the arguments carry a "type" string.
     */
    private var type = "2"

    /**
     * Stays empty until a post is picked in the dropdown, and is sent to getJobList as it is.
     */
    private var post_id = ""

    /**
     * Works like post_id but for salary. It holds "0" after the unfiltered entry is picked.
     */
    private var salary_id = ""

    /**
     * Dropdown entries indexed by the position the dropdown reports. Once loaded, index 0 is the
     * "0" entry and the server posts follow it.
     */
    private var jobs: MutableList<DropBean> = ArrayList()

    private var salarys: MutableList<DropBean> = ArrayList()

    var jobPostList: ArrayList<JobPostEntity.DataBean> = ArrayList()

    var jobSalaryList: ArrayList<JobSalaryEntity.DataBean> = ArrayList()

    override fun setContentView() {
        // Every later findViewById in this class searches the root stored in v.
        v = inflater.inflate(R.layout.fragment_job_wanted, null, false)
        swipeLayout = v.findViewById<SuperSwipeRefreshLayout>(R.id.swipelayout)
    }

    override fun initArguments() {
        arguments?.let {
            it.getString("type")?.let { value -> type = value }
        }
    }

    override fun initMyViews() {

        // Both option lists load asynchronously. Each dropdown gets its data only when its own
        // response arrives, and the order of arrival doesn't matter.
        getJobSalary()

        getJobPost()

        recyclerView = v.findViewById<RecyclerView>(R.id.recyc_v)

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The adapter wraps dataLists itself. Clearing that list and calling notifyDataSetChanged
        // empties the screen.
        adapter = object : BaseRecyclerAdapter<JobListEntity.DataBean>(mContext, R.layout.item_job_wanted, dataLists) {
            override fun bindData(holder: SuperHolder, position: Int, bean: JobListEntity.DataBean?) {
                val convertView = holder.convertView
                convertView.findViewById<TextView>(R.id.tv_job_postName).text = bean?.postName
                convertView.findViewById<TextView>(R.id.tv_job_salaryName).text = bean?.salaryName
                convertView.findViewById<TextView>(R.id.tv_job_create_at).text = bean?.create_at
                convertView.findViewById<TextView>(R.id.tv_job_companyName).text = bean?.companyName
                convertView.findViewById<TextView>(R.id.tv_job_companyAddress).text = bean?.companyAddress

                Utils.loadRoundImage(this@JobWantedFragment.context, 4, bean?.companyLogo, R.mipmap.ic_launcher, convertView.findViewById<ImageView>(R.id.iv_job_icon))

                // The listener is set again on every bind and captures this bean. A recycled
                // holder therefore dials the number of the row it now shows.
                convertView.findViewById<ImageView>(R.id.iv_job_contactNumber).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dialog = ComToastDialog.newInstance("确定拨号：" + bean?.contactNumber)
                        dialog.setRsp(object : ResponseListener<Boolean> {
                            override fun response(confirmed: Boolean) {
                                // The call is placed only when the dialog reports true. Cancelling
                                // does nothing.
                                if (confirmed) {
                                    Utils.callPhone(bean?.contactNumber, this@JobWantedFragment.context)
                                }
                            }
                        })
                        dialog.show(childFragmentManager, "")
                    }
                })


                // Holders are reused, so old tags must be cleared first. Without this, a row with
                // 3 tags rebound to a row with 2 would show 5.
                convertView.findViewById<LinearLayout>(R.id.layout_bq).removeAllViews()
                bean?.welfare?.let {
                    it.forEach {
                        val view = this@JobWantedFragment.inflater.inflate(R.layout.item_job_bq, null)
                        view.findViewById<TextView>(R.id.tv_job_bz).text = it
                        convertView.findViewById<LinearLayout>(R.id.layout_bq).addView(view)
                    }
                }
            }
        }
        recyclerView?.adapter = adapter

        v.findViewById<DropdownButton>(R.id.time2).setOnDropItemSelectListener(object : DropdownButton.OnDropItemSelectListener {
            override fun onDropItemSelect(position: Int) {
                // The position indexes salarys. Position 0 gives "0", and position 2 gives the id
                // of the second server salary entry.
                salary_id = salarys[position].id

                // The page is reset before loading, so the new filter starts over at page 1 and
                // isn't appended to rows from the old filter.
                dataLists.clear()
                pageNumber = 1
                adapter?.notifyDataSetChanged()

                // Picking the unfiltered entry puts the placeholder label back instead of showing
                // the entry's own name.
                if (salarys[position].id == "0") {
                    v.findViewById<DropdownButton>(R.id.time2).setText("薪资范围")
                }



                loadDataTask()
            }
        })

        v.findViewById<DropdownButton>(R.id.time1).setOnDropItemSelectListener(object : DropdownButton.OnDropItemSelectListener {
            override fun onDropItemSelect(position: Int) {

                if (jobs[position].id == "0") {
                    v.findViewById<DropdownButton>(R.id.time1).setText("岗位筛选")
                }

                post_id = jobs[position].id

                dataLists.clear()
                pageNumber = 1
                adapter?.notifyDataSetChanged()
                loadDataTask()
            }
        })

    }


    /**
     * Refresh and load-more make the same request. They differ only in the pageNumber that is
     * current when this runs.
     */
    override fun getRefreshData() {
        loadDataTask()
    }

    override fun getLoadMoreData() {
        loadDataTask()
    }


    private fun loadDataTask() {
        Api.getJobList(post_id, salary_id, pageNumber.toString(), object : Cback<JobListEntity> {

            override fun onSuccess(data: JobListEntity) {
                activity?.runOnUiThread {
                    stopRefreshAndLoad()
                    // A null or empty page skips updateData and leaves the rows already loaded
                    // untouched.
                    if (data.data != null && data.data.size > 0) {
                        updateData(data.data)
                    }
                    // The empty view depends on the total list and not on this page. An empty
                    // later page keeps earlier rows on screen.
                    if (dataLists.size > 0) {
                        v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.GONE
                    } else {
                        v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                    }
                    adapter?.notifyDataSetChanged()
                }

            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    // The refresh and load indicators are stopped on failure too, so a failed
                    // request doesn't leave a spinner running.
                    stopRefreshAndLoad()
                    showErrMsg(errCode, errorDesc)
                    // The empty view is shown on any error, even when rows from earlier pages are
                    // still in the list.
                    v.findViewById<LinearLayout>(R.id.layout_no_data).visibility = View.VISIBLE
                }

            }
        })
    }

    private fun getJobSalary() {
        Api.getJobSalary(object : Cback<JobSalaryEntity> {

            override fun onSuccess(data: JobSalaryEntity) {
                activity?.runOnUiThread {
                    jobSalaryList = data.data
                    // id "0" is the unfiltered entry
                    salarys.add(DropBean("不限", "0"))
                    // Server entries follow the "0" entry. Dropdown position n maps to
                    // jobSalaryList[n - 1], so position 1 is the first server salary.
                    jobSalaryList.forEach {
                        salarys.add(DropBean(it.value, it.id))
                    }

                    v.findViewById<DropdownButton>(R.id.time2).setData(salarys)
                    // The placeholder label is set after the data, so the button starts with the
                    // label and not with an entry name.
                    v.findViewById<DropdownButton>(R.id.time2).setText("薪资范围")

                }

            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    showErrMsg(errCode, errorDesc)
                }

            }
        })
    }

    private fun getJobPost() {
        Api.getJobPost(object : Cback<JobPostEntity> {

            override fun onSuccess(data: JobPostEntity) {
                activity?.runOnUiThread {
                    jobPostList = data.data
                    // The "0" entry is added first, which maps position 0 to no post filter.
                    // Server posts start at position 1.
                    jobs.add(DropBean("全部", "0"))
                    jobPostList.forEach {
                        jobs.add(DropBean(it.value, it.id))
                    }

                    // Posts use the grid form of the dropdown, while salaries use the list form.
                    v.findViewById<DropdownButton>(R.id.time1).setGridData(jobs)
                    v.findViewById<DropdownButton>(R.id.time1).setText("岗位筛选")
                }

            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    showErrMsg(errCode, errorDesc)
                }

            }
        })
    }
}
