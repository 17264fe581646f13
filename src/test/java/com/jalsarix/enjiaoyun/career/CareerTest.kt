/*
 * Drives the career screens under Robolectric against the backend held by BackendRule, checking
 * both what the user sees and the JSON records kept in backend.state. Each test logs in or not,
 * starts an activity or fragment, works its views and waits for asynchronous loads. It then checks
 * toasts, texts, visibilities and started intents. When a screen starts another, the test takes
 * the intent from nextStarted and builds the next activity from it, so one test can walk a flow
 * across several screens. The dropdown and picker helpers read the latest popup or dialog, so each
 * must run right after the click that opens it.
 */
package com.jalsarix.enjiaoyun.career

import com.jalsarix.enjiaoyun.TabHost
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AddJobActivity
import com.jalsarix.enjiaoyun.activity.CityPickerActivity
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.activity.PostSelectionActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.activity.SelectCompanyListActivity
import com.jalsarix.enjiaoyun.activity.SetAddressActivity
import com.jalsarix.enjiaoyun.activity.SetCompanyActivity
import com.jalsarix.enjiaoyun.activity.WorkExperienceActivity
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.dialog.ComToastDialog
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.fragmentt.JobWantedFragment
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.version.activity.MineAuthActivity
import com.jalsarix.enjiaoyun.view.DropdownButton
import com.jalsarix.enjiaoyun.visibleTexts
import com.jalsarix.enjiaoyun.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 10: job list, job entry, work experience, the registration path, address, company, personal auth. */
@RunWith(RobolectricTestRunner::class)
class CareerTest {
    @get:Rule val backend = BackendRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A toast stays the latest until another one is shown, so a check right after an action that
     * shows none would read an earlier text; where the toast follows an asynchronous reply, the
     * tests wait for the expected text instead.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * setClass fills in the component on the intent it is given, so callers only add extras;
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Every element of the array must be a JSON object, or asJsonObject throws.
     */
    private fun objects(key: String) = backend.state.array(key).map { it.asJsonObject }

    /** Chooses [name] in a DropdownButton's list. */
    private fun drop(button: DropdownButton, name: String) {
        button.performClick()
        // The click has just opened the dropdown's popup, so the latest popup window is the right
        // one; its content must be an AbsListView or the cast fails.
        val list = shadowOf(app).latestPopupWindow.contentView as AbsListView
        // first throws when no item equals name, so a misspelt choice fails here instead of
        // picking another entry.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        // A null view is enough: performItemClick calls the list's item-click listener with the
        // position and id.
        list.performItemClick(null, i, i.toLong())
    }

    /** Confirms the picker dialog that opens (its first item). */
    private fun confirmPicker() {
        var ok: View? = null
        // The block reports true only when the latest dialog is showing and holds a view with the
        // confirm text, and it stores that view in ok along the way.
        waitFor {
            val views = ArrayList<View>()
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.findViewsWithText(views, "确定", View.FIND_VIEWS_WITH_TEXT)
            ok = views.firstOrNull(); ok != null
        }
        ok!!.performClick()
    }

    @Test
    fun jobListFiltersByPostAndSalaryAndDialsTheCompany() {
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val jobs = JobWantedFragment()
        // commitNow attaches the fragment at once, so requireView below already has a view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, jobs).commitNow()
        // All three lists load asynchronously: ten jobs, five posts for the first dropdown and
        // four salary ranges for the second.
        waitFor { jobs.dataLists.size == 10 && jobs.jobPostList.size == 5 && jobs.jobSalaryList.size == 4 }
        val v = jobs.requireView()
        // The filters combine: the post alone narrows ten jobs to four, and the salary range on
        // top of it narrows those four to two.
        drop(v.findViewById(R.id.time1), "电工")
        waitFor { jobs.dataLists.size == 4 }
        drop(v.findViewById(R.id.time2), "5000-8000")
        waitFor { jobs.dataLists.size == 2 }
        assertTrue(jobs.dataLists.all { it.postName == "电工" && it.salaryName == "5000-8000" })
        // The unrestricted entry drops only the salary filter, so the list returns to the four
        // jobs of the chosen post and the button shows its placeholder label again.
        drop(v.findViewById(R.id.time2), "不限")
        waitFor { jobs.dataLists.size == 4 }
        assertEquals("薪资范围", v.findViewById<TextView>(R.id.time2).text.toString())
        // row, from MessageTest in the same package, lays the list out first, since a RecyclerView
        // has no row views before layout.
        val first = row(v.findViewById(R.id.recyc_v), 0)
        assertTrue(visibleTexts(first).containsAll(listOf("北京城建机电安装有限公司", "五险一金", "包吃住")))
        first.findViewById<View>(R.id.iv_job_contactNumber).performClick()
        // The contact dialog goes into the fragment's child fragment manager, not the activity's.
        waitFor { jobs.childFragmentManager.fragments.any { it is ComToastDialog } }
        val dialog = jobs.childFragmentManager.fragments.first { it is ComToastDialog } as ComToastDialog
        dialog.requireView().findViewById<View>(R.id.tv_common_toast_qr).performClick()
        // The dial intent is started through the host activity, so it is read from the host.
        val dial = nextStarted(host)
        assertEquals(Intent.ACTION_DIAL to "tel:01088880003", dial.action to dial.data.toString())
    }

