package com.jalsarix.enjiaoyun.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.adapter.FragAdapter
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.AppStartEntity
import com.jalsarix.enjiaoyun.entity.MessageCountEntity
import com.jalsarix.enjiaoyun.entity.StudyStaskEntity
import com.jalsarix.enjiaoyun.fragment.MineFragment
import com.jalsarix.enjiaoyun.fragment.XiaoxiFragment
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.AppDownloadManager
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.version.activity.NewHomeFragment
import com.jalsarix.enjiaoyun.version.activity.NewManageFragment
import com.jalsarix.enjiaoyun.version.activity.NewXueXiFragment
import com.jalsarix.enjiaoyun.view.NoScrollViewPager

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import q.rorbin.badgeview.QBadgeView

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks {

    private var mExitTime: Long = 0
    private val STORAGE_REQUEST_CODE = 1000
    private val fragments = ArrayList<Fragment>()
    var qBadgeView: QBadgeView? = null
    private val downloadManager by lazy {
        AppDownloadManager(this)
    }

    override fun initViews() {
        setContentView(R.layout.activity_main)
        initViewPager()

        CommonUtils.initOCRSDK()
        loadStudyTask()
        messageCount()
        // Observers are tied to this activity's lifecycle, so posts stop being delivered once it
        // is destroyed.
        LiveEventBus.get<Any>("refreshHome").observe(this, Observer {
            loadStudyTask()
            messageCount()
        })
        LiveEventBus.get<Any>("refreshMessageCount").observe(this, Observer {
            messageCount()
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var page = ""
        // A missing extra becomes "", so only "1" triggers the refresh.
        page = intent?.getStringExtra("page") ?: ""
        if (page == "1") {
            // The observer registered in initViews reloads the study task and the message count.
            LiveEventBus.get<Any>("refreshHome").post("通知更新首页各项信息")
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Page indexes 0 to 4 must match the order fragments are added in initViewPager.
        when (checkedId) {
            R.id.tab_rbo_home -> {
                val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                viewPager.currentItem = 0
            }
            R.id.tab_rbo_gd -> {
                if (!CommonUtils.loadToken()) {
                    // The check() in setDefaultFragment fires onCheckedChanged again with
                    // tab_rbo_home, so a guarded tab falls back to page 0 before the login screen
                    // opens.
                    setDefaultFragment()
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                    viewPager.currentItem = 1
                }
            }
            R.id.tab_rbo_study -> {
                if (!CommonUtils.loadToken()) {
                    setDefaultFragment()
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                    viewPager.currentItem = 2
                }
            }
            R.id.tab_rbo_jl -> {
                if (!CommonUtils.loadToken()) {
                    setDefaultFragment()
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                    viewPager.currentItem = 3
                }
            }
            R.id.tab_rbo_mine -> {
                if (!CommonUtils.loadToken()) {
                    setDefaultFragment()
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                    viewPager.currentItem = 4
                }
            }
        }
        // Refreshes the unread badge after every tab change, including the fallback to home.
        messageCount()
    }

    fun setDefaultFragment() {
        val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
        viewPager.currentItem = 0
        findViewById<RadioGroup>(R.id.main_radio_group).check(R.id.tab_rbo_home)
    }

    private fun initViewPager() {
        // Runtime permission requests only exist from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val perms = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE","android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO","android.permission.SYSTEM_ALERT_WINDOW"
                    ,"android.permission.GET_ACCOUNTS")
            ActivityCompat.requestPermissions(this, perms, 123);
        }
        fragments.add(NewHomeFragment())
        fragments.add(NewManageFragment())
        fragments.add(NewXueXiFragment())
        fragments.add(XiaoxiFragment())
        fragments.add(MineFragment())

        // Swiping is off, so the radio group is the only way pages change.
        findViewById<NoScrollViewPager>(R.id.main_viewpager).setNoScroll(true)
        findViewById<RadioGroup>(R.id.main_radio_group).setOnCheckedChangeListener(this)
        // With five pages, a limit of 4 keeps every fragment alive, so switching tabs never
        // recreates one.
        findViewById<NoScrollViewPager>(R.id.main_viewpager).offscreenPageLimit = 4
        findViewById<NoScrollViewPager>(R.id.main_viewpager).adapter = FragAdapter(supportFragmentManager, fragments, null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back must be pressed twice within 2000 ms to finish; the first press only shows a
            // hint and stores the time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showMessage("再按一次退出程序" + resources.getString(R.string.app_name))
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun clickButton(v: View) {
    }

    private fun messageCount() {
        // Without a token no request is made and the badge keeps its last value.
        if (!CommonUtils.loadToken()) {
            return
        }
        Api.messgeCount(object : Cback<MessageCountEntity> {
            override fun onErr(errCode: String, errorDesc: String) {
                showErrMsg(errCode, errorDesc)
            }

            override fun onSuccess(data: MessageCountEntity) {
                // View work is posted to the UI thread because the callback thread is not assumed.
                runOnUiThread {
                    // The badge is created and bound to v_main once; later calls only update its
                    // number.
                    if (null == qBadgeView) {
                        qBadgeView = QBadgeView(context)
                        qBadgeView?.setBadgeTextSize(7F, true)
                        qBadgeView?.setBadgeGravity(Gravity.START or Gravity.TOP)
                        qBadgeView?.bindTarget(findViewById(R.id.v_main))
                    }
                    qBadgeView?.setBadgeNumber(data.data.unread)
                }
            }
        })
    }

    private fun appSplash() {
        if (!CommonUtils.loadToken()) {
            return
        }
        Api.appSplash(object : Cback<AppStartEntity> {
            override fun onErr(errCode: String, errorDesc: String) {
                showErrMsg(errCode, errorDesc)
            }

            override fun onSuccess(data: AppStartEntity) {
                runOnUiThread {
                    if (null != data.data) {
                        if (data.data.enabled == 1) {
                            SplashActivity.start(
                                getContext(),
                                data.data.img,
                                data.data.title,
                                data.data.url,
                                data.data.time
                            )
                        }
                    }
                }
            }
        })
    }

    private fun loadStudyTask() {
        if (!CommonUtils.loadToken()) {
            return
        }
        Api.studyTask(object : Cback<StudyStaskEntity> {
            // Errors are ignored here, which leaves the current tab as it is.
            override fun onErr(errCode: String, errorDesc: String) {
            }

            override fun onSuccess(data: StudyStaskEntity) {
                runOnUiThread {
                    if (null != data.data) {
                        val viewPager = findViewById<NoScrollViewPager>(R.id.main_viewpager)
                        // Checking tab_rbo_study re-enters onCheckedChanged, which passes the
                        // token check already made above.
                        viewPager.currentItem = 2
                        findViewById<RadioGroup>(R.id.main_radio_group).check(R.id.tab_rbo_study)
                    } else
                        setDefaultFragment()
                    // The splash is only requested after a successful study task load; on error it
                    // is never shown.
                    appSplash()
                }
            }
        })
    }

    /**
     * 判断权限是否授权以及版更新
     */
    private fun checkPermissionUpdate() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CommonUtils.checkVersion(downloadManager, this)
        } else {
            EasyPermissions.requestPermissions(
                this,
                "应用程序需要访问权限,您需要在下个弹窗中允许我们",
                STORAGE_REQUEST_CODE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A permanent denial opens the settings screen; its result comes back through
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setTitle("打开设置修改应用程序权限").build().show()
        } else checkPermissionUpdate()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        checkPermissionUpdate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request is answered through the callbacks above.
        if (requestCode == STORAGE_REQUEST_CODE) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            checkPermissionUpdate()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a denied storage permission is asked for again until it is
        // granted or permanently denied.
        checkPermissionUpdate()
    }

    override fun finish() {
        // Reading the lazy property here constructs the manager if no version check has used it
        // yet.
        downloadManager.onPause()
        super.finish()
    }
}
