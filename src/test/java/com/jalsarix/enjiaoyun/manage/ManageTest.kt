/*
 * Robolectric tests cover the management tab: its module entries, the pre-shift meeting list,
 * meeting detail, creating a meeting, the attendee picker and the planned-people list. All of them
 * run against BackendRule's fake server. Results are checked by reading the server's "meetings"
 * and "meetingFiles" arrays back. meetingList() logs in, opens the tab, checks the rules entry and
 * opens the meeting module, returning the host activity and the list fragment that later steps
 * use. Picked people, photos and files are fed back through shadowOf(...).receiveResult. Server
 * replies arrive later, so waitFor polls for toasts, list sizes and finishing.
 */
package com.jalsarix.enjiaoyun.manage

import com.jalsarix.enjiaoyun.TabHost
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AddClassManageActivity
import com.jalsarix.enjiaoyun.activity.AttendeesActivity
import com.jalsarix.enjiaoyun.activity.ClassDetailActivity
import com.jalsarix.enjiaoyun.activity.ImageViewActivity
import com.jalsarix.enjiaoyun.activity.PlanPersonnelActivity
import com.jalsarix.enjiaoyun.activity.PublicH5Activity
import com.jalsarix.enjiaoyun.adapter.AttendeesAdapter
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.fragment.ManageChildClassFragment
import com.jalsarix.enjiaoyun.nextStarted
import com.jalsarix.enjiaoyun.version.activity.NewManageFragment
import com.jalsarix.enjiaoyun.view.SuperSwipeRefreshLayout
import com.jalsarix.enjiaoyun.visibleTexts
import com.jalsarix.enjiaoyun.waitFor
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Issue 9: the management tab, the pre-shift meetings, their detail, creation, attendees and planned people. */
@RunWith(RobolectricTestRunner::class)
class ManageTest {
    /**
     * Fake server; state holds the JSON arrays read back below.
     */
    @get:Rule val backend = BackendRule()