    @Test
    fun jobEntryIsCreatedFromPickedPostAndSalaryAndEditedInPlace() {
        backend.loginAs()
        val a = start(AddJobActivity::class.java)
        assertEquals("添加求职", a.text(R.id.tvTitle))
        // With nothing picked, the commit is refused with a toast and no request is made.
        a.click(R.id.tv_jov_commit)
        assertEquals("请选择岗位", toast())
        a.click(R.id.tv_job_post)
        // Each picker is confirmed on its first item, which is why the stored postId and salaryId
        // below are both 1.
        confirmPicker()
        a.click(R.id.tv_job_salary)
        confirmPicker()
        assertEquals("电工" to "3000以下", a.text(R.id.tv_add_jobName) to a.text(R.id.tv_add_jobPrice))
        a.type(R.id.et_job_introduction, "持焊工证")
        a.click(R.id.tv_jov_commit)
        waitFor { a.isFinishing }
        assertEquals("添加成功", toast())
        // last() takes the record just appended; 10001 is the user that loginAs() logs in by
        // default.
        val created = objects("careerWorks").last()
        assertEquals(listOf("10001", "1", "1", "持焊工证"), listOf("userId", "postId", "salaryId", "introduction").map { created.str(it) })

        // A workId extra switches the screen to edit mode: the post and salary names come from the
        // extras and the introduction is fetched for that id.
        val edit = start(AddJobActivity::class.java, Intent().putExtra("workId", "1").putExtra("postName", "电工").putExtra("salaryName", "5000-8000"))
        assertEquals("编辑求职", edit.text(R.id.tvTitle))
        waitFor { edit.text(R.id.et_job_introduction) == "持低压电工证，五年厂区配电维护经验。" }
        edit.type(R.id.et_job_introduction, "持高压电工证")
        edit.click(R.id.tv_jov_commit)
        waitFor { edit.isFinishing }
        val work = objects("careerWorks").first { it.str("workId") == "1" }
        // The names from the extras are sent as ids: salary 5000-8000 goes up as salaryId 3.
        assertEquals(listOf("1", "3", "持高压电工证"), listOf("postId", "salaryId", "introduction").map { work.str(it) })

        // an entry removed meanwhile: it says so, and a submit asks for the post rather than sending no ids
        val gone = start(AddJobActivity::class.java, Intent().putExtra("workId", "99").putExtra("postName", "电工").putExtra("salaryName", "5000-8000"))
        waitFor { toast() == "求职信息不存在" }
        gone.click(R.id.tv_jov_commit)
        assertEquals("请选择岗位", toast())
        assertFalse(gone.isFinishing)
    }

