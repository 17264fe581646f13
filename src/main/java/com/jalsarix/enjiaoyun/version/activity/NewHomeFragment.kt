/*
 * Builds a home screen from one traffic-index request: a banner carousel and a task notice in a
 * list header, up to three open-class slots, and a news list below. initMyViews inflates the
 * header, wires clicks, attaches the news adapter and listens for the "refreshHome" event. That
 * event and getRefreshData both call getTrafficIndex. On success, getTrafficIndex moves to the UI
 * thread and hands each non-null part of the response to initTask, initHeader, initOpenClass or
 * the shared news list. The banner plays automatically only between onStart and onStop.
 */
package com.jalsarix.enjiaoyun.version.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MoreDynamicListActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.ZaiXianKaoSiActivity
import com.jalsarix.enjiaoyun.adapter.CommonAdapter
import com.jalsarix.enjiaoyun.adapter.ViewHolder
import com.jalsarix.enjiaoyun.base.BaseSwipeFragment
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.GlideImageLoader
import com.jalsarix.enjiaoyun.utils.UnicornManager
import com.jalsarix.enjiaoyun.utils.Utils
import com.jalsarix.enjiaoyun.utils.goneViews
import com.jalsarix.enjiaoyun.utils.showViews
import com.jalsarix.enjiaoyun.version.entity.BannerBean
import com.jalsarix.enjiaoyun.version.entity.NewsBean
import com.jalsarix.enjiaoyun.version.entity.OpenClassBean
import com.jalsarix.enjiaoyun.version.entity.TaskBean
import com.jalsarix.enjiaoyun.version.entity.TrafficIndexEntity
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class NewHomeFragment : BaseSwipeFragment<NewsBean>(), View.OnClickListener {
    /**
     * Set in initMyViews, so onStart, onStop and initHeader depend on initMyViews having run
     * first.
     */
    private lateinit var headerView: View

    override fun setContentView() {
        v = inflater.inflate(R.layout.fragment_home_page, null, false)
        swipeLayout = v.findViewById(R.id.home_swipelayout) as SuperSwipeRefreshLayout

    }

    override fun initMyViews() {
        headerView = inflater.inflate(R.layout.new_home_header, null, false);

        var listview = v.findViewById<ListView>(R.id.listview)

        // The header goes in as the list's first row, so the banner and task notice scroll
        // together with the news items.
        listview.addHeaderView(headerView);
        v.findViewById<ImageView>(R.id.ivKehu).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.ivTaskClose).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.ivHomeExam).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.ivHomeRegisterAuth).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tvHomeNewsMore).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.ivToBrochure).setOnClickListener(this)
        // The adapter is created here, bound to dataLists, before any data arrives; later loads
        // change that list in place instead of making a new adapter.
        initNewListData()
        // Observing with this fragment as the lifecycle owner ties the subscription to the
        // fragment, so any code posting "refreshHome" reloads the whole page through the same path
        // as a pull-to-refresh.
        LiveEventBus.get<Any>("refreshHome").observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                getTrafficIndex()
            }

        })

    }

    override fun getRefreshData() {
        getTrafficIndex()
    }

    /**
     * No paging request is made: the news list arrives whole from getTrafficIndex, so a load-more
     * only ends the loading state.
     */
    override fun getLoadMoreData() {
        stopRefreshAndLoad()
    }

    /**
     * Autoplay is switched on in onStart and off again in onStop, so the carousel pages only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        headerView.findViewById<Banner>(R.id.home_banner).isAutoPlay(true)
    }

    override fun onStop() {
        super.onStop()
        headerView.findViewById<Banner>(R.id.home_banner).isAutoPlay(false)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivKehu -> UnicornManager.setOpenUnicorn(context)
            // Hiding the notice is the only way it goes away; a later initTask call with a
            // differing appId shows it again.
            R.id.ivTaskClose -> goneViews(this.v.findViewById<LinearLayout>(R.id.layoutTask))
            R.id.ivHomeExam -> CommonUtils.goCheckLogin(activity, ZaiXianKaoSiActivity::class.java)
            R.id.tvHomeNewsMore -> startActivity(Intent(context, MoreDynamicListActivity::class.java))
            R.id.ivToBrochure -> startActivity(Intent(context, BrochurePageActivity::class.java))
        }
    }

    /**
     * Both callbacks may arrive off the main thread, so each posts its work to runOnUiThread; if
     * the fragment has no activity by then, activity is null and the result is dropped without
     * touching any view.
     */
    private fun getTrafficIndex() {
        Api.getTrafficIndex(object : Cback<TrafficIndexEntity> {
            override fun onSuccess(data: TrafficIndexEntity) {

                activity?.runOnUiThread {
                    stopRefreshAndLoad()
                    showViews(v.findViewById<ListView>(R.id.listview))
                    // Each section updates only when its field is non-null, so a response that
                    // omits a section leaves that part of the screen as it was.
                    data.data.let {
                        it.task?.let {
                            initTask(it)
                        }
                        it.banner?.let {
                            initHeader(it)
                        }
                        it.openClass?.let {
                            // openClassMore and registration are read from the same response and
                            // become the targets of the "more" link and the sign-up button.
                            initOpenClass(it, data.data.openClassMore, data.data.registration)
                        }

                        // The list is cleared before the new items are added, so a refresh
                        // replaces the news rather than appending to it.
                        it.news?.let {
                            dataLists.clear()
                            dataLists.addAll(it)
                            adapter?.notifyDataSetChanged()
                        }

                    }
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                activity?.runOnUiThread {
                    stopRefreshAndLoad()
                    showErrMsg(errCode, errorDesc)
                }
            }

        })
    }

    /**
     * Every task is checked, so when several have a differing appId the text ends up naming the
     * last one in the list.
     */
    @SuppressLint("SetTextI18n")
    fun initTask(task: List<TaskBean>) {
        // The notice shows if any task has a different appId and names that task. Nothing here
        // hides it again; only ivTaskClose does.
        for (bean in task) {
            if (bean.appId != CommonUtils.appId) {
                showViews(this.v.findViewById<LinearLayout>(R.id.layoutTask))
                this.v.findViewById<TextView>(R.id.tvTaskName).text = "您在“" + bean.appName + "”还有学习任务，点击上方下拉箭头可切换学习。"
            }
        }
    }

    /**
     * The section's title and content are shown only when at least one class exists and are hidden
     * for an empty list.
     */
    fun initOpenClass(openClass: List<OpenClassBean>, openClassMore: String, registration: String) {
        if (openClass.isNotEmpty()) {
            showViews(
                this.v.findViewById<LinearLayoutCompat>(R.id.layout_class_content),
                this.v.findViewById<RelativeLayout>(R.id.layout_class_title)
            )
        } else {
            goneViews(
                this.v.findViewById<LinearLayoutCompat>(R.id.layout_class_content),
                this.v.findViewById<RelativeLayout>(R.id.layout_class_title)
            )
        }
        // Slots are filled by index: with two classes, the first and second slots get a name, a
        // rounded image with corner value 4 and a tap that opens the class URL; the third slot is
        // not written.
        if (openClass.isNotEmpty()) {
            val openClassBean = openClass[0]
            this.v.findViewById<TextView>(R.id.tvClassName1).text = openClassBean.name
            Utils.loadRoundImage(
                context,
                4,
                openClassBean.img,
                R.mipmap.home_new_pic,
                this.v.findViewById<ImageView>(R.id.ivClassImage1)
            )
            this.v.findViewById<ImageView>(R.id.ivClassImage1).setOnClickListener {
                startActivity(
                    Intent(context, PublicH5Activity::class.java)
                        .putExtra("url", openClassBean.url)
                        .putExtra("title", openClassBean.name)
                )
            }
        }
        if (openClass.isNotEmpty() && openClass.size > 1) {
            val openClassBean = openClass[1]
            this.v.findViewById<TextView>(R.id.tvClassName2).text = openClassBean.name
            Utils.loadRoundImage(
                context,
                4,
                openClassBean.img,
                R.mipmap.home_new_pic,
                this.v.findViewById<ImageView>(R.id.ivClassImage2)
            )
            this.v.findViewById<ImageView>(R.id.ivClassImage2).setOnClickListener {
                startActivity(
                    Intent(context, PublicH5Activity::class.java)
                        .putExtra("url", openClassBean.url)
                        .putExtra("title", openClassBean.name)
                )
            }
        }
        if (openClass.isNotEmpty() && openClass.size > 2) {
            val openClassBean = openClass[2]
            this.v.findViewById<TextView>(R.id.tvClassName3).text = openClass[2].name
            Utils.loadRoundImage(
                context,
                4,
                openClassBean.img,
                R.mipmap.home_new_pic,
                this.v.findViewById<ImageView>(R.id.ivClassImage3)
            )
            this.v.findViewById<ImageView>(R.id.ivClassImage3).setOnClickListener {
                startActivity(
                    Intent(context, PublicH5Activity::class.java)
                        .putExtra("url", openClassBean.url)
                        .putExtra("title", openClassBean.name)
                )
            }

        }

        // These two listeners are set on every call, even when openClass is empty and the section
        // is hidden.
        this.v.findViewById<TextView>(R.id.tvHomeClassMore)
            .setOnClickListener {
                startActivity(
                    Intent(context, PublicH5Activity::class.java)
                        .putExtra("url", openClassMore).putExtra("title", "公开课")
                )
            }
        // This replaces the listener set on ivHomeRegisterAuth in initMyViews, whose onClick has
        // no branch for this id.
        this.v.findViewById<ImageView>(R.id.ivHomeRegisterAuth)
            .setOnClickListener {
                // Without a stored token the tap opens LoginActivity instead of the registration
                // page.
                if (!CommonUtils.loadToken()) {
                    activity?.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    startActivity(
                        Intent(context, PublicH5Activity::class.java)
                            .putExtra("url", registration)
                            .putExtra("title", "立即报名")
                    )
                }
            }
    }

    fun initHeader(dataBanner: List<BannerBean>) {
        // Image URLs are collected in the same order as dataBanner, so a carousel position also
        // indexes the matching BannerBean for its click.
        val list = mutableListOf<String>()
        for (bean in dataBanner) {
            list.add(bean.first_img)
        }
        // The last setBannerStyle call, with 1, is the one that applies, and pages advance every
        // 5000 ms, which is five seconds; start() is needed to show the new images.
        headerView?.findViewById<Banner>(R.id.home_banner)?.setBannerStyle(6)
            ?.setBannerStyle(1)?.setImages(list)?.setDelayTime(5000)
            ?.setImageLoader(GlideImageLoader())
            ?.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    // Only a position inside the list whose bean has a non-empty url opens a page;
                    // any other tap does nothing.
                    if (position < dataBanner.size) {
                        if (!dataBanner[position].url.isNullOrEmpty())
                            startActivity(
                                Intent(context, PublicH5Activity::class.java).putExtra(
                                    "url",
                                    dataBanner[position].url
                                ).putExtra("title", dataBanner[position].title)
                            )
                    }

                }

            })?.start()
    }

    private fun initNewListData() {
        // context!! throws if the fragment is not attached when initMyViews runs.
        adapter = object : CommonAdapter<NewsBean>(context!!, dataLists, R.layout.item_home_reading) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: ViewHolder, item: NewsBean) {
                val view = helper.convertView
                view.findViewById<TextView>(R.id.tv_home_title).text = item.title
                // For an item with view 12, the line reads its create_at followed by "发布  |
                // 12次浏览".
                view.findViewById<TextView>(R.id.tv_home_time).text =
                    item.create_at + "发布" + "  |  " + item.view + "次浏览"
                Utils.loadRoundImage(
                    this@NewHomeFragment.context,
                    4,
                    item.first_img,
                    R.mipmap.home_new_pic,
                    view.findViewById<ImageView>(R.id.iv_home_pic)
                )
                // A new listener is set each time a row is bound, so a reused row view always
                // opens the item it currently shows.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(
                            Intent(this@NewHomeFragment.context, PublicH5Activity::class.java).putExtra(
                                "url", item.url
                            ).putExtra("title", item.title)
                        )
                    }

                })

            }

        }
        v.findViewById<ListView>(R.id.listview).adapter = adapter
    }

    override fun initArguments() {

    }

}