    /**
     * Text of the most recent toast; later toasts replace it, so each wait is for a specific text.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads the server's current copy of a meeting; first() throws if no meeting has that id.
     */
    private fun meeting(id: String) = backend.state.array("meetings").map { it.asJsonObject }.first { it.str("meetingId") == id }
    /**
     * A JSON array of ids as strings, in stored order.
     */
    private fun ids(m: JsonObject, key: String) = m.getAsJsonArray(key).map { it.asString }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Int extras are kept as Int, e.g. "amount" to 6 read back with getIntExtra; any other value
     * is stored as its toString().
     */
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Any>): T {
        val intent = Intent(MyApplication.appContext, T::class.java)
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Writes a 60x40 grey JPEG at quality 90 to site.jpg in the cache dir; each call overwrites
     * the same file.
     */
    private fun photo(a: Activity) = File(a.cacheDir, "site.jpg").also { f ->
        FileOutputStream(f).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Opens the meeting module from the management tab, its list loaded. */
    private fun meetingList(): Pair<TabHost, ManageChildClassFragment> {
        backend.loginAs()
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val tab = NewManageFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // The module names appear once the tab's groups have loaded.
        waitFor { visibleTexts(tab.requireView()).contains("班前会") }
        val rows = tab.requireView().findViewById<View>(R.id.layout_manage_groups)
        fun item(title: String): View {
            // findViewsWithText matches any view whose text contains the title, so only the
            // tv_manage_item label is kept and its grandparent is the row that is clicked.
            val found = ArrayList<View>().also { rows.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
            return found.first { it.id == R.id.tv_manage_item }.parent.parent as View
        }
        // The rules entry opens an H5 page rather than a module.
        item("安全生产制度").performClick()
        val h5 = nextStarted(host)
        assertEquals(PublicH5Activity::class.java.name, h5.component!!.className)
        assertEquals("https://www.app.example/h5/manage/rules", h5.getStringExtra("url"))
        item("班前会").performClick()
        // The meeting module is placed in fl_manage_module of the tab's child fragment manager,
        // and the back button appears.
        val list = tab.childFragmentManager.findFragmentById(R.id.fl_manage_module) as ManageChildClassFragment
        assertTrue(host.findViewById<View>(R.id.tv_manage_back).visibility == View.VISIBLE)
        waitFor { list.dataLists.isNotEmpty() }
        return host to list
    }

    private fun View.rowOf(list: ManageChildClassFragment, meetingId: String): View {
        val recycler = findViewById<RecyclerView>(R.id.recyc_v)
        // Creates a holder of view type 0 and binds the meeting's position; the meeting must
        // already be in dataLists.
        val holder = list.adapter!!.createViewHolder(recycler, 0)
        list.adapter!!.bindViewHolder(holder, list.dataLists.indexOfFirst { it.meetingId == meetingId })
        return holder.itemView
    }

    @Test fun tabOpensItsModulesAndTheMeetingListPagesAndTakesSiteAttendees() {
        // 15 meetings: a first page of 10, the rest on pulling up
        synchronized(backend.state) {
            // Ten copies of meeting 505 get ids 601 to 610 and a zero-padded day, e.g. i = 3 gives
            // "603" and day "03".
            for (i in 1..10) backend.state.array("meetings").add(meeting("505").deepCopy().apply {
                addProperty("meetingId", (600 + i).toString()); addProperty("start", "2023-01-%02d 08:00".format(i))
            })
        }
        val (host, list) = meetingList()
        waitFor { list.dataLists.size == 10 }
        val swipe = list.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipelayout)
        // The load-more listener is a private field, so it is read by reflection and called
        // directly instead of a drag.
        val more = SuperSwipeRefreshLayout::class.java.getDeclaredField("pushListener").apply { isAccessible = true }
        (more.get(swipe) as SuperSwipeRefreshLayout.OnPushLoadMoreListener).onLoadMore()
        waitFor { list.dataLists.size == 15 }
        // Loading more appends, so meeting 501 stays first.
        assertEquals("501", list.dataLists[0].meetingId)
        // a pull to refresh, and a scroll before its answer: the list knows it was emptied
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyc_v)
        // A real size lets scrollBy move the list while the refresh is pending.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 300)
        val pull = SuperSwipeRefreshLayout::class.java.getDeclaredField("pullListener").apply { isAccessible = true }
        (pull.get(swipe) as SuperSwipeRefreshLayout.OnPullRefreshListener).onRefresh()
        recycler.scrollBy(0, 900)
        // The refresh reloads only the first page, so the list is back to ten items after the
        // scroll.
        waitFor { list.dataLists.size == 10 }

        val row = list.requireView().rowOf(list, "502")
        // The row shows 3 attendees: 1 online and 1 on site.
        assertTrue(visibleTexts(row).contains("参会人数：3人(线上1人,现场1人)"))
        row.findViewById<View>(R.id.tv_people).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals("502", pick.intent.getStringExtra("meetingId"))
        // The picker's answer is a comma-separated id list; the server then holds exactly those
        // two on site and none online.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("id", "10002,10003"))
        waitFor { toast() == "现场参会人员变更成功" }
        assertEquals(listOf("10002", "10003"), ids(meeting("502"), "scene"))
        assertEquals(emptyList<String>(), ids(meeting("502"), "online"))

        // the camera permission request interrupted: an answer with no result
        list.onRequestPermissionsResult(3, arrayOf(), intArrayOf())
        assertEquals("请同意权限", toast())
        // a site photo from the album
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        // Registers a gallery for ACTION_PICK on external images, so the album intent resolves.
        shadowOf(host.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply {
                packageName = "gallery"; name = "Pick"; applicationInfo = ApplicationInfo().apply { packageName = "gallery" }
            } })
        // A freshly bound row is used, since the earlier row was built before the changes.
        list.requireView().rowOf(list, "502").findViewById<View>(R.id.tv_photo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_album).performClick()
        val album = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo(host))))
        waitFor { toast() == "现场照片上传成功" }
        // After the upload meeting 502 has two photos.
        assertEquals(2, meeting("502").getAsJsonArray("photos").size())

        // Back leaves the module: the title returns to the tab's own and its scroll view is shown.
        host.click(R.id.tv_manage_back)
        assertEquals("管理", host.text(R.id.tv_manage_title))
        assertTrue(host.shown(R.id.sv_manage))
    }

    @Test fun detailShowsEachStatusAndCancelsOnlyWhatHasNotStarted() {
        backend.loginAs()
        val ended = start<ClassDetailActivity>("id" to "503")
        waitFor { ended.text(R.id.tv_meeting_name) == "设备检修班前会" }
        // An ended meeting shows its status icon and the absent people, and hides the action
        // buttons.
        assertTrue(ended.shown(R.id.iv_status) && ended.shown(R.id.layout_unattended) && !ended.shown(R.id.layout_deal))
        assertEquals("赵六,共1人", ended.text(R.id.tv_unattended_detail))
        // 3 of 4 attended, matching the one absent person shown above.
        assertEquals("参会人员情况（3/4）", ended.text(R.id.tv_attend_result))
        val photos = ended.findViewById<GridView>(R.id.gv_photo)
        // Tapping the first photo starts ImageViewActivity, and that intent is then built into a
        // running activity.
        photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
        val viewer = nextStarted(ended)
        assertEquals(ImageViewActivity::class.java.name, viewer.component!!.className)
        Robolectric.buildActivity(ImageViewActivity::class.java, viewer).setup()

        val cancelled = start<ClassDetailActivity>("id" to "505")
        waitFor { cancelled.text(R.id.tv_photo) == "会议现场照片（会议已取消）" }
        // A cancelled meeting shows neither the action buttons nor the photo grid.
        assertTrue(cancelled.shown(R.id.iv_status) && !cancelled.shown(R.id.layout_deal) && !cancelled.shown(R.id.gv_photo))

        val notStarted = start<ClassDetailActivity>("id" to "501")
        waitFor { notStarted.text(R.id.tv_deal_one) == "取消班前会" }
        // A meeting not yet started has cancel as its first action and no attendance section.
        assertTrue(!notStarted.shown(R.id.layout_attend) && notStarted.shown(R.id.layout_deal))
        // six planned people: four and "查看全部", which opens the full list
        val people = notStarted.findViewById<GridView>(R.id.gv_plan_people)
        // Six planned people show as four plus a "查看全部" cell, five items in all; position 4 is
        // that cell.
        assertEquals(5, people.adapter.count)
        people.performItemClick(people.adapter.getView(4, null, people), 4, 4)
        val all = nextStarted(notStarted)
        assertEquals(PlanPersonnelActivity::class.java.name, all.component!!.className)
        assertEquals(6, all.getIntExtra("amount", 0))
        // started meanwhile: it can no longer be cancelled
        synchronized(backend.state) { meeting("501").addProperty("status", 1) }
        notStarted.click(R.id.tv_deal_one)
        waitFor { toast() == "会议已开始，不能取消" }
        synchronized(backend.state) { meeting("501").addProperty("status", 0) }
        // With the status back at 0 the cancel goes through, the screen closes and the server
        // marks the meeting -1.
        notStarted.click(R.id.tv_deal_one)
        waitFor { notStarted.isFinishing }
        assertEquals(-1, meeting("501").get("status").asInt)
    }

    @Test fun aSitePhotoTakenWhileTheDetailIsRebuiltStillGoesUp() {
        backend.loginAs()
        // The controller is kept so the activity can be recreated; c.get() returns whichever
        // instance is current.
        val c = Robolectric.buildActivity(ClassDetailActivity::class.java,
            Intent(MyApplication.appContext, ClassDetailActivity::class.java).putExtra("id", "502")).setup()
        waitFor { c.get().text(R.id.tv_deal_two) == "上传现场照片" }
        // the permission request interrupted: an answer with no result
        c.get().click(R.id.tv_deal_two)
        // The request is answered as interrupted before the permission is granted.
        c.get().onRequestPermissionsResult(3, arrayOf(), intArrayOf())
        assertEquals("请同意权限", toast())
        shadowOf(c.get().application).grantPermissions(Manifest.permission.CAMERA)
        c.get().click(R.id.tv_deal_two)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_camera).performClick()
        var camera: Intent
        // Skips earlier started-for-result intents until the camera capture intent is reached.
        do camera = shadowOf(c.get()).nextStartedActivityForResult.intent while (camera.action != MediaStore.ACTION_IMAGE_CAPTURE)
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Serves the JPEG bytes at the EXTRA_OUTPUT uri, where the camera would have written them.
        shadowOf(c.get().contentResolver).registerInputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(jpeg.toByteArray()))
        // the screen is rebuilt while the camera is in front
        c.recreate()
        // The result goes to the rebuilt instance and carries no data intent, so the photo can
        // only come from the output uri registered above.
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null)
        waitFor { toast() == "现场照片上传成功" }
        // The upload still reaches the server: two photos.
        assertEquals(2, meeting("502").getAsJsonArray("photos").size())
    }

    /** Picks a time in the date-time picker the view opens, at the given hour. */
    private fun pickTime(a: Activity, view: Int, hour: Int) {
        // Opens the dialog, collects its NumberPickers depth-first, sets the fourth one found to
        // the hour and taps the first view whose text contains "确定".
        a.click(view)
        val dialog = ShadowDialog.getLatestDialog()
        val wheels = ArrayList<View>()
        fun collect(v: View) {
            if (v is NumberPicker) wheels.add(v) else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        (wheels[3] as NumberPicker).value = hour
        val confirm = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "确定", View.FIND_VIEWS_WITH_TEXT) }
        confirm.first().performClick()
    }

    @Config(shadows = [NumericAddressShadow::class])
    @Test fun createsAMeetingWithAFileStoredThroughOss() {
        backend.loginAs()
        val a = start<AddClassManageActivity>()
        a.findViewById<TextView>(R.id.et_title).text = "周五班前会"
        a.findViewById<TextView>(R.id.et_sponsor).text = "生产二班"
        a.findViewById<TextView>(R.id.et_address).text = "三号车间"
        // The end hour 7 is before the start hour 8; the server refuses this on submit.
        pickTime(a, R.id.tv_start, 8)
        pickTime(a, R.id.tv_end, 7)
        a.click(R.id.tv_participants)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(AttendeesActivity::class.java.name, pick.intent.component!!.className)
        // Two ids come back, so the field reads two people chosen.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("id", "10001,10004"))
        assertEquals("已选择2人", a.text(R.id.tv_participants))

        a.click(R.id.tv_add_file)
        // Adding a file is refused until a minimum viewing time is filled in.
        assertEquals("请先填写文件至少观看的分钟数", toast())
        a.findViewById<TextView>(R.id.et_duration).text = "15"
        a.click(R.id.tv_add_file)
        val chooser = shadowOf(a).nextStartedActivityForResult
        // A small file named rules.pdf is what the chooser returns; its text is compared with the
        // stored object at the end.
        val doc = File(a.cacheDir, "picked").also { it.mkdirs() }.resolve("rules.pdf").apply { writeText("%PDF-1.4 rules") }
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        waitFor { a.findViewById<RecyclerView>(R.id.rv_files).adapter!!.itemCount == 1 }

        // the end picked before the start is refused by the server
        a.click(R.id.tv_submit)
        // The server's refusal shows as a toast and the screen stays open.
        waitFor { toast() == "结束时间须晚于开始时间" }
        // An end hour of 9 is after the start, so the next submit succeeds and the screen closes.
        pickTime(a, R.id.tv_end, 9)
        a.click(R.id.tv_submit)
        waitFor { a.isFinishing }
        val created = backend.state.array("meetings").map { it.asJsonObject }.first { it.str("meetingName") == "周五班前会" }
        assertEquals(listOf("10001", "10004"), ids(created, "participants"))
        assertEquals(0, created.get("status").asInt)
        // The meeting holds exactly one file id; its record keeps the duration and the extension
        // taken from rules.pdf.
        val file = backend.state.array("meetingFiles").map { it.asJsonObject }.first { it.str("fileId") == ids(created, "files").single() }
        assertEquals(15, file.get("duration").asInt)
        assertEquals("pdf", file.str("fileExtension"))
        // the object store has the file's bytes
        val stored = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(file.str("url")!!).build()).execute()
        assertEquals("%PDF-1.4 rules", stored.body()!!.string())
    }

    @Test fun attendeesTickByGroupAndReturnTheTickedPeople() {
        backend.loginAs()
        val a = start<AttendeesActivity>("title" to "选择现场参会人员", "meetingId" to "502")
        assertEquals("选择现场参会人员", a.text(R.id.tvTitle))
        val list = a.findViewById<android.widget.ExpandableListView>(R.id.elv_attendees)
        val adapter = list.expandableListAdapter as AttendeesAdapter
        // Meeting 502's people form one group.
        waitFor { adapter.groupCount == 1 }
        // the meeting's three people, the one on site ticked
        assertEquals(listOf(true, false, false), adapter.childrenData[0].map { it.isChildCheck })
        // Ticking the group ticks all three children.
        adapter.getGroupView(0, true, null, list).findViewById<CheckBox>(R.id.cb_group).performClick()
        assertTrue(adapter.childrenData[0].all { it.isChildCheck })
        // Unticking child 1 unticks the group and leaves two ticked, the first and the third.
        adapter.getChildView(0, 1, false, null, list).findViewById<CheckBox>(R.id.ck_child).performClick()
        assertTrue(!adapter.groupData[0].isGroupCheck)
        assertEquals("已选择2人", a.text(R.id.tv_attendees_count))
        a.click(R.id.tv_attendees_confirm)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The ticked ids come back comma-separated in the "id" extra with RESULT_OK.
        assertEquals("10001,10003", shadowOf(a).resultIntent.getStringExtra("id"))

        // for a new meeting everyone, by group, none ticked
        val all = start<AttendeesActivity>("title" to "选择参会人员", "meetingId" to "")
        val everyone = all.findViewById<android.widget.ExpandableListView>(R.id.elv_attendees).expandableListAdapter as AttendeesAdapter
        waitFor { everyone.groupCount == 2 }
        assertEquals(listOf("生产一班", "生产二班"), everyone.groupData.map { it.group })
        all.click(R.id.tv_attendees_confirm)
        // Confirming with nobody ticked gives a toast instead of a result.
        assertEquals("请选择人员", toast())
    }

    @Test fun plannedPeopleListUnderTheirGroups() {
        backend.loginAs()
        val a = start<PlanPersonnelActivity>("id" to "501", "amount" to 6)
        // The amount extra shows in the title.
        assertEquals("计划参会人员(6)", a.text(R.id.tvTitle))
        val recycler = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { recycler.adapter?.itemCount == 8 }
        // Type 1 rows are group headers and type 2 rows are people: two groups of 4 and 2, 6
        // people and 8 rows.
        assertEquals(listOf(1, 2, 2, 2, 2, 1, 2, 2), (0 until 8).map { recycler.adapter!!.getItemViewType(it) })
        assertEquals(1, recycler.itemDecorationCount)
    }
}