    @Test
    fun workExperienceListsTheUsersJobsOrSaysThereAreNone() {
        backend.loginAs()
        val a = start(WorkExperienceActivity::class.java)
        val list = a.findViewById<ListView>(R.id.myacount_detail)
        // The default user has two entries; getView builds row 0 straight from the adapter, so no
        // layout pass is needed.
        waitFor { list.adapter.count == 2 }
        assertEquals(listOf("恩教示范安全科技有限公司", "职务: 电工", "2022.07-至今"), visibleTexts(list.adapter.getView(0, null, list)))
        // The second test user has no entries, so the empty-state layout must show.
        backend.loginAs("13800000002")
        val none = start(WorkExperienceActivity::class.java)
        waitFor { none.findViewById<View>(R.id.layout_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun aCityAndItsPostsAreAddedToTheUser() {
        backend.loginAs()
        // The "add" extra opens the picker for adding a work city, as its title shows.
        val city = start(CityPickerActivity::class.java, Intent().putExtra("add", "add"))
        assertEquals("选择工作城市", city.findViewById<TextView>(R.id.tv_city_title).text.toString())
        val list = city.findViewById<ListView>(R.id.listview_all_city)
        waitFor { list.adapter != null }
        // Position 1 of the city list is the row that holds the hot-city grid.
        val grid = list.adapter.getView(1, null, list).findViewById<GridView>(R.id.gridview_hot_city)
        assertEquals(6, grid.adapter.count)
        // The picker starts the post screen with the chosen city and finishes itself.
        grid.performItemClick(null, 1, 1)
        val posts = Robolectric.buildActivity(PostSelectionActivity::class.java, nextStarted(city)).setup().get()
        assertTrue(city.isFinishing)
        assertEquals("（上海）", posts.text(R.id.tv_post_city))
        val choices = choices(posts, 4)
        posts.click(R.id.tv_post_selection_next)
        assertEquals("请选择岗位", toast())
        // 电工 is tapped twice and ends unselected, so two posts are sent for the chosen city.
        listOf("焊工", "电工", "危险品运输驾驶员", "电工").forEach { choices.getValue(it).performClick() }
        posts.click(R.id.tv_post_selection_next)
        waitFor { posts.isFinishing }
        assertEquals("岗位添加成功", toast())
        // Entries are flattened to cityId:postId; the user's existing 1:1 entry stays, and the two
        // new posts are stored under city 2.
        val mine = backend.state.obj("careerUserPosts").getAsJsonArray("10001").map { it.asJsonObject.str("cityId") + ":" + it.asJsonObject.str("postId") }
        assertEquals(listOf("1:1", "2:2", "2:5"), mine)

        // with no network the cities can't come: a message, and the loading dialog goes
        backend.server.close()
        start(CityPickerActivity::class.java, Intent().putExtra("add", "add"))
        waitFor { toast() == "网络连接异常。" }
        // The latest dialog is the loading dialog opened for the fetch; after the failure it must
        // be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** The post choices of the screen once loaded, by name. */
    private fun choices(posts: Activity, count: Int): Map<String, View> {
        val layout = posts.findViewById<android.view.ViewGroup>(R.id.reg_chose_post)
        // The wait is for the exact count, so a half-built layout is never read.
        waitFor { layout.childCount == count }
        // Keys are the visible names, and every child must be a TextView; a repeated name would
        // keep only the last view.
        return (0 until count).map { layout.getChildAt(it) }.associateBy { (it as TextView).text.toString() }
    }

    @Test
    fun registrationChoosesACompanyAndSendsPostsAndAddress() {
        backend.loginAs("13800000002")
        // The city is passed in directly, skipping the city picker.
        val shanghai = HotCityEntity.DataBean("上海").apply { cityId = 2 }
        val posts = start(PostSelectionActivity::class.java, Intent().putExtra("city", shanghai))
        choices(posts, 4).let { it.getValue("电工").performClick(); it.getValue("安全员").performClick() }
        posts.click(R.id.tv_post_selection_next)
        // A user without a company goes on from the posts to choosing a company, with the address
        // fields shown and the phone prefilled.
        val s = Robolectric.buildActivity(SelectCompanyListActivity::class.java, nextStarted(posts)).setup().get()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.layout_company_express).visibility)
        assertEquals("13800000002", s.text(R.id.et_user_phone))
        val list = s.findViewById<ListView>(R.id.lv_company)
        waitFor { list.adapter.count == 1 }
        s.type(R.id.et_company_name, "城建")
        s.click(R.id.tv_company_search)
        // A search with no match empties the list and shows the empty-state layout.
        waitFor { s.findViewById<View>(R.id.layout_no_data).visibility == View.VISIBLE && list.adapter.count == 0 }
        s.type(R.id.et_company_name, "物流")
        s.click(R.id.tv_company_search)
        waitFor { list.adapter.count == 1 }
        // Choosing a company before the recipient is filled in is refused with a toast.
        list.performItemClick(null, 0, 0)
        assertEquals("请填写收件人", toast())
        s.type(R.id.et_user_recipients, "李四")
        s.type(R.id.et_user_direction, "上海市浦东新区张江路9号")
        list.performItemClick(null, 0, 0)
        // The second click saves the company, posts and address, then opens the main screen on
        // page 1 and finishes this one.
        val home = nextStarted(s)
        assertEquals(MainActivity::class.java.name to "1", home.component!!.className to home.getStringExtra("page"))
        assertTrue(s.isFinishing)
        val user = backend.state.userByMobile("13800000002")!!
        // Choosing here gives companyStatus 1; accepting an invitation in MessageTest gives 2.
        assertEquals("华东物流运输有限公司" to "1", user.str("companyName") to user.str("companyStatus"))
        assertEquals("李四", backend.state.obj("careerExpress").getAsJsonObject("10002").str("recipients"))
        assertEquals(listOf("1", "4"), backend.state.obj("careerUserPosts").getAsJsonArray("10002").map { it.asJsonObject.str("postId") })
    }

    @Test
    fun personalAuthActsOnEachStatusAndAddsACompany() {
        backend.loginAs("13800000002")
        // The controller is kept so that the screen can be paused and resumed later to make it
        // reload.
        val controller = Robolectric.buildActivity(MineAuthActivity::class.java).setup()
        val a = controller.get()
        val list = a.findViewById<ListView>(R.id.comm_list)
        // Each call builds a fresh row from the adapter, so after the reload it shows the new data
        // and not an old view.
        fun status(i: Int) = list.adapter.getView(i, null, list).findViewById<TextView>(R.id.tvStatus)
        waitFor { list.adapter.count == 3 }
        assertEquals(listOf("去认证", "添加企业", "去认证"), (0..2).map { status(it).text.toString() })
        // The third row opens the web-page activity with a url extra.
        status(2).performClick()
        assertEquals("https://api.learnapp.example/h5/career/certificate", nextStarted(a).also {
            assertEquals(PublicH5Activity::class.java.name, it.component!!.className)
        }.getStringExtra("url"))
        status(1).performClick()
        val s = Robolectric.buildActivity(SelectCompanyListActivity::class.java, nextStarted(a)).setup().get()
        // Opened from the auth screen, the company list hides the address fields that the
        // registration flow shows.
        assertEquals(View.GONE, s.findViewById<View>(R.id.layout_company_express).visibility)
        val companies = s.findViewById<ListView>(R.id.lv_company)
        // Unlike registration, which found one company before searching, all four are listed here.
        waitFor { companies.adapter.count == 4 }
        val told = ArrayList<String>()
        val observer = Observer<String> { told.add(it) }
        // The observer is registered before the click, so the event posted on success is caught,
        // and it is removed once the screen finishes.
        LiveEventBus.get("openBindingCompany", String::class.java).observeForever(observer)
        companies.performItemClick(null, 2, 2)
        waitFor { s.isFinishing }
        LiveEventBus.get("openBindingCompany", String::class.java).removeObserver(observer)
        assertEquals("申请已提交" to listOf("1"), toast() to told)
        assertEquals("北京城建机电安装有限公司", backend.state.userByMobile("13800000002")!!.str("companyName"))
        // Pausing and resuming makes the screen fetch the statuses again; the company row then
        // shows the pending text and is disabled.
        controller.pause().resume()
        waitFor { status(1).text == "审核中" }
        assertFalse(status(1).isEnabled)
    }

    @Test
    fun theAddressIsLoadedCheckedAndSaved() {
        backend.loginAs("13800000002")
        val a = start(SetAddressActivity::class.java)
        waitFor { a.text(R.id.et_user_phone) == "13800000002" }
        a.click(R.id.tv_modify_address)
        // Checks run in order, recipient first and then phone, so each attempt shows one toast.
        assertEquals("请填写收件人", toast())
        a.type(R.id.et_user_recipients, "李四")
        // A seven-digit number fails the phone check, and the screen stays open.
        a.type(R.id.et_user_phone, "1380000")
        a.type(R.id.et_user_direction, "北京市海淀区中关村大街1号")
        a.click(R.id.tv_modify_address)
        waitFor { toast() == "请填写正确的手机号" }
        assertFalse(a.isFinishing)
        a.type(R.id.et_user_phone, "13900000002")
        a.click(R.id.tv_modify_address)
        waitFor { a.isFinishing }
        assertEquals("修改成功", toast())
        // A fresh screen reads the saved address back from the backend.
        val again = start(SetAddressActivity::class.java)
        waitFor { again.text(R.id.et_user_recipients) == "李四" }
        assertEquals("13900000002", again.text(R.id.et_user_phone))
    }

    @Test
    fun aBoundUserAsksToLeaveTheCompanyOnce() {
        backend.loginAs()
        // Type "2" with a company name shows the bound company and offers the request to leave it.
        val a = start(SetCompanyActivity::class.java, Intent().putExtra("companyStr", "恩教示范安全科技有限公司").putExtra("type", "2"))
        assertEquals("恩教示范安全科技有限公司", a.text(R.id.tv_current_company))
        a.click(R.id.tv_company_relieve)
        waitFor { a.isFinishing }
        assertEquals("解绑申请提交成功", toast())
        // companyStatus 3 marks the pending request to leave.
        assertEquals("3", backend.state.userByMobile("13800000001")!!.str("companyStatus"))
        // Type "3" renders that pending state: the button shows its waiting text and is disabled,
        // so the request cannot be sent twice.
        val leaving = start(SetCompanyActivity::class.java, Intent().putExtra("type", "3"))
        assertEquals("离职申请中", leaving.text(R.id.tv_company_relieve))
        assertFalse(leaving.findViewById<View>(R.id.tv_company_relieve).isEnabled)
    }
}
